/*
 * Shows the user's tasks as a horizontally snapping board of three columns (to-do, ongoing,
 * finished), each a DeskTaskRecyclerViewManager wrapped in a UniqueItemManager inside one outer
 * adapter. The presenter loads the board, refreshes and pages single columns, and moves tasks; its
 * callbacks rebuild or update the columns. ItemDragHelper sees every touch first in
 * dispatchTouchEvent, and a drop sends the target column's ids to the presenter; a failed move is
 * undone in onDragTaskFailure. Tapping a task or the add button opens another screen, and its
 * result is applied to that column.
 */
package com.renvaria.desk.task

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.view.MotionEvent
import android.view.View
import co.rendara.base.activity.BaseToolbarActivity
import com.freelib.multiitem.adapter.BaseItemAdapter
import com.freelib.multiitem.helper.ItemDragHelper
import com.freelib.multiitem.helper.ViewScaleHelper
import com.freelib.multiitem.item.ItemData
import com.freelib.multiitem.item.UniqueItemManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.renvaria.R
import com.renvaria.adpter.DeskTaskRecyclerViewManager
import com.renvaria.core.entity.DeskTask
import com.renvaria.core.entity.DeskTaskList
import com.renvaria.core.entity.Task
import com.renvaria.desk.project.DeskTaskContract
import com.renvaria.desk.project.DeskTaskPresenter
import com.renvaria.desk.project.TaskDetailsActivity
import com.renvaria.widget.OnBaseDragListener
import kotlinx.android.synthetic.main.activity_task.*
import rx_activity_result2.RxActivityResult

class DeskTaskActivity : BaseToolbarActivity(), DeskTaskContract.View {
    /**
     * Outer adapter whose items are the column managers. The drag handlers cast
     * adapter.getItem(position) to UniqueItemManager and DeskTaskRecyclerViewManager, which holds
     * only while every item comes from initUniqueItemManager.
     */
    private val adapter: BaseItemAdapter = BaseItemAdapter()
    private val scaleHelper: ViewScaleHelper = ViewScaleHelper()

    /**
     * Assigned in initView before the board is requested, so each column built later in
     * onGetTaskDataSuccess receives the helper.
     */
    private var dragHelper: ItemDragHelper? = null

