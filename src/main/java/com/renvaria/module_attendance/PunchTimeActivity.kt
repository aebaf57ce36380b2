/*
 * Shows, edits and returns a list of punch times handed in by the caller. The list arrives through
 * initIntent, is loaded into a lazily built adapter in initView, and every add (toolbar item),
 * edit (tap) or delete (confirmed long-press) changes the adapter's data in place. After each
 * change isEnable asks PunchHelper whether another time may be added, stores the answer in
 * addBtnEnable and invalidates the menu so onPrepareOptionsMenu applies it. Pressing back returns
 * the current list with RESULT_OK under the same extra key that getIntent reads.
 */
package com.renvaria.module_attendance

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.View
import android.widget.TextView
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.core.model.PunchAddTimeModel
import com.renvaria.module_attendance.adapter.PunchTimeAdapter
import com.renvaria.module_attendance.helper.PunchHelper
import kotlinx.android.synthetic.main.activity_punch_time.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.widget.RecyclerViewItemDecoration
import rx_activity_result2.RxActivityResult

class PunchTimeActivity : BaseToolbarActivity() {
    /**
     * 添加按钮是否可用
     */
    private var addBtnEnable = false

    companion object {
        /**
         * 用于获取用户添加的签到时间列表的 Intent 名称
         */
        private const val PUNCH_TIME_LIST_EXTRA = "punch_time_list"

        /**
         * 获取签到时间的 Intent
         */
        fun initIntent(context: Context, punchAddTimeList: ArrayList<PunchAddTimeModel>): Intent {
            // initView reads the list only from this extra, so the screen expects to be started
            // with an intent built here.
            return Intent(context, PunchTimeActivity::class.java)
                .putParcelableArrayListExtra(PUNCH_TIME_LIST_EXTRA, punchAddTimeList)
        }

        /**
         * 获取新增的列表数据
         */
        fun getIntent(intent: Intent) = intent.getParcelableArrayListExtra<PunchAddTimeModel>(PUNCH_TIME_LIST_EXTRA)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_punch_time)
        initCenterTitle(getString(R.string.sign_in_time))
        setBorderEnable(false)
        initView()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // This is the first access to adapter, which builds it and attaches it to recyclerView;
        // the enable state is then computed from the same list.
        val data = getIntent(intent)
        adapter.data = data
        isEnable(data)
    }

    /**
     * PunchTime 的 Adapter
     */
    private val adapter: PunchTimeAdapter by lazy {
        PunchTimeAdapter().apply {
            // Tapping a row opens PunchAddTimeActivity with the whole list and the tapped item; a
            // RESULT_OK reply replaces the item at that position, and any other result leaves the
            // list unchanged.
            this.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
                override fun onClicked(view: View, position: Int) {
                    // 更新数据
                    RxActivityResult
                        .on(this@PunchTimeActivity)
                        .startIntent(
                            PunchAddTimeActivity.initIntent(
                                this@PunchTimeActivity,
                                this@apply.data as ArrayList<PunchAddTimeModel>,
                                this@apply.data[position]))
                        .subscribe {
                            if (it.resultCode() == Activity.RESULT_OK) {
                                this@apply.data[position] = PunchAddTimeActivity.getData(it.data())
                                this@apply.notifyItemChanged(position)
                                // 数据更新后取值并重新判断是否可以添加
                                isEnable(adapter.data)
                            }
                        }
                }
            })
            this.setOnItemLongClickListener(object : BaseRecyclerViewAdapter.OnItemLongClickListener {
                override fun onLongClicked(view: View, position: Int) {
                    // Only the confirm button removes the row and rechecks the add state; cancel
                    // has a null listener, so it just closes the dialog.
                    NotificationHelper.showSimpleDialog(
                        this@PunchTimeActivity,
                        getString(R.string.delete_this_sign_in_time_or_not),
                        getString(R.string.confirm),
                        DialogInterface.OnClickListener { _, _ ->
                            removeData(position)
                            // 数据更新后取值并重新判断是否可以添加
                            isEnable(adapter.data)
                        },
                        getString(R.string.cancel),
                        null)
                }

            })
            // Layout setup sits inside the lazy block, so it runs once, on the adapter's first
            // use.
            recyclerView.layoutManager = LinearLayoutManager(this@PunchTimeActivity)
            // A transparent 14dp decoration only adds space between rows.
            recyclerView.addItemDecoration(RecyclerViewItemDecoration.Builder(this@PunchTimeActivity)
                .thickness(DensityHelper.dip2px(this@PunchTimeActivity, 14f).toInt())
                .color(Color.TRANSPARENT)
                .create())
            recyclerView.adapter = this
        }
    }

    /**
     * 导航栏上的添加按钮
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_punch_time, menu)
        // The add item is shown as a TextView action view, so its label, style and click handling
        // are all set on that view.
        val item = menu.findItem(R.id.menu_item_add_time).actionView as TextView
        item.setText(R.string.add_sign_in_time)
        item.paint.isFakeBoldText = true
        item.setTextColor(resources.getColor(R.color.Color_LibBase_Accent))
        item.textSize = 14f
        // Padding works out to 10dp top and bottom, 15dp on the right and none on the left.
        DensityHelper.dip2px(this, 10f).toInt().also {
            item.setPadding(0, it, DensityHelper.dip2px(this, 15f).toInt(), it)
        }
        // Adding passes the current list, with no selected item, to PunchAddTimeActivity and
        // appends the returned time only on RESULT_OK.
        item.setOnClickListener {
            RxActivityResult
                .on(this@PunchTimeActivity)
                .startIntent(
                    PunchAddTimeActivity.initIntent(
                        this@PunchTimeActivity,
                        adapter.data as ArrayList<PunchAddTimeModel>))
                .subscribe {
                // 解析出实体类后通知 Adapter 更新数据
                if (it.resultCode() == Activity.RESULT_OK) {
                    adapter.addData(PunchAddTimeActivity.getData(it.data()))
                    // 数据更新后取值并重新判断是否可以添加
                    isEnable(adapter.data)
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * 设置导航栏上的按钮是否可用
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs again after each invalidateOptionsMenu from isEnable, so the item follows the
        // latest PunchHelper result.
        menu.findItem(R.id.menu_item_add_time).isEnabled = addBtnEnable
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onBackPressed() {
        // The literal key equals PUNCH_TIME_LIST_EXTRA, so the caller can read this result with
        // getIntent.
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("punch_time_list", adapter.data as ArrayList<PunchAddTimeModel>))
        super.onBackPressed()
    }

    /**
     * 判断是否可以添加（添加按钮是否可用）
     */
    private fun isEnable(punchList: List<PunchAddTimeModel>) {
        addBtnEnable=PunchHelper.enableAddPunchTime(punchList)
        invalidateOptionsMenu()
    }
}
