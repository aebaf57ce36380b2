/*
 * Fetches the current company's contact list through TeamInterface, sorts the members by name and
 * hands the response to the view. No request is made when no company id is stored.
 */
package com.renvaria.contacts

import com.renvaria.core.http.TeamInterface
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.ContactsResponse

open class BaseContactsPresenter(private val view: BaseContactsContract.View) : BaseContactsContract.Presenter {
    override fun getCompanyContactsList() {
        val companyId = BaseParameters.getCompanyId()
        // A missing company id ends the call silently, so the view gets neither a success nor a
        // failure callback.
        companyId ?: return
        TeamInterface.getCompanyContactList(companyId, object : IOnRequestCallback<ContactsResponse> {
            override fun onSuccess(t: ContactsResponse) {
                t.data?.let {
                    // Sorting happens in place on t.data, so the view gets the sorted list;
                    // members with a null name sort first under sortBy.
                    if (it.size > 1) {
                        it.sortBy { member ->
                            member?.name
                        }
                    }
                }
                view.onGetCompanyContactsSuccess(t)
            }

            override fun onFailure(code: Int, message: String?) {
                super.onFailure(code, message)
                view.onGetCompanyContactsFailure()
            }
        })
    }
}
