/*
 * Shows one project's task panels as a horizontally paging list, where each page is a panel whose
 * own task list is run by a ProjectTaskRecyclerViewManager wrapped in a UniqueItemManager.
 * onLoadData sets up the list, the footer for adding panels and two drag helpers: one moves single
 * tasks between panels, the other reorders whole panels. It then asks the presenter for the first
 * page of panels. The presenter answers through the ProjectTaskContract.View callbacks, which
 * replace, append or patch adapter entries. scaleHelper and dragHelper are shared with every panel
 * manager built in initUniqueItemManager, so dragHelper is assigned before any panel data is
 * requested.
 */
package com.renvaria.desk.project

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.application.BaseApplication
import co.rendara.base.kxt.showToast

import com.freelib.multiitem.adapter.BaseItemAdapter
import com.freelib.multiitem.adapter.holder.BaseViewHolder
import com.freelib.multiitem.helper.ItemDragHelper
import com.freelib.multiitem.helper.ViewScaleHelper
import com.freelib.multiitem.item.UniqueItemManager
import com.freelib.multiitem.listener.OnItemClickListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.renvaria.R
import com.renvaria.adpter.ProjectTaskRecyclerViewManager
import com.renvaria.core.entity.OperateTask
import com.renvaria.core.entity.PanelTask
import com.renvaria.core.entity.Task
import com.renvaria.core.entity.TaskPanel
import com.renvaria.core.entity.TaskPanelListRequest
import com.renvaria.core.entity.TaskPanelRequest
import com.renvaria.core.entity.User
import com.renvaria.core.model.AddProjectTaskModel
import com.renvaria.core.service.Service
import com.renvaria.widget.OnBaseDragListener
import com.renvaria.widget.PagerIndicatorDecoration

import kotlinx.android.synthetic.main.fragment_project_task.*

import org.norridor.common.fragment.LateInitFragment
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.kxt.setOnItemDragListener
import org.norridor.common.view.ArrowPopupWindow
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

import rx_activity_result2.Result
import rx_activity_result2.RxActivityResult

/**
 * Expects its arguments Bundle to come from start(), which stores the project id and the member
 * list under the keys defined in the companion object.
 */
class ProjectTaskFragment : LateInitFragment(), ProjectTaskContract.View {

