/*
 * Shows the user's notices in a list with two tabs, pull-to-refresh, load-more and a mark-all-read
 * menu button. The activity owns a NoticeAdapter and a NoticePresenter. Every tab switch, refresh
 * and load-more is passed to the presenter, which calls back onGetNoticeSuccess for a first page
 * and onLoadMoreSuccess for later pages. Marking one notice read is done here directly against the
 * service, while marking all of them goes through the presenter. The first page of all notices is
 * requested at the end of onCreate, after the list, adapter and listeners are set up.
 */
package com.renvaria.mine

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.View
import co.rendara.base.activity.BaseToolbarActivity
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.renvaria.R
import com.renvaria.adpter.NoticeAdapter
import com.renvaria.core.entity.NoticeList
import com.renvaria.core.service.Service
import kotlinx.android.synthetic.main.activity_notice.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.widget.DividerItemDecoration
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class NoticeActivity : BaseToolbarActivity(), NoticeContract.View {
    private val adapter = NoticeAdapter()
    /**
     * The presenter holds this activity as its view, so its callbacks update this screen's adapter
     * and refresh layout.
     */
    private val presenter = NoticePresenter(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        setTitle(null)
        setBorderEnable(false)

        // Each title string becomes an anonymous CustomTabEntity whose two icon getters return 0;
        // position 0 is the all-notices tab and position 1 is the second title.
        tabLayout.setTabData(arrayOf(getString(R.string.all_notice), getString(R.string.unread_notice)).mapTo(ArrayList<CustomTabEntity>()) {
            object : CustomTabEntity {
                override fun getTabSelectedIcon(): Int {
                    return 0
                }

                override fun getTabTitle(): String {
                    return it
                }

                override fun getTabUnselectedIcon(): Int {
                    return 0
                }

            }
        })
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }

            override fun onTabSelect(position: Int) {
                // Position 0 asks for type 0 and any other position asks for type 1; both start
                // again from page 1.
                if (position == 0) {
                    presenter.getAllNotice()
                } else {
                    presenter.getAlreadyReadNotice()
                }
            }


        })


        recyclerView.layoutManager = LinearLayoutManager(this)
        val itemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_vertical_transparent_14dp))
        recyclerView.addItemDecoration(itemDecoration)
        adapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(view: View?, position: Int) {
                // The row and position are captured at click time; on success only that row's
                // looked flag is set and only that item is redrawn, with no reload of the list.
                val row = adapter.data[position]
                Net.getService(Service::class.java)
                        .markSingleNotice(row.id)
                        .compose(RxSchedulersHelper.network())
                        .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                            override fun onSuccess(t: BaseNetworkRequest) {
                                row.looked = true
                                adapter.notifyItemChanged(position)
                            }
                        })

            }

        })
        recyclerView.adapter = adapter

        refreshLayout.setOnRefreshListener {
            presenter.refresh()
        }

        refreshLayout.setOnLoadMoreListener {
            presenter.loadMore()
        }
        presenter.getAllNotice()


    }

    override fun onGetNoticeSuccess(noticeList: NoticeList) {
        val data = noticeList.data
        val rows = data?.rows
        adapter.setData(rows)
        refreshLayout.finishRefresh()
        // A load-more still open for the tab shown before is closed; its late page is dropped.
        refreshLayout.finishLoadMore()
        // Paging stops once the first page already holds every notice, e.g. total 8 with 8 rows; a
        // null data makes both sides null, so it also stops paging.
        refreshLayout.setNoMoreData(data?.total == rows?.size)
    }

    override fun onLoadMoreSuccess(noticeList: NoticeList) {
        val data = noticeList.data
        adapter.addData(data?.rows)
        // The last argument is true when the adapter now holds as many rows as the reported total,
        // e.g. 20 loaded rows with a total of 20 ends paging.
        refreshLayout.finishLoadMore(0, true, adapter.data.size == data?.total)
    }

    override fun onMarkAllNoticeSuccess() {
        // Only rows already in the adapter are flipped to looked, and the whole list is redrawn
        // instead of being reloaded.
        adapter.data.forEach {
            it.looked = true
        }
        adapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu text button calls markAllNotice; the visible rows change only after the server
        // confirms, through onMarkAllNoticeSuccess.
        ToolbarHelper.builderTextBtn(menuInflater, menu, getString(R.string.mark_all_as_read), resources.getColor(R.color.Color_LibBase_Accent)) {
            presenter.markAllNotice()
        }
        return super.onCreateOptionsMenu(menu)
    }
}
