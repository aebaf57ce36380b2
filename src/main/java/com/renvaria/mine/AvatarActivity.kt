/*
 * Displays a profile photo full screen and lets the user replace it, handing the new url back to
 * the caller. start gives the tapped view and this screen's image the same transition name so the
 * image animates between them, and passes the current url as an extra that onCreate reads back
 * through getUrl. Choosing the menu item opens a photo dialog, uploads the picked file, then sends
 * the uploaded url to the user-info service. Only after that second call succeeds are the image,
 * the shared avatar value and the activity result updated.
 */
package com.renvaria.mine

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.R
import com.renvaria.core.entity.UserInfoRequest
import com.renvaria.core.http.UploadManager
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.model.UserInfoModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_avatar.*
import me.jessyan.autosize.internal.CancelAdapt
import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.kxt.loadUrl
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net
import java.io.File

class AvatarActivity : BaseToolbarActivity(), CancelAdapt {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_avatar)

        // Must match the name start gave the source view, otherwise the shared-element animation
        // has no target.
        ivAvatar.transitionName = TRANSITION_NAME

        initCenterTitle(getString(R.string.profile_photo))

        setBorderEnable(false)

        ivAvatar.loadUrl(getUrl(intent))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_more, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_more -> {
                DialogHelper.showPhotoDialog(this, object : DialogHelper.OnPhotoCallback {
                    override fun onSuccess(path: String) {
                        // The callback yields a pair whose first value is the remote url sent
                        // onward; the File in second is not used here.
                        UploadManager.uploadPhoto(path, object : IOnRequestCallback<kotlin.Pair<String, File>> {
                            override fun onStart(d: Disposable) {
                                showLoadingDialog()
                            }

                            override fun onSuccess(t: kotlin.Pair<String, File>) {
                                // The uploaded photo's url becomes the new avatar
                                Net.getService(Service::class.java)
                                        .setUserInfo(RequestBodyHelper.createJsonBody(UserInfoModel(t.first)))
                                        .compose(RxSchedulersHelper.network())
                                        .subscribe(object : BaseNetworkObserver<UserInfoRequest>() {
                                            override fun onSuccess(t: UserInfoRequest) {
                                                // The avatar comes from the server's reply rather
                                                // than the uploaded url, and is null when the reply
                                                // has no data.
                                                val userAvatar = t.data?.avatar
                                                ivAvatar.loadUrl(userAvatar)
                                                BaseParameters.userAvatar = userAvatar
                                                // The caller can read the new url with getUrl on
                                                // this returned Intent, since the same key is used
                                                // both ways.
                                                setResult(Activity.RESULT_OK, Intent().putExtra(URL_KEY, userAvatar))
                                                dismissLoadingDialog()
                                            }

                                            override fun onFailure(code: Int, message: String) {
                                                super.onFailure(code, message)
                                                dismissLoadingDialog()
                                            }
                                        })
                            }

                            override fun onComplete() {

                            }
                        })
                    }

                    override fun onFailure() {

                    }
                })
            }
        }
        // The superclass decides the returned value for every item, including the one handled
        // above.
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val URL_KEY = "url"

        private const val TRANSITION_NAME = "avatar"

        fun start(activity: Activity, view: View, url: String?, requestCode: Int) {
            view.transitionName = TRANSITION_NAME

            val options = ActivityOptions.makeSceneTransitionAnimation(
                    activity,
                    Pair(view, view.transitionName)
            )

            // The request code is passed through unchanged so the caller's onActivityResult can
            // tell this result apart.
            ActivityCompat.startActivityForResult(activity, Intent(activity, AvatarActivity::class.java).putExtra(URL_KEY, url), requestCode, options.toBundle())
        }

        /**
         * Serves both the launching intent and the result intent, returning null when the intent
         * or the extra is absent.
         */
        fun getUrl(data: Intent?): String? = data?.getStringExtra(URL_KEY)
    }
}
