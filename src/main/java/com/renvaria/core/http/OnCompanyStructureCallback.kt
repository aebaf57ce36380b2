/*
 * Callback for loading a CompanyStructure: a success result, or an error code and message.
 */
package com.renvaria.core.http

import com.renvaria.core.entity.CompanyStructure

interface OnCompanyStructureCallback {

    fun onSuccess(companyStructure: CompanyStructure)

    fun onFailure(code: Int, message: String)

}