    private val presenter: DeskTaskPresenter = DeskTaskPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task)

        val title = getString(R.string.my_task)
        super.initCenterTitle(title)

        super.setBorderEnable(false)

        initView()
    }

    private fun initView() {
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = linearLayoutManager

        val linearSnapHelper = LinearSnapHelper()
        linearSnapHelper.attachToRecyclerView(recyclerView)

        recyclerView.adapter = adapter
        //拖拽效果管理器
        dragHelper = ItemDragHelper(recyclerView)

        val dragListener = OnBaseDragListener(scaleHelper, recyclerView)
        dragListener.setOnDragFinishListener(object : OnBaseDragListener.OnDragFinishListener {
            override fun onDragFinish(
                    originalRecyclerPosition: Int,
                    originalItemPosition: Int,
                    newRecyclerPosition: Int,
                    newItemPosition: Int,
                    dragItemData: ItemData
            ) {

                // The drop target's column manager, looked up by its adapter position. Its current
                // rows become idList, which is null when the column has no data and may contain
                // null ids.
                val newRecyclerViewManager = (adapter.getItem(newRecyclerPosition) as UniqueItemManager
                        ).viewHolderManager as DeskTaskRecyclerViewManager
                val dataList = newRecyclerViewManager.data
                val idList = dataList?.mapTo(ArrayList()) { it?.id }

                // Sends the target column's type, the dragged task's id and the column's id order,
                // plus the same four positions and task that onDragTaskFailure takes to undo the
                // move.
                presenter.dragTask(
                        newRecyclerViewManager.type,
                        (dragItemData as Task).id, idList,
                        originalRecyclerPosition,
                        originalItemPosition,
                        newRecyclerPosition,
                        newItemPosition,
                        dragItemData
                )
            }
        })
        dragHelper?.setOnItemDragListener(dragListener)

        scaleHelper.setContentView(clContainer)
        scaleHelper.setHorizontalView(recyclerView)

        // The board arrives later in onGetTaskDataSuccess.
        presenter.getTeamTaskData()
    }

    override fun onGetTaskDataSuccess(deskTask: DeskTask, companyId: Long?) {
        // Replaces all columns in a fixed order with types 0, 1 and 2, so a column's adapter
        // position equals its type. A missing deskTask.data yields columns with null data.
        this.adapter.setDataItems(arrayListOf(
                initUniqueItemManager(
                        getString(R.string.things_to_do),
                        0,
                        companyId,
                        deskTask.data?.todoTaskList
                ),
                initUniqueItemManager(
                        getString(R.string.on_going),
                        1,
                        companyId,
                        deskTask.data?.ongoingTaskList
                ),
                initUniqueItemManager(
                        getString(R.string.finished),
                        2,
                        companyId,
                        deskTask.data?.completeTaskList
                )
        ))
    }

    /**
     * Every listener below captures taskRecyclerViewManager, so results go to the column that
     * raised the event.
     */
    private fun initUniqueItemManager(title: String, taskType: Int, companyId: Long?, data: DeskTaskList?): UniqueItemManager {
        val taskRecyclerViewManager = DeskTaskRecyclerViewManager(
                title, taskType,
                companyId, data,
                scaleHelper, dragHelper
        )
        taskRecyclerViewManager.setOnItemClickListener(object : DeskTaskRecyclerViewManager.OnItemClickListener {
            override fun onClicked(groupPosition: Int, itemPosition: Int) {
                // Opens details for the tapped row. A result code of -10 removes that row and
                // RESULT_OK replaces it with the returned task, both at the itemPosition captured
                // when the row was tapped.
                RxActivityResult.on(this@DeskTaskActivity)
                        .startIntent(TaskDetailsActivity.initIntent(this@DeskTaskActivity, taskRecyclerViewManager.data?.get(itemPosition), null, taskRecyclerViewManager.data?.get(itemPosition)?.project?.id))
                        .subscribe { result ->
                            when (result.resultCode()) {
                                // result code of a deleted task
                                -10 -> {
                                    taskRecyclerViewManager.deleteData(itemPosition)
                                }
                                Activity.RESULT_OK -> {
                                    taskRecyclerViewManager.changeData(
                                            TaskDetailsActivity.getData(result.data()),
                                            itemPosition
                                    )
                                }
                            }
                        }
            }
        })

        taskRecyclerViewManager.setOnAddTaskItemClickListener(object : DeskTaskRecyclerViewManager.OnAddTaskItemClickListener {
            override fun onClicked(view: View, groupPosition: Int, companyId: Long?) {
                // A task created on the add screen is inserted at index 0 of the column whose add
                // button was tapped; other result codes change nothing.
                RxActivityResult.on(this@DeskTaskActivity)
                        .startIntent(AddDeskTaskActivity.initIntent(this@DeskTaskActivity, companyId))
                        .subscribe({ result ->
                            if (result.resultCode() == Activity.RESULT_OK) {
                                val addData = AddDeskTaskActivity.getData(result.data())
                                taskRecyclerViewManager.addData(
                                        addData,
                                        0
                                )
                            }
                        })
            }
        })

        taskRecyclerViewManager.setOnRefreshListener(object : DeskTaskRecyclerViewManager.OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The manager is passed along so the presenter can hand it back to
                // onRefreshPanelDataSuccess.
                presenter.refreshPanelData(taskRecyclerViewManager)
            }
        })

        taskRecyclerViewManager.setOnLoadMoreListener(object : DeskTaskRecyclerViewManager.OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter.loadMorePanelData(taskRecyclerViewManager)
            }
        })


        return UniqueItemManager(taskRecyclerViewManager)
    }

    /**
     * Replaces the column's rows with a copy of the first page. More pages are offered unless
     * total equals the row count, e.g. total 35 with 20 rows leaves load-more on, while total 20
     * with 20 rows turns it off.
     */
    override fun onRefreshPanelDataSuccess(data: DeskTaskList, deskTaskRecyclerViewManager: DeskTaskRecyclerViewManager) {
        val list = data.list
        deskTaskRecyclerViewManager.data = list?.let { ArrayList(it) }
        deskTaskRecyclerViewManager.finishRefresh()
        deskTaskRecyclerViewManager.setNoMoreData(data.total == list?.size)
    }

    /**
     * The end check runs after appending: 20 rows plus 15 new with total 35 gives 35 == 35, so
     * load-more is closed.
     */
    override fun onLoadMorePanelDataSuccess(data: DeskTaskList, deskTaskRecyclerViewManager: DeskTaskRecyclerViewManager) {
        deskTaskRecyclerViewManager.addData(data.list)
        deskTaskRecyclerViewManager.finishLoadMore(0, true, data.total == deskTaskRecyclerViewManager.data?.size)
    }

    override fun onDragTaskFailure(
            originalRecyclerPosition: Int,
            originalItemPosition: Int,
            newRecyclerPosition: Int,
            newItemPosition: Int,
            task: Task
    ) {
        // Rollback order: remove the task from the drop slot in the target column (first, so that
        // within one column the indexes still match), put it back at its old slot in the source
        // column, then scroll back to the source column.
        val newRecyclerViewManager = (adapter.getItem(newRecyclerPosition) as UniqueItemManager
                ).viewHolderManager as DeskTaskRecyclerViewManager
        newRecyclerViewManager.removeData(newItemPosition)

        val originalRecyclerViewManager = (adapter.getItem(originalRecyclerPosition) as UniqueItemManager
                ).viewHolderManager as DeskTaskRecyclerViewManager
        originalRecyclerViewManager.addData(task, originalItemPosition)

        // Brings the source column back into view so the restored task is visible.
        recyclerView.smoothScrollToPosition(originalRecyclerPosition)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Events reach the views only when dragHelper exists and its onTouch returns false;
        // otherwise false is returned and normal dispatch is skipped.
        return if (dragHelper != null && dragHelper!!.onTouch(ev) == false) {
            super.dispatchTouchEvent(ev)
        } else false
    }
}
