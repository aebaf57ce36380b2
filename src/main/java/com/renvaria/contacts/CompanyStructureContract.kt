/*
 * Declares the contract for loading the company structure: one request method plus success and
 * failure view callbacks.
 */
package com.renvaria.contacts

import com.renvaria.core.entity.CompanyStructure

interface CompanyStructureContract{
    interface View{
        fun onGetCompanyStructureContacts(data: CompanyStructure)
        fun onGetCompanyStructureContactsFailure()
    }

    interface Presenter{
        fun onGetCompanyStructureContacts()
    }
}
