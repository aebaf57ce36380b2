/*
 * Builds the profile tab: it inflates the layout, wires each entry to the screen it opens, and
 * fills in the avatar, user name and notice badge from two network calls. onLoadData attaches the
 * click handlers and starts both loads. The user info is loaded again after the personal data
 * screen returns RESULT_OK, and the badge count again in onRestart. The fragment registers with
 * the default EventBus in onCreate and unregisters in onDestroy, so it receives MessageEvent posts
 * for its whole lifetime.
 */
package com.renvaria.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.rendara.base.event.MessageEvent
import co.rendara.base.fragment.BaseLateInitFragment
import com.renvaria.R
import com.renvaria.core.entity.CountRequest
import com.renvaria.core.entity.UserInfoRequest
import com.renvaria.core.http.CommonInterface
import com.renvaria.core.http.OnUserInfoCallback
import com.renvaria.core.service.Service
import com.renvaria.helper.AvatarHelper
import de.hdodenhof.circleimageview.CircleImageView
import org.norridor.common.activity.WebViewActivity
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.helper.ViewHelper
import org.norridor.common.kxt.loadUrl
import org.norridor.common.kxt.startActivity
import org.norridor.common.view.CircleTextView
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx_activity_result2.RxActivityResult

class MineFragment : BaseLateInitFragment() {
    companion object {
        private const val FEEDBACK_URL = "http://p.qiao.baidu.com/cps/chat?siteId=YOUR_SITE_ID&userId=YOUR_USER_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; without it the bus would keep a reference to
        // the fragment after it is destroyed.
        EventBus.getDefault().register(this)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_mine, container, false)
        ViewHelper.fitsSystemWindows(rootView)

        // The feedback entry is made visible in code, whatever visibility the layout gives it.
        rootView.findViewById<TextView>(R.id.tvFeedback).visibility = View.VISIBLE
        return rootView
    }

    /**
     * Each lookup below uses view!!, so this must run only after onCreateContentView has returned
     * a view; the two loads at the end run once per call.
     */
    override fun onLoadData() {
        super.onLoadData()
        view!!.findViewById<ConstraintLayout>(R.id.rlUserInfo).setOnClickListener {
            // PersonalDataActivity is started through RxActivityResult, and its result arrives in
            // the subscribe block; only RESULT_OK reloads the user info, so a cancelled edit
            // leaves the header as it was.
            val rxActivityResult = RxActivityResult.on(activity).startIntent(Intent(context, PersonalDataActivity::class.java))
            rxActivityResult.subscribe { t ->
                if (t.resultCode() == Activity.RESULT_OK) {
                    getUserInfo()
                }
            }
        }
        view!!.findViewById<TextView>(R.id.tvTeam).setOnClickListener {
            startActivity(TeamActivity::class.java)
        }
        view!!.findViewById<LinearLayout>(R.id.llNotice).setOnClickListener {
            startActivity(NoticeActivity::class.java)
        }
        view!!.findViewById<TextView>(R.id.tvFeedback).setOnClickListener {
            WebViewActivity.loadUrl(context!!, FEEDBACK_URL)
        }
        view!!.findViewById<TextView>(R.id.tvSetting).setOnClickListener {
            // Unlike the feedback handler, which uses context!!, this one uses context?, so a
            // click while the fragment is detached does nothing.
            context?.startActivity(SettingsActivity::class.java)
        }
        getUserInfo()
        getNoticeCount()
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo() {
        // Both callbacks call dismissLoadingView, so the loading view closes whether the request
        // succeeds or fails; views are looked up with view?. so a reply that arrives after the
        // view is gone changes nothing.
        CommonInterface.getUserInfo(object : OnUserInfoCallback {
            override fun onSuccess(userInfoRequest: UserInfoRequest) {
                val userInfo = userInfoRequest.data
                val name = userInfo?.name
                // A null data or name leaves the name null; the second argument is an image
                // resource that AvatarHelper picks from the name.
                view?.findViewById<CircleImageView>(R.id.ivAvatar)?.loadUrl(userInfo?.avatar, AvatarHelper.getAvatarImageRes(name))
                view?.findViewById<TextView>(R.id.tvUserName)?.text = name
                dismissLoadingView()
            }

            override fun onFailure() {
                dismissLoadingView()
            }

        })
    }

    /**
     * 获取通知角标
     */
    private fun getNoticeCount() {
        Net.getService(Service::class.java)
                .getNoticeCount()
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<CountRequest>() {
                    override fun onSuccess(t: CountRequest) {
                        // A missing count is treated as 0, and the first matching branch wins: 5
                        // shows "5", 99 shows "99", 150 shows "99+", and 0 or a negative count
                        // sets the text to null.
                        val noticeCount = t.count ?: 0
                        view?.findViewById<CircleTextView>(R.id.tvNoticeCount)?.text =
                                when (noticeCount) {
                                    in 1..99 -> noticeCount.toString()
                                    in 99..Int.MAX_VALUE -> "99+"
                                    else -> null
                                }
                    }
                })
    }

    override fun onRestart() {
        super.onRestart()
        // Only the badge is refreshed here; the user info is reloaded only after a RESULT_OK from
        // the personal data screen.
        getNoticeCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (event.event == "on_team_changed") {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
