package com.renvaria.desk.notes

import com.renvaria.core.entity.Note
import com.renvaria.core.service.Service
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class NoteLisePresenter(val view: NoteListContart.View) : NoteListContart.Persenter {

    /**
     * A finished delete is reported only through onDeleteNoteSuccess.
     */
    override fun deleteNote(noteId: Long) {

        Net.getService(Service::class.java)
                .deleteNote(noteId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                    override fun onSuccess(t: BaseNetworkRequest) {
                        view.onDeleteNoteSuccess(noteId)
                    }
                })
    }

    /**
     * Page last loaded. It starts at 1 and refresh resets it to 1.
     */
    private var page = 1

    override fun loadMore(booksId: Long) {
        // Asks for the page after the current one, so the call after page 1 asks for page 2.
        getData(booksId, page + 1)
    }

    override fun refresh(booksId: Long) {
        page = 1
        getData(booksId, page)
    }

    override fun getNoteList(booksId: Long) {
        // Reuses the current page, so after a refresh this asks for page 1 again.
        getData(booksId, page)
    }

    private fun getData(booksId: Long, page: Int = 1) {

        // The requested page becomes the current one once it loads. Every caller passes it, so the
        // default of 1 never applies.

        Net.getService(Service::class.java)
                .getNoteList(booksId, page)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<Note>() {
                    override fun onSuccess(t: Note) {
                        this@NoteLisePresenter.page = page
                        // The first page replaces the list, later pages are appended
                        if (page == 1) {
                            view.onGetNoteList(t)
                        } else {
                            view.onLoadMoreNoteList(t)
                        }
                    }
                })
    }
}
