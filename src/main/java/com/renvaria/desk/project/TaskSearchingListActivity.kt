/*
 * Shows a project's tasks that match a typed keyword. Fetching is left to
 * TaskSearchingListPresenter, and this class only renders what it returns. A search starts from
 * the keyboard's search action, pull-to-refresh runs the field's current text again, and load-more
 * asks for the next page. The presenter calls onGetTaskListSuccess for a first page, which
 * replaces the list, and onLoadMoreTasksSuccess for later pages, which append to it. Tapping a row
 * opens the task's details and applies the returned edit or removal to that row.
 */
package com.renvaria.desk.project

import android.content.Context
import android.content.Intent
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
import com.renvaria.adpter.TaskListAdapter
import com.renvaria.core.entity.User
import com.renvaria.core.response.TaskListResponse

import kotlinx.android.synthetic.main.recyclverview_refresh.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.view.OneKeyClearEditText
import org.norridor.common.widget.DividerItemDecoration

import rx_activity_result2.RxActivityResult

class TaskSearchingListActivity : BaseToolbarActivity(), TaskSearchingListContract.View {

    private lateinit var taskListPresenter: TaskSearchingListPresenter
    val adapter = TaskListAdapter()

    companion object {
        private const val PROJECT_ID_KEY = "project_id"
        private const val PROJECT_MEMBERS_KEY = "project_members"

        // members may be null and is only passed on to the details screen; a missing projectId is
        // read back as 0 in onCreate.
        fun start(context: Context, projectId: Long, members: ArrayList<User>?) {
            context.startActivity(
                    Intent(context, TaskSearchingListActivity::class.java)
                            .putExtra(PROJECT_ID_KEY, projectId)
                            .putExtra(PROJECT_MEMBERS_KEY, members))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recyclverview_refresh)
        setTitle(null)
        setBorderEnable(false)
        setDisplayHomeAsUpEnabled(false)
        // attachToRoot is false, so inflate returns the inflated edit text itself, which makes the
        // cast possible; the toolbar is used only for its layout params.
        val searchView = layoutInflater.inflate(
                R.layout.header_searching, findViewById<ViewGroup>(R.id.tbNavigation), false) as OneKeyClearEditText
        searchView.setCompoundDrawables(null, null, null, null)
        setNavigationContentView(searchView)
        taskListPresenter = TaskSearchingListPresenter(this, intent.getLongExtra(PROJECT_ID_KEY, 0))
        // Both gestures start disabled, so an empty screen cannot send a request before any
        // keyword exists; the text watcher turns them on later.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)
        searchView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Blank text with an empty list disables both gestures; once results are shown
                // they stay enabled even if the field is cleared.
                val enable = adapter.data.isNotEmpty() || s.isNotBlank()
                refreshLayout.setEnableLoadMore(enable)
                refreshLayout.setEnableRefresh(enable)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
        })
        // Blank input shows a toast and returns true, which consumes the action; a valid search
        // starts the load and then returns false like every other action id.
        searchView.setOnEditorActionListener { v, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    v.text.toString().let {
                        if (it.isBlank()) {
                            Toast.makeText(this,
                                    getString(R.string.please_enter_the_content), Toast.LENGTH_SHORT).show()
                            return@setOnEditorActionListener true
                        }
                        taskListPresenter.loadData(it)
                    }
                }
            }
            false
        }
        refreshLayout.setOnRefreshListener {
            // This reads the field's current text, which may differ from the last submitted
            // keyword, and loadData always restarts at page 1.
            taskListPresenter.loadData(searchView.text.toString())
        }
        refreshLayout.setOnLoadMoreListener {
            taskListPresenter.loadMoreData()
        }
        val projectId = intent.getLongExtra(PROJECT_ID_KEY, 0)
        val members = intent.getParcelableArrayListExtra<User>(PROJECT_MEMBERS_KEY)
        adapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(view: View, position: Int) {
                // position is the index at click time. The result handler below finds the task's
                // current row again, and leaves the list untouched if the task is no longer in it.
                val task = adapter.data?.get(position)
                RxActivityResult.on(this@TaskSearchingListActivity)
                        .startIntent(TaskDetailsActivity.initIntent(
                                this@TaskSearchingListActivity, task, members, projectId))
                        .subscribe {
                            // The === check matches the same task instance. A row that moved
                            // because later pages were appended is still found, while a list
                            // replaced by a new search gives -1 and the result is ignored.
                            val current = adapter.data?.indexOfFirst { t -> t === task } ?: -1
                            when (it.resultCode()) {
                                RESULT_OK -> {
                                    // The task parsed from the result intent by
                                    // TaskDetailsActivity.getData is written into the row the task
                                    // occupies now, not into the clicked position.
                                    if (current >= 0) adapter.changeData(TaskDetailsActivity.getData(it.data()), current)
                                }
                                // the task was deleted on the details screen
                                -10 -> {
                                    if (current >= 0) adapter.removeData(current)
                                }
                                else -> Unit
                            }
                        }
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        // 1: vertical orientation
        recyclerView.addItemDecoration(DividerItemDecoration(this, 1).apply {
            setDrawable(ContextCompat.getDrawable(this@TaskSearchingListActivity, R.drawable.divider_vertical_transparent_10dp))
        })
        recyclerView.adapter = adapter
    }

    override fun onGetTaskListSuccess(taskListResponse: TaskListResponse) {
        setData(taskListResponse)
    }

    override fun onLoadMoreTasksSuccess(taskListResponse: TaskListResponse) {
        addData(taskListResponse)
    }

    /**
     * Handles a first page, replacing the whole list with the new results.
     */
    private fun setData(project: TaskListResponse) {
        val tasks = project.data?.taskList
        adapter.data = tasks
        adapter.notifyDataSetChanged()
        refreshLayout.finishRefresh()
        // A load-more still open for the previous search is closed; its late page is dropped.
        refreshLayout.finishLoadMore()
        // With total 25 and ten tasks returned, 10 != 25, so load-more stays available; seven
        // tasks with total 7 marks the end. If both taskList and total are null, null == null also
        // marks the end.
        refreshLayout.setNoMoreData(tasks?.size == project.data?.total)
    }

    private fun addData(project: TaskListResponse) {
        val tasks = project.data?.taskList
        tasks?.let {
            // When adapter.data is null the page is dropped, but finishLoadMore below still runs,
            // so the load-more indicator still closes.
            adapter.data?.addAll(it)
            adapter.notifyDataSetChanged()
        }
        // The last argument is the same size-against-total check as in setData, here on the
        // accumulated list: pages of 10, 10 and 5 against a total of 25 end loading.
        refreshLayout.finishLoadMore(0, true, adapter.data?.size == project.data?.total)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds a text button labelled cancel that closes the screen.
        ToolbarHelper.builderTextBtn(menuInflater, menu,
                getString(R.string.cancel),
                resources.getColor(R.color.Color_LibBase_Accent)) { finish() }
        return super.onCreateOptionsMenu(menu)
    }
}
