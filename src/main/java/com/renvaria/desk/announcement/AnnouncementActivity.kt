/*
 * Shows announcements under three tabs, and choosing a tab asks the presenter for that tab's list.
 * The presenter answers through the View callbacks: the three list results replace the adapter
 * rows, and load-more results append to them. Pull-to-refresh and load-more go straight to the
 * presenter. Tapping a row opens its detail screen, and a row whose sign is not 1 is opened for a
 * result so it can be marked 1 afterwards. Managers get an add action that opens the build screen
 * and refreshes the list when it returns RESULT_OK.
 */
package com.renvaria.desk.announcement

import android.app.Activity
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.View
import co.rendara.base.activity.BaseToolbarActivity
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvaria.R
import com.renvaria.adpter.AnnouncementAdapter
import com.renvaria.core.entity.AnnouncementList
import com.renvaria.core.parameters.BaseParameters
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.view.ActionMenuView
import org.norridor.common.widget.DividerItemDecoration
import rx_activity_result2.RxActivityResult

/**
 * 公告
 */
class AnnouncementActivity : BaseToolbarActivity(), AnnouncementContract.View {
    /**
     * The adapter is created lazily and attached to recyclerView on first read, so it must first
     * be read after setContentView or findViewById finds no view.
     */
    private var adapter: AnnouncementAdapter? = null
        get() {
            if (field == null) {
                field = AnnouncementAdapter()
                val view = findViewById<RecyclerView>(R.id.recyclerView)
                view.adapter = field
            }
            return field
        }

    /**
     * The presenter is created lazily with this activity as its View.
     */
    private var mPresenter: AnnouncementPresenter? = null
        get() {
            if (field == null) {
                field = AnnouncementPresenter(this)
            }
            return field
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_desk)
        setBorderEnable(false)
        setTitle(null)
        // init looks up views by id, so it must run after setContentView.
        init()
    }


    fun init() {
        // The order of these titles gives tab positions 0, 1 and 2, which onTabSelect and the
        // row-click title mapping both rely on.
        arrayOf(getString(R.string.all), getString(R.string.event_notification), getString(R.string.corporate_news))
            .map {
                object : CustomTabEntity {
                    override fun getTabTitle(): String {
                        return it
                    }

                    /**
                     * Both icon getters return 0, so the tabs show titles only.
                     */
                    override fun getTabSelectedIcon(): Int {
                        return 0
                    }

                    override fun getTabUnselectedIcon(): Int {
                        return 0
                    }
                }
            }
            .apply {
                // setTabData takes an ArrayList, so the mapped list is copied into one.
                findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(this.toCollection(ArrayList<CustomTabEntity>()))
            }
        findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        mPresenter?.getAllList()
                    }
                    1 -> {
                        mPresenter?.getWorkNoticeList()
                    }
                    2 -> {
                        mPresenter?.getCompanyNewsList()
                    }
                }
            }

            // Nothing happens on reselect, so tapping the current tab does not reload it.
            override fun onTabReselect(position: Int) {
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@AnnouncementActivity)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            DividerItemDecoration(
                this@AnnouncementActivity,
                1
            ).apply { setDrawable(ContextCompat.getDrawable(this@AnnouncementActivity, R.drawable.divider_vertical_transparent_14dp)) }
        )
        adapter?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(view: View?, position: Int) {
                // The title given to the detail screen comes from the current tab, and is empty
                // for any position other than 0, 1 or 2.
                val title = when (findViewById<CommonTabLayout>(R.id.tabLayout).currentTab) {
                    0 -> getString(R.string.all)
                    1 -> getString(R.string.event_notification)
                    2 -> getString(R.string.corporate_news)
                    else -> ""
                }
                // Rows with sign 1 open without waiting for a result. Other rows wait for
                // RESULT_OK, then set sign to 1 so that later taps take this path.
                if (adapter?.data?.get(position)?.sign == 1) {
                    AnnouncementDetailActivity.start(this@AnnouncementActivity, title, adapter?.data?.get(position)?.id)
                } else {
                    RxActivityResult.on(this@AnnouncementActivity)
                        .startIntent(
                            AnnouncementDetailActivity.initIntent(
                                this@AnnouncementActivity, title, adapter?.data?.get(
                                    position
                                )?.id
                            )
                        )
                        .subscribe {
                            //被观察者发送的消息
                            if (it.resultCode() == Activity.RESULT_OK) {
                                //请求成功的逻辑
                                adapter?.data?.get(position)?.sign = 1
                                // Only the changed row is redrawn, not the whole list.
                                adapter?.notifyItemChanged(position)
                            }
                        }
                }
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            mPresenter?.refresh()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            mPresenter?.loadMore()
        }
        // Loads the full list on start, which matches the title at position 0.
        mPresenter?.getAllList()
    }

    /**
     * The add item uses an ActionMenuView, so clicks are handled on that view rather than through
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action_add, menu)
        val item = menu.findItem(R.id.menu_item_add)
        (item.actionView as ActionMenuView).apply {
            setImageResource(R.drawable.ic_add_21dp)
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    RxActivityResult.on(this@AnnouncementActivity)
                        .startIntent(
                            BuildAnnouncementActivity.initIntent(
                                this@AnnouncementActivity
                            )
                        )
                        .subscribe {
                            //被观察者发送的消息
                            if (it.resultCode() == Activity.RESULT_OK) {
                                //请求成功的逻辑
                                mPresenter?.refresh()
                            }
                        }
                }
            })
            visibility = View.VISIBLE
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // This runs each time the menu is prepared, so the add item shows only while
        // BaseParameters.isManager() is true.
        menu.findItem(R.id.menu_item_add).isVisible = BaseParameters.isManager()
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * All three list callbacks share setData, so each tab's result replaces the rows rather than
     * appending to them.
     */
    override fun onGetCompanyNewsList(announcementList: AnnouncementList) {
        setData(announcementList)
    }

    override fun onGetWorkNoticeList(announcementList: AnnouncementList) {
        setData(announcementList)
    }

    override fun onGetAllList(announcementList: AnnouncementList) {
        setData(announcementList)
    }

    override fun onLoadMore(announcementList: AnnouncementList) {
        addData(announcementList);
    }

    /**
     * Appends the next page, then ends the load-more with no delay and success. It marks no more
     * data when total equals the row count: with total 25, 20 rows plus 5 new ones gives 25 and
     * stops paging.
     */
    private fun addData(announcementList: AnnouncementList) {
        val data = announcementList.data
        adapter?.addData(data?.rows)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(
            0,
            true,
            data?.total == adapter?.data?.size
        )
    }

    private fun setData(announcementList: AnnouncementList) {
        val data = announcementList.data
        // The refresh is finished here even when the load came from a tab selection rather than a
        // pull, which is harmless when no refresh is running.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        adapter?.setData(data?.rows)
        // No more data is set from total against the adapter's current row count, after the new
        // rows are set.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(
            data?.total == adapter?.data?.size
        )
        // The view scrolls back to the top because the replaced list starts from its first row.
        findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0);
    }
}