    /**
     * Moves tasks between panels; it only receives touches through dispatchTouchEvent and stays
     * null until onLoadData runs.
     */
    private var dragHelper: ItemDragHelper? = null
    /**
     * A different ItemDragHelper, from the common helper package, used to reorder whole panels; a
     * drag starts from a long press on a panel header.
     */
    private var panelDragHelper: org.norridor.common.helper.ItemDragHelper? = null
    /**
     * Holds one entry per panel plus a trailing footer, so data positions run from 0 to itemCount
     * - 2.
     */
    val adapter = BaseItemAdapter()
    private val scaleHelper: ViewScaleHelper = ViewScaleHelper()
    val presenter = ProjectTaskPresenter(this)

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_project_task, container, false)
    }

    override fun onLoadData() {
        super.onLoadData()
        (activity as BaseToolbarActivity).showLoadingDialog(getString(R.string.loading))
        // Bundle.getLong gives 0 when the key is absent; the value is null only when arguments
        // itself is null.
        val projectId = arguments?.getLong(PROJECT_ID_KEY)
        val snapHelper = PagerSnapHelper()
        // The horizontal layout with a PagerSnapHelper makes each panel settle as a full page.
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView.addItemDecoration(PagerIndicatorDecoration(context!!))
        refreshLayoutHorizontal.setOnRefreshListener {
            // 刷新顶部面板
            presenter.refreshTaskPanelData(projectId)
        }
        // Appends the next page of panels; the result arrives in onLoadMoreTaskPanelDataSuccess.
        refreshLayoutHorizontal.setOnLoadMoreListener {
            presenter.loadMoreTaskPanelData(projectId)
        }
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener() {
            override fun onItemClick(holder: BaseViewHolder) {
                // The last item is the footer that adds a new panel
                if (holder.itemPosition == adapter.itemCount - 1) {
                    NotificationHelper.showEditTextDialog(activity!!,
                            CharSequenceHelper.setSize(getString(R.string.name_of_task_list)
                                    , DensityHelper.sp2px(context!!, 16f).toInt()),
                            null,
                            getString(R.string.confirm),
                            getString(R.string.cancel),
                            null, null, 1, null,
                            object : NotificationHelper.OnEditTextDialogPositiveClickListener {
                                override fun onClick(dialog: DialogInterface, data: String) {
                                    // A blank name shows a toast and leaves the dialog open,
                                    // because dismiss is only called in the else branch.
                                    if (data.isBlank()) {
                                        Toast.makeText(BaseApplication.context,
                                                getString(R.string.please_enter_name), Toast.LENGTH_SHORT).show()
                                    } else {
                                        presenter.addPanel(data, projectId)
                                        dialog.dismiss()
                                    }
                                }
                            }, null)
                }
            }
        })
        // The footer sits after all data items, which is what the last-position check in the click
        // handler above relies on.
        adapter.addFootView(layoutInflater.inflate(R.layout.footer_project, recyclerView, false))

        dragHelper = ItemDragHelper(recyclerView)
        val onBaseDragListener = OnBaseDragListener(scaleHelper, recyclerView)
        // Runs when a task drop ends. It reads the destination panel's manager and sends that
        // panel's task order to the presenter, together with all four positions, so that
        // onDragTaskFailure can put the task back.
        onBaseDragListener.setOnDragFinishListener { originalRecyclerPosition,
                                                     originalItemPosition,
                                                     newRecyclerPosition,
                                                     newItemPosition,
                                                     dragItemData ->
            val projectTaskRecyclerViewManager = ((adapter.getItem(newRecyclerPosition)) as UniqueItemManager).viewHolderManager as ProjectTaskRecyclerViewManager
            // These are the destination panel's task ids in the order they have when the drag
            // finishes.
            val taskIndexList = projectTaskRecyclerViewManager.data?.map { it?.id }
            dragItemData as Task
            presenter.dragTask(projectTaskRecyclerViewManager.panelId, dragItemData.id,
                    taskIndexList as ArrayList<Long?>?, originalRecyclerPosition, originalItemPosition, newRecyclerPosition, newItemPosition, dragItemData)
        }
        dragHelper?.setOnItemDragListener(onBaseDragListener)
        // The scale helper needs both the whole content view and the horizontal list to shrink and
        // restore panels while a task is dragged.
        scaleHelper.setContentView(view)
        scaleHelper.setHorizontalView(recyclerView)

        panelDragHelper = recyclerView.setOnItemDragListener(object : org.norridor.common.helper.ItemDragHelper.OnItemDragListener {
            override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
                val dataList = adapter.dataList
                // A target at or past dataList.size is the footer slot. For example, with 3 panels
                // the footer is at 3, so a move onto 3 is refused and the footer stays last.
                if (toPosition >= dataList.size) return false
                // Removing and then inserting at toPosition moves the item. For example, moving
                // from 0 to 2 turns [A, B, C] into [B, C, A].
                val item = dataList[fromPosition]
                dataList.removeAt(fromPosition)
                dataList.add(toPosition, item)
                adapter.notifyItemMoved(fromPosition, toPosition)
                // After the move, the panel at toPosition is the one being dragged, and oldPanelId
                // is the panel now just before it. It stays null when the panel lands at the
                // front.
                val projectTaskRecyclerViewManager = ((adapter.getItem(toPosition)) as UniqueItemManager).viewHolderManager as ProjectTaskRecyclerViewManager
                val newPanelId = projectTaskRecyclerViewManager.panelId
                var oldPanelId: Long? = null
                if (toPosition > 0) {
                    oldPanelId = ((adapter.getItem(toPosition - 1)) as UniqueItemManager).viewHolderManager.run {
                        (this as ProjectTaskRecyclerViewManager).panelId
                    }
                }
                // A request is sent for every accepted onItemMove step, not once per finished
                // drag.
                presenter.dragPanel(projectId, oldPanelId, newPanelId)
                return true
            }
        })

        presenter.getTaskPanelData(projectId)
        dismissLoadingView()
    }

    /**
     * This undoes the local drop after the server rejects it. The copy at the target index is
     * removed first, so that within one panel the indexes still match, then the task is put back at
     * its original index, and the view scrolls back to the source panel.
     */
    override fun onDragTaskFailure(originalRecyclerPosition: Int,
                                   originalItemPosition: Int,
                                   newRecyclerPosition: Int,
                                   newItemPosition: Int,
                                   task: Task) {
        val newProjectTaskRecyclerViewManager = ((adapter.getItem(newRecyclerPosition)) as UniqueItemManager).viewHolderManager as ProjectTaskRecyclerViewManager
        newProjectTaskRecyclerViewManager.removeData(newItemPosition)
        val oldProjectTaskRecyclerViewManager = ((adapter.getItem(originalRecyclerPosition)) as UniqueItemManager).viewHolderManager as ProjectTaskRecyclerViewManager
        oldProjectTaskRecyclerViewManager.addData(task, originalItemPosition)
        recyclerView.smoothScrollToPosition(originalRecyclerPosition)
    }

    /**
     * Touch events reach the task drag helper only through this method, so the host activity has
     * to forward them here. It returns false while dragHelper is null.
     */
    fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper?.onTouch(ev) ?: false
    }

    /**
     * Replaces all panels with the first page. Null rows leave the adapter unchanged, and
     * resetNoMoreData lets load-more run again after a refresh.
     */
    override fun onGetTaskPanelDataSuccess(taskPanelListRequest: TaskPanelListRequest) {
        val rows = taskPanelListRequest.data?.rows
        rows?.let {
            adapter.setDataItems(rows.map { t ->
                initUniqueItemManager(t)
            })
        }
        (activity as BaseToolbarActivity).dismissLoadingDialog()
        refreshLayoutHorizontal.finishRefresh(2000)
        refreshLayoutHorizontal.resetNoMoreData()
    }

    override fun onLoadMoreTaskPanelDataSuccess(taskPanelListRequest: TaskPanelListRequest) {
        val rows = taskPanelListRequest.data?.rows
        rows?.let {
            adapter.addDataItems(rows.map { t ->
                initUniqueItemManager(t)
            })
        }
        (activity as BaseToolbarActivity).dismissLoadingDialog()
        // itemCount - 1 leaves out the footer. For example, with total 12 and 12 panels loaded,
        // itemCount is 13, so no more data is signalled.
        refreshLayoutHorizontal.finishLoadMore(0, true, adapter.itemCount - 1 == taskPanelListRequest.data?.total)
    }

    /**
     * Replaces one panel's tasks after its pull-to-refresh. No more data is set when taskTotal
     * equals the number of tasks received; a null list only matches a null total.
     */
    override fun onRefreshPanelDataSuccess(panelTask: PanelTask, projectTaskRecyclerViewManager: ProjectTaskRecyclerViewManager) {
        val data = panelTask.data
        val taskList = data?.taskList
        projectTaskRecyclerViewManager.setData(taskList)
        projectTaskRecyclerViewManager.finishRefresh(true)
        projectTaskRecyclerViewManager.setNoMoreData(data?.taskTotal == (taskList?.size))
    }

    /**
     * Appends to one panel and compares taskTotal with the manager's whole list after the append.
     * For example, a total of 25 is reached after pages of 20 and 5.
     */
    override fun onLoadMorePanelDataSuccess(panelTask: PanelTask, projectTaskRecyclerViewManager: ProjectTaskRecyclerViewManager) {
        val data = panelTask.data
        projectTaskRecyclerViewManager.addData(data?.taskList)
        projectTaskRecyclerViewManager.finishLoadMore(0, true, data?.taskTotal == projectTaskRecyclerViewManager.data?.size)
    }

    /**
     * addDataItem places the new panel among the data items ahead of the footer, and the list then
     * scrolls to its index.
     */
    override fun onAddPanelSuccess(taskPanelRequest: TaskPanelRequest) {
        val uniqueItemManager = initUniqueItemManager(taskPanelRequest.data)
        adapter.addDataItem(uniqueItemManager)
        recyclerView.smoothScrollToPosition(adapter.dataList.indexOf(uniqueItemManager))
    }

    /**
     * position is the group position that was passed to the presenter when the rename started.
     */
    override fun onSetPanelLabelNameSuccess(position: Int) {
        adapter.notifyItemChanged(position)
    }

    /**
     * position is the group position given to deletePanel, so a panel reorder made before the
     * reply can shift which item it points at.
     */
    override fun onDeletePanelSuccess(position: Int) {
        adapter.removeDataItem(position)
    }

    /**
     * Builds the manager for one panel and wires up its listeners. Each closure captures this
     * taskRecyclerViewManager and taskPanel, so requests always target this panel's id wherever
     * the panel currently sits.
     */
    private fun initUniqueItemManager(taskPanel: TaskPanel?): UniqueItemManager {
        val taskRecyclerViewManager = ProjectTaskRecyclerViewManager(taskPanel, scaleHelper, dragHelper)
        // The member list is read from the arguments each time a panel is built and is passed on
        // to the task details screen.
        val projectMembers: ArrayList<User>? = arguments?.getParcelableArrayList(ProjectTaskFragment.PROJECT_MEMBERS_KEY)
        taskRecyclerViewManager.setOnPanelHeaderLongClickListener(object : ProjectTaskRecyclerViewManager.OnPanelHeaderLongClickListener {
            override fun onPanelHeaderLongClick(view: View, holder: BaseViewHolder): Boolean {
                // Returning false leaves the long press unconsumed when the panel drag helper is
                // not set yet.
                return panelDragHelper?.run {
                    startDrag(holder)
                    true
                } ?: false
            }
        })
        taskRecyclerViewManager.setOnItemClickListener(object : ProjectTaskRecyclerViewManager.OnItemClickListener {
            override fun onClicked(groupPosition: Int, itemPosition: Int) {
                // itemPosition is the index at click time. The result handler below finds the task's
                // current row again, and leaves the list untouched if the task is no longer in it.
                val task = taskRecyclerViewManager.data?.get(itemPosition)
                RxActivityResult.on(activity!!)
                        .startIntent(TaskDetailsActivity.initIntent(context, task,
                                projectMembers, arguments?.getLong(PROJECT_ID_KEY)))
                        .subscribe { result: Result<FragmentActivity> ->
                            val current = taskRecyclerViewManager.data.indexOfFirst { it === task }
                            when (result.resultCode()) {
                                Activity.RESULT_OK -> {
                                    if (current >= 0) taskRecyclerViewManager.changeData(TaskDetailsActivity.getData(result.data()), current)
                                }
                                // The task was deleted in the details screen
                                -10 -> {
                                    if (current >= 0) taskRecyclerViewManager.deleteData(current)
                                }
                            }
                        }.run {
                            // The subscription is registered through addDisposable rather than
                            // kept in a field.
                            addDisposable(this)
                        }
            }
        })
        taskRecyclerViewManager.setOnRefreshListener(object : ProjectTaskRecyclerViewManager.OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter.refreshPanelData(taskPanel?.id, taskRecyclerViewManager)
            }
        })
        taskRecyclerViewManager.setOnLoadMoreListener(object : ProjectTaskRecyclerViewManager.OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter.loadMorePanelData(taskPanel?.id, taskRecyclerViewManager)
            }
        })
        taskRecyclerViewManager.setOnAddTaskItemClickListener(object : ProjectTaskRecyclerViewManager.OnAddTaskItemClickListener {
            override fun onClicked(view: View, task: String) {
                // Posts the new task as a JSON body built from its name and this panel's project
                // and panel ids. On success the server's task is inserted at the top of this
                // panel, at index 0.
                Net.getService(Service::class.java)
                        .addTask(RequestBodyHelper.createJsonBody(
                                AddProjectTaskModel(task, taskPanel?.projectId, taskPanel?.id)
                        ))
                        .compose(RxSchedulersHelper.network())
                        .subscribe(object : BaseNetworkObserver<OperateTask>() {
                            override fun onSuccess(t: OperateTask) {
                                taskRecyclerViewManager.addData(t.task, 0)
                            }
                        })
            }
        })
        taskRecyclerViewManager.setOnOperationClickListener(object : ProjectTaskRecyclerViewManager.OnOperationClickListener {
            override fun onClicked(view: View, groupPosition: Int) {
                val inflate = layoutInflater.inflate(R.layout.popup_window_edit_task_group, null)
                val arrowPopupWindow = ArrowPopupWindow(inflate)
                // The popup is shown anchored to the clicked view, with an x offset of -100.
                arrowPopupWindow.show(view, -100, 0)
                inflate.findViewById<TextView>(R.id.tvEdit).setOnClickListener {
                    NotificationHelper.showEditTextDialog(activity!!,
                            null,
                            getString(R.string.please_enter_the_panel_name),
                            getString(R.string.confirm),
                            getString(R.string.cancel),
                            taskRecyclerViewManager.taskPanel?.labelName,
                            null, 1, null,
                            object : NotificationHelper.OnEditTextDialogPositiveClickListener {
                                override fun onClick(dialog: DialogInterface, data: String) {
                                    // The dialog closes before the request. The entered name,
                                    // groupPosition and manager go to the presenter, which replies
                                    // through onSetPanelLabelNameSuccess.
                                    dialog.dismiss()
                                    presenter.setPanelName(taskRecyclerViewManager.panelId, data, groupPosition, taskRecyclerViewManager)
                                }
                            }, null)
                    arrowPopupWindow.dismiss()
                }
                inflate.findViewById<TextView>(R.id.tvDelete).setOnClickListener {
                    // Deleting is refused while this panel's loaded task list has any items; a
                    // null list counts as empty.
                    if ((taskRecyclerViewManager.data?.size ?: 0) > 0) {
                        getString(R.string.Please_clear_the_tasks_on_this_list_first_and_then_delete_this_list)
                                .showToast()
                    } else {
                        presenter.deletePanel(taskRecyclerViewManager.panelId, groupPosition)
                    }
                    arrowPopupWindow.dismiss()
                }
            }
        })
        return UniqueItemManager(taskRecyclerViewManager)
    }

    /**
     * On failure only the loading dialog is closed, and the adapter keeps whatever it held.
     */
    override fun onGetTaskPanelDataFailure(code: Int, message: String?) {
        (activity as BaseToolbarActivity).dismissLoadingDialog()
    }

    companion object {

        private const val PROJECT_ID_KEY = "project_id"
        private const val PROJECT_MEMBERS_KEY = "project_members"

        /**
         * Builds the fragment with its arguments set. projectMembers may be null, and it is then
         * read back as null in initUniqueItemManager.
         */
        fun start(projectId: Long, projectMembers: ArrayList<User>?): ProjectTaskFragment {
            val bundle = Bundle().apply {
                putLong(PROJECT_ID_KEY, projectId)
                putParcelableArrayList(PROJECT_MEMBERS_KEY, projectMembers)
            }
            return ProjectTaskFragment().apply {
                arguments = bundle
            }
        }

    }
}
