/*
 * Shows a letter-indexed list of users and returns the ones the user ticks. A caller launches it
 * with the intent from initIntent, which puts the user list under DATA_KEY. onCreate sets up the
 * indexable layout and its floating letter bubble, then passes that list to the adapter. The
 * toolbar confirm button returns only the items whose isSelected is true under the same key, so
 * the caller reads the result with getData too.
 */
package com.renvaria.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.Menu
import android.widget.FrameLayout
import android.widget.TextView
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.R
import com.renvaria.adpter.UserMultipleSelectIndexAdapter
import com.renvaria.core.entity.User
import kotlinx.android.synthetic.main.activity_user_multiple_select_list.*
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.ToolbarHelper

class UserMultipleSelectListActivity : BaseToolbarActivity() {

    companion object {
        private const val DATA_KEY = "data"

        fun initIntent(context: Context, users:ArrayList<User>?):Intent {
            return Intent(context,UserMultipleSelectListActivity::class.java).putExtra(DATA_KEY,users)
        }

        fun getData(data: Intent?) = data?.getParcelableArrayListExtra<User>(
                DATA_KEY)
    }

    private val adapter: UserMultipleSelectIndexAdapter by lazy {
        UserMultipleSelectIndexAdapter().apply {
            contactIndexableLayout.setAdapter(this)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_multiple_select_list)
        initCenterTitle(getString(R.string.select_participants))
        setBorderEnable(false)
        contactIndexableLayout.setLayoutManager(LinearLayoutManager(this))
        contactIndexableLayout.setOverlayStyle_MaterialDesign(
                ContextCompat.getColor(this, R.color.Color_LibBase_Divider))
        //控制是否显示没有数据的字母
        contactIndexableLayout.showAllLetter(false)

        // The overlay TextView is the bubble that shows the current letter while the index bar is
        // dragged.
        val textView: TextView = contactIndexableLayout.overlayView
        val drawable = ContextCompat.getDrawable(this,R.drawable.ic_bubble)
        //如果你的版本号小于16,setBackgroundDrawable(drawable)
        textView.background = drawable
        //显示的文字大小
        textView.textSize = 24f
        //显示文字内容的对齐方式
        textView.gravity = Gravity.CENTER_VERTICAL
        //显示文字内容的padding，如果发现文字没有居中，可以调整这个
        textView.setPadding(DensityHelper.dip2px(this, 16f).toInt(), 0, 0, 0)
        //悬浮框的大小
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        // Keeps the bubble this far from the right edge, where the letter index bar sits.
        params.rightMargin =
                DensityHelper.dip2px(this, 29f).toInt() // 增加了右边间距
        params.gravity = Gravity.END
        textView.layoutParams = params
        //悬浮字母的垂直居中的Y
        contactIndexableLayout.setOverlayOffsetByY(
                drawable!!.intrinsicHeight / 2)
        // Hands the launch list, which may be null if none was passed, to the adapter that the
        // lazy property has just attached.
        adapter.setDatas(getData(intent))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        ToolbarHelper.builderBlueBgBtn(menuInflater,menu,getString(R.string.confirm)){
            // Keeps only ticked users; collecting into an ArrayList lets the caller read them back
            // with getParcelableArrayListExtra.
            setResult(Activity.RESULT_OK, Intent().putExtra("data",adapter.items.filter {
                it.isSelected
            }.toCollection(ArrayList())))
            finish()
        }
        return super.onCreateOptionsMenu(menu)
    }
}
