/*
 * Runs a keyword search over projects. The user types in a toolbar search field, and the
 * keyboard's search action asks the presenter for page one. Results come back through the contract
 * callbacks: first pages replace the adapter's list and later pages append to it. Pull-to-refresh
 * sends the field's current text again as a new first page, and load-more asks the presenter for
 * the next page. In onCreate the presenter's status filter is cleared, so searches carry no
 * status.
 */
package com.renvaria.desk.project

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import co.rendara.base.activity.BaseToolbarActivity

import com.renvaria.R
import com.renvaria.adpter.ProjectListAdapter
import com.renvaria.core.entity.ProjectList

import kotlinx.android.synthetic.main.recyclverview_refresh.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.SoftInputHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.view.OneKeyClearEditText
import org.norridor.common.widget.DividerItemDecoration

/**
 * 描述 : 项目搜索列表Activity
 */
class ProjectSearchingListActivity : BaseToolbarActivity(), ProjectListContract.View {

    private val adapter = ProjectListAdapter()
    /**
     * The presenter keeps the page, companyId and keyword of the last request, so load-more
     * continues the last search.
     */
    private val projectListPresenter = ProjectListPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.recyclverview_refresh)

        setTitle(null)
        setBorderEnable(false)
        setDisplayHomeAsUpEnabled(false)

        val searchView = layoutInflater.inflate(R.layout.header_searching, findViewById<ViewGroup>(R.id.tbNavigation), false)
                as OneKeyClearEditText
        searchView.setCompoundDrawables(null, null, null, null)
        setNavigationContentView(searchView)

        SoftInputHelper.openSoftKeyboard(searchView)

        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)
        searchView.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {

                // Refresh and load-more are disabled only when the list is empty and the field is
                // blank. For example, typing into an empty screen enables them. Clearing the field
                // while results are shown keeps them enabled.
                val enable = !(adapter.data.isEmpty() && s.isBlank())

                refreshLayout.setEnableLoadMore(enable)
                refreshLayout.setEnableRefresh(enable)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        searchView.setOnEditorActionListener { view, actionId, _ ->

            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {

                    val keyword = view.text.toString()

                    // A blank keyword shows a toast and returns true, which consumes the action. A
                    // real search returns false, so the action is not reported as handled.
                    if (keyword.isBlank()) {
                        Toast.makeText(this@ProjectSearchingListActivity, getString(R.string.please_enter_the_content), Toast.LENGTH_SHORT).show()
                        true
                    } else {
                        projectListPresenter.loadData(keyword)
                        false
                    }
                }
                else -> false
            }

        }

        // Refresh re-sends whatever text is in the field now, which may differ from the last
        // searched keyword.
        refreshLayout.setOnRefreshListener { projectListPresenter.loadData(searchView.text.toString()) }

        refreshLayout.setOnLoadMoreListener { projectListPresenter.loadMoreData() }

        adapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(view: View?, position: Int) {

                // Safe calls let a missing entry pass null id, name and members to the details
                // screen.
                val projectDetails = adapter.data?.get(position)
                ProjectDetailsActivity.start(this@ProjectSearchingListActivity, projectDetails?.id, projectDetails?.name,projectDetails?.members)
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_vertical_transparent_10dp))
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.adapter = adapter

        // With the status set to null, the presenter's requests pass null instead of its default
        // 0. None of the switchTo type methods are called here, so it stays null.
        projectListPresenter.setNoStatus()
    }

    /**
     * The presenter picks the company or personal callback by companyId; this screen treats both
     * the same way.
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

    private fun setData(project: ProjectList) {

        val data = project.data
        val rows = data?.rows

        adapter.setData(rows)
        adapter.notifyDataSetChanged()
        refreshLayout.finishRefresh()
        // Further loading stops when the row count equals the server total, for example 10 rows of
        // a total of 10.
        refreshLayout.setNoMoreData(rows?.size == data?.total)
    }

    private fun addData(project: ProjectList) {

        val data = project.data
        val rows = data?.rows

        if (rows != null) {

            // Rows are appended in place to the adapter's existing list.
            adapter.data?.addAll(rows)
            adapter.notifyDataSetChanged()
        }

        // Loading finishes at once as a success, and flags no more data when the accumulated count
        // reaches the total, for example 20 after two pages of 10 with a total of 20.
        refreshLayout.finishLoadMore(0, true, adapter.data?.size == data?.total)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // A text button labeled Cancel closes the search screen.
        ToolbarHelper.builderTextBtn(menuInflater, menu, getString(R.string.cancel), resources.getColor(R.color.Color_LibBase_Accent)) {

            finish()
        }

        return super.onCreateOptionsMenu(menu)
    }
}
