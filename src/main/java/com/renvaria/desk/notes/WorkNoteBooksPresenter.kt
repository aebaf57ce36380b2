/*
 * Sends the notebook list, add and delete requests through the network service and reports each
 * success to the view it was built with. Every call uses RxSchedulersHelper's network schedulers.
 * Only onSuccess is overridden, so failures are handled by BaseNetworkObserver and the view gets
 * no callback for them.
 */
package com.renvaria.desk.notes

import com.renvaria.core.entity.NoteBooks
import com.renvaria.core.model.AddNoteBooksModel
import com.renvaria.core.service.Service

import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class WorkNoteBooksPresenter(val view: WorkNoteBooksContart.View) : WorkNoteBooksContart.Persenter {

    override fun getNoteBooksList() {
        Net.getService(Service::class.java)
                .getNoteBooksList()
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<NoteBooks>() {
                    override fun onSuccess(t: NoteBooks) {
                        // Hands the whole response to the view, which reads its data list.
                        view.onGetNoteBooksList(t)
                    }
                })
    }

    override fun addNoteBooks(addNoteBooksModel: AddNoteBooksModel) {
        // The model is turned into a JSON request body before the add call is made.
        val body = RequestBodyHelper.createJsonBody(addNoteBooksModel)
        Net.getService(Service::class.java)
                .addNoteBooks(body)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                    override fun onSuccess(t: BaseNetworkRequest) {
                        view.onAddNoteBooksSuccess()
                    }
                })
    }

    override fun deleteNoteBook(noteId: Long) {
        Net.getService(Service::class.java)
                .deleteNoteBook(noteId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                    override fun onSuccess(t: BaseNetworkRequest) {
                        // The view is not told which id was deleted, so it must remember the row
                        // itself.
                        view.onDeleteNoteBookSuccess()
                    }
                })
    }
}
