/*
 * Shows a project list for the user to pick one, and returns the pick to the caller as an activity
 * result. onCreate reads an optional company id from the intent and asks SelectProjectPresenter to
 * load. The presenter answers through one of two callbacks, and both feed setData. Callers build
 * the launch intent with initIntent and read the chosen ProjectDetails back with getData.
 */
package com.renvaria.desk.task

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import co.rendara.base.activity.BaseToolbarActivity

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvaria.R
import com.renvaria.adpter.LinearProjectAdapter
import com.renvaria.core.entity.ProjectDetails
import com.renvaria.core.entity.ProjectList

import kotlinx.android.synthetic.main.activity_select_project.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter

class SelectProjectActivity : BaseToolbarActivity(), SelectProjectContract.View {

    private val presenter = SelectProjectPresenter(this)

    /**
     * Built on first read: the getter attaches it to recyclerView with a row click listener, a
     * vertical linear layout and a transparent 1dp divider. This setup runs only once, even though
     * setData reads the adapter twice.
     */
    private var adapter: LinearProjectAdapter? = null
        get() {
            if (field == null) {
                field = LinearProjectAdapter()
                recyclerView.adapter = field
                adapter!!.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
                    override fun onClicked(view: View?, position: Int) {
                        // Tapping a row returns that row's item under DATA_KEY and closes the
                        // screen; getData reads it back from the result intent.
                        setResult(Activity.RESULT_OK, Intent().putExtra(DATA_KEY, adapter!!.data[position]))
                        finish()
                    }

                })
                recyclerView.layoutManager = LinearLayoutManager(this@SelectProjectActivity)
                val decoration = DividerItemDecoration(this@SelectProjectActivity, DividerItemDecoration.VERTICAL)
                val drawable = ContextCompat.getDrawable(this@SelectProjectActivity, R.drawable.divider_vertical_transparent_1dp)
                decoration.setDrawable(drawable!!)
                recyclerView.addItemDecoration(decoration)
            }
            return field
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_project)
        title = getString(R.string.select_the_project)
        // -1 means no company was given: the personal project list is loaded
        val id = intent.getLongExtra(COMPANY_ID_KEY, -1)
        presenter.loadData(if (id == -1L) null else id)
    }

    override fun onGetCompanyProjectListSuccess(project: ProjectList) {
        setData(project)
    }

    override fun onGetPersonalProjectListSuccess(project: ProjectList) {
        setData(project)
    }

    private fun setData(project: ProjectList) {
        val data = project.data
        val rows = data?.rows
        adapter?.setData(rows)
        adapter?.notifyDataSetChanged()
        refreshLayout.finishRefresh()
        // Paging stops once the rows held equal the reported total, for example 20 rows of a total
        // of 20. If the response has no data, both sides are null, and they also count as equal.
        refreshLayout.setNoMoreData(rows?.size == data?.total)
    }

    companion object {

        private const val COMPANY_ID_KEY = "company_id"

        private const val DATA_KEY = "data_id"

        fun initIntent(context: Context, companyId: Long?): Intent {
            return Intent(context, SelectProjectActivity::class.java).putExtra(COMPANY_ID_KEY, companyId)
        }

        fun getData(data: Intent?) = data?.getParcelableExtra<ProjectDetails>(DATA_KEY)

    }
}
