/*
 * Screen that lists projects. Two tabs and a lazily built popup filter switch the presenter's
 * status, and pull-to-refresh and load-more ask it for pages. The presenter answers through four
 * View callbacks: first-page results replace the adapter's rows and next-page results append to
 * them. Each compares the row count with the server's total to decide whether more pages remain.
 * The options menu opens project search or starts project creation through RxActivityResult, and a
 * created project is inserted into the visible list.
 */
package com.renvaria.desk.project

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton

import co.rendara.base.activity.BaseToolbarActivity

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.renvaria.R
import com.renvaria.adpter.ProjectListAdapter
import com.renvaria.core.entity.ProjectList
import com.renvaria.core.parameters.BaseParameters

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_project_list.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.DensityHelper
import org.norridor.common.kxt.startActivity
import org.norridor.common.view.ArrowPopupWindow
import org.norridor.common.widget.RecyclerViewItemDecoration

import rx_activity_result2.RxActivityResult

class ProjectListActivity : BaseToolbarActivity(), ProjectListContract.View, CompoundButton.OnCheckedChangeListener {

    /**
     * Built with this activity as its view, so its results arrive in the callbacks below.
     */
    private val projectListPresenter = ProjectListPresenter(this)
    private val adapter = ProjectListAdapter()
    /**
     * Inflated the first time it is read. All three radio buttons report to onCheckedChanged,
     * which switches the status and dismisses the popup.
     */
    private var filterPopupWindow: ArrowPopupWindow? = null
        get() {
            if (field == null) {
                val view = layoutInflater.inflate(R.layout.popup_window_project, null)
                view.findViewById<RadioButton>(R.id.tvProcessing).setOnCheckedChangeListener(this)
                view.findViewById<RadioButton>(R.id.tvCompleted).setOnCheckedChangeListener(this)
                view.findViewById<RadioButton>(R.id.tvTerminated).setOnCheckedChangeListener(this)
                field = ArrowPopupWindow(view)
            }
            return field
        }

    /**
     * Waits for the create screen's result and acts only on RESULT_OK.
     */
    private fun createProject(companyId: Long? = null) {
        RxActivityResult.on(this).startIntent(CreateProjectActivity.initIntent(this, companyId)).subscribe(
                Consumer {
                    if (it.resultCode() == RESULT_OK) {
                        val project = CreateProjectActivity.getData(it.data())
                        // The new project is inserted only while the first tab is selected; on the
                        // second tab the list is left as it is.
                        if (tabLayout.currentTab == 0) {
                            // New projects go right after the last row whose asterisk equals 1.
                            // With such rows at indexes 0 and 1, the result is 1 and the insert
                            // lands at 2. With none, indexOfLast gives -1, so the project goes to
                            // index 0.
                            val firstNotStartProjectIndex = adapter.data.indexOfLast { project ->
                                project.asterisk != null && project.asterisk == 1
                            }
                            adapter.addData(project, firstNotStartProjectIndex + 1)
                            recyclerView.scrollToPosition(firstNotStartProjectIndex + 1)
                        }
                    }
                }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_list)
        setTitle(null)
        setBorderEnable(false)
        // Each title becomes a tab entity whose icons are 0.
        tabLayout.setTabData(arrayOf(
                getString(R.string.on_going_projrct),
                getString(R.string.finished_project)
        ).map {
            object : CustomTabEntity {
                override fun getTabTitle(): String {
                    return it
                }

                override fun getTabSelectedIcon(): Int {
                    return 0
                }

                override fun getTabUnselectedIcon(): Int {
                    return 0
                }
            }
        } as ArrayList<CustomTabEntity>)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            // Tab 0 and tab 1 call the same presenter methods as the popup's first two buttons.
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> projectListPresenter.switchToProcessingType()
                    1 -> projectListPresenter.switchToCompletedType()
                }
            }
        })
        // A refresh reloads the first page with no keyword, the default of loadData.
        refreshLayout.setOnRefreshListener {
            projectListPresenter.loadData()
        }
        refreshLayout.setOnLoadMoreListener {
            projectListPresenter.loadMoreData()
        }
        adapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener{
            override fun onClicked(view: View?, position: Int) {
                // The tapped row's id, name and members are passed on, and each may be null if the
                // list has no row there.
                val projectDetails = adapter.data?.get(position)
                ProjectDetailsActivity.start(this@ProjectListActivity,
                        projectDetails?.id,
                        projectDetails?.name,projectDetails?.members)
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Adds 14dp of transparent spacing (color 0), with a gap above the first row as well.
        recyclerView.addItemDecoration(RecyclerViewItemDecoration.Builder(this)
                .thickness(DensityHelper.dip2px(this, 14f).toInt())
                .firstLineVisible(true).color(0).create())
        recyclerView.adapter = adapter
        projectListPresenter.loadData()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only the newly checked button acts; the unchecking side of a change is ignored, so a
        // status switch runs once per choice.
        if (isChecked) {
            when (buttonView.id) {
                R.id.tvProcessing -> projectListPresenter.switchToProcessingType()
                R.id.tvCompleted -> projectListPresenter.switchToCompletedType()
                R.id.tvTerminated -> projectListPresenter.switchToTerminatedType()
            }
            filterPopupWindow?.dismiss()
        }
    }

    /**
     * The company and personal results share setData and addData, so both scopes page the same
     * way.
     */
    override fun onGetCompanyProjectListSuccess(project: ProjectList) {
        setData(project)
    }

    override fun onLoadMoreCompanyProjectsSuccess(project: ProjectList) {
        addData(project)
    }

    override fun onGetPersonalProjectListSuccess(project: ProjectList) {
        setData(project)
    }

    override fun onLoadMorePersonalProjectsSuccess(project: ProjectList) {
        addData(project)
    }

    /**
     * Replaces all rows. No more data is flagged when this page's size equals the total: 20 rows
     * of a total of 20 ends paging, and 20 of 45 does not. If both are null they also compare
     * equal.
     */
    private fun setData(project: ProjectList) {
        val data = project.data
        val rows = data?.rows
        adapter.setData(rows)
        adapter.notifyDataSetChanged()
        refreshLayout.finishRefresh()
        refreshLayout.setNoMoreData(rows?.size == data?.total)
    }

    /**
     * The check uses the whole adapter size: after two pages of 20 with a total of 45, 40 ≠ 45
     * keeps loading on. Null rows add nothing, but the load-more still finishes.
     */
    private fun addData(project: ProjectList) {
        val data = project.data
        val rows = data?.rows
        if (rows != null) {
            adapter.data?.addAll(rows)
            adapter.notifyDataSetChanged()
        }
        refreshLayout.finishLoadMore(0, true, adapter.data?.size == data?.total)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_project_list, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // Creates the project under the current BaseParameters.companyId.
            R.id.menu_item_add -> createProject(BaseParameters.companyId)
            R.id.menu_item_search -> startActivity(ProjectSearchingListActivity::class.java)
        }
        return super.onOptionsItemSelected(item)
    }
}
