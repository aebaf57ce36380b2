/*
 * Shows the users passed in the Intent as a letter-indexed list and returns the one tapped.
 * initIntent stores the list as an extra. onCreate reads it back into data and wraps each user in
 * a ContactsModel for the adapter. A tap returns the matching User taken from data, not the
 * wrapper, and getData reads it from the result Intent.
 */
package com.renvaria.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.R
import com.renvaria.adpter.ContactsIndexAdapter
import com.renvaria.core.entity.User
import com.renvaria.core.model.ContactsModel
import com.renvaria.helper.AvatarHelper
import kotlinx.android.synthetic.main.activity_contracts.*
import org.norridor.common.helper.DensityHelper
import org.norridor.common.indexablerv.IndexableAdapter

class UserListActivity : BaseToolbarActivity() {

    companion object {
        private const val DATA_KEY = "data"
        private const val USER_KEY = "user"

        /**
         * users may be null; the screen then hands null to the adapter.
         */
        fun initIntent(context: Context, users: ArrayList<out User?>?): Intent {
            return Intent(context, UserListActivity::class.java).putExtra(DATA_KEY, users)
        }

        fun getData(data: Intent?): User? {
            return data?.getParcelableExtra<User>(USER_KEY)
        }
    }

    /**
     * Kept next to the adapter so a tap can return the original User object rather than its
     * ContactsModel wrapper.
     */
    private var data: List<User>? = null

    /**
     * Names for indexing and avatars both come from ContactsModel; AvatarHelper receives the name
     * as well as the avatar.
     */
    private val adapter = object : ContactsIndexAdapter<ContactsModel>() {
        override fun getUserName(entity: ContactsModel): String? {
            return entity.name
        }

        override fun displayAvatar(imageView: ImageView, entity: ContactsModel) {
            AvatarHelper.loadAvatar(imageView, entity.avatar, entity.name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contracts)

        //标题栏
        initCenterTitle(getString(R.string.select_executor))
        setBorderEnable(false)

        //关闭刷新和加载更多
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)
        indexableLayout.setLayoutManager(LinearLayoutManager(this))
        // The header is hidden and dividers are shown between rows.
        adapter.isShowHeader = false
        adapter.setShowDivider(true)
        indexableLayout.setAdapter(adapter)
        indexableLayout.setOverlayStyle_MaterialDesign(ContextCompat.getColor(this@UserListActivity, R.color.Color_LibBase_Divider))
        indexableLayout.showAllLetter(false)

        //对悬浮布局进行样式调整
        indexableLayout.overlayView.apply {
            val drawable = ContextCompat.getDrawable(this@UserListActivity, R.drawable.ic_bubble)
            background = drawable
            textSize = 24f
            gravity = Gravity.CENTER_VERTICAL
            // 16 dp of left padding, converted to pixels, keeps the letter clear of the bubble's
            // edge.
            setPadding(DensityHelper.dip2px(this@UserListActivity, 16f).toInt(), 0, 0, 0)
            layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                // The bubble sits 29 dp from the right edge, against the end side.
                rightMargin = DensityHelper.dip2px(this@UserListActivity, 29f).toInt()
                gravity = Gravity.RIGHT or Gravity.END
            }
            // Half the bubble's intrinsic height is passed as the Y offset, e.g. 40 px for an 80
            // px drawable.
            indexableLayout.setOverlayOffsetByY(drawable!!.intrinsicHeight / 2)
        }

        adapter.setOnItemContentClickListener(object : IndexableAdapter.OnItemContentClickListener<ContactsModel> {
            override fun onItemClick(v: View?, originalPosition: Int, currentPosition: Int, entity: ContactsModel?) {
                // originalPosition is used as an index into data. That works because setDatas
                // received data mapped in the same order, since map keeps order.
                setResult(Activity.RESULT_OK, Intent().putExtra(USER_KEY, data?.get(originalPosition)))
                finish()
            }
        })

        // The data is read after the adapter is attached, so the list fills as soon as setDatas
        // runs.
        data = intent.getParcelableArrayListExtra<User>(DATA_KEY)
        adapter.setDatas(data?.map { ContactsModel(it) })
    }
}
