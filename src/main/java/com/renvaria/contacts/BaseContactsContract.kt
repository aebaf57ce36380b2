/*
 * Declares the view callbacks and presenter request for loading company contacts, where failure
 * handling defaults to doing nothing.
 */
package com.renvaria.contacts

import com.renvaria.core.response.ContactsResponse

interface BaseContactsContract{
    interface View{
        fun onGetCompanyContactsSuccess(contacts: ContactsResponse)

        fun onGetCompanyContactsFailure() {}
    }

    interface Presenter{
        fun getCompanyContactsList()
    }
}
