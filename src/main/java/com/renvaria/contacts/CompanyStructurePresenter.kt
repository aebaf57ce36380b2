/*
 * Loads the company structure and wraps it so the company becomes the single top-level child of an
 * added root node. Both the root and the company node take the stored company id and name. The
 * company node carries the response's children and members. The view receives either the wrapped
 * result or a failure callback.
 */
package com.renvaria.contacts

import com.renvaria.core.entity.CompanyStructure
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class CompanyStructurePresenter(private val view: CompanyStructureContract.View) : CompanyStructureContract.Presenter {
    override fun onGetCompanyStructureContacts() {
        Net.getService(Service::class.java)
                .getCompanyStructure(BaseParameters.getCompanyId())
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<CompanyStructure>() {
                    override fun onSuccess(t: CompanyStructure) {
                        // Builds the company node. Children are copied into a new ArrayList, with
                        // an empty list when the response has no data or no children, while
                        // members may stay null.
                        val company = CompanyStructure.Data(
                                BaseParameters.getCompanyId(),
                                null,
                                null,
                                BaseParameters.getCompanyName(),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                t.data?.children?.let { ArrayList(it) } ?: ArrayList(),
                                t.data?.members,
                                null
                        )
                        // The root node has the same id and name, and the company node is its only
                        // child, so the tree starts one level above the response's own children.
                        val structure = CompanyStructure.Data(
                                BaseParameters.getCompanyId(),
                                null,
                                null,
                                BaseParameters.getCompanyName(),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                arrayListOf(company),
                                null,
                                null
                        )
                        val result = CompanyStructure(structure)
                        view.onGetCompanyStructureContacts(result)

                    }

                    override fun onFailure(code: Int, message: String) {
                        // The base observer's failure handling runs before the view is notified.
                        super.onFailure(code, message)
                        view.onGetCompanyStructureContactsFailure()
                    }
                })
    }
}
