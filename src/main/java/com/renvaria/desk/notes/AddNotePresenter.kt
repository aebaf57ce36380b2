/*
 * Checks a new note's title and posts the note to the server as a JSON body. A null or empty title
 * shows a short toast and sends nothing. Otherwise the request runs through the network
 * schedulers, and the view's onAddNoteSuccess is called once the server answers successfully.
 */
package com.renvaria.desk.notes

import android.widget.Toast
import co.rendara.base.application.BaseApplication
import com.renvaria.R
import com.renvaria.core.model.AddNoteModel
import com.renvaria.core.service.Service
import okhttp3.RequestBody
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class AddNotePresenter(val view: AddNoteContract.View) : AddNoteContract.Presenter {

    override fun addNote(addNoteModle: AddNoteModel) {

        // Only the title is checked, and only for null or empty, so a title of just spaces still
        // passes.
        if (addNoteModle.name.isNullOrEmpty()) {
            Toast.makeText(BaseApplication.context,
                    BaseApplication.context.getString(R.string.title_is_required), Toast.LENGTH_SHORT).show()
        } else {

            val body: RequestBody = RequestBodyHelper.createJsonBody(addNoteModle)

            Net.getService(Service::class.java)
                    .addNote(body)
                    .compose(RxSchedulersHelper.network())
                    .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                        override fun onSuccess(t: BaseNetworkRequest) {
                            view.onAddNoteSuccess()
                        }
                    })
        }
    }
}
