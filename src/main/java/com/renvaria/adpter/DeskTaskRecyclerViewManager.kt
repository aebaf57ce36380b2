/*
 * Manages one task-group column inside an outer multi-item list: each group owns an inner
 * RecyclerView of tasks, backed by its own BaseItemAdapter and wrapped in a SmartRefreshLayout.
 * Task data is handed in through the constructor and loaded into the inner adapter when the
 * group's view holder is created. After that, callers change it through the add, change, delete
 * and remove methods. Refresh, load-more, item-click and add-task events are forwarded to optional
 * listeners, and each event carries the group's position in the outer list. Calls that touch
 * refreshLayout or rvTaskGroup do nothing until onCreateViewHolder has run.
 */
package com.renvaria.adpter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import co.rendara.base.application.BaseApplication

import com.freelib.multiitem.adapter.BaseItemAdapter
import com.freelib.multiitem.adapter.holder.BaseViewHolder
import com.freelib.multiitem.adapter.holder.BaseViewHolderManager
import com.freelib.multiitem.helper.ItemDragHelper
import com.freelib.multiitem.helper.ViewScaleHelper
import com.freelib.multiitem.item.UniqueItemManager
import com.freelib.multiitem.listener.OnItemLongClickListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.renvaria.R
import com.renvaria.core.entity.DeskTaskList
import com.renvaria.core.entity.Task

import de.hdodenhof.circleimageview.CircleImageView

/**
 * A long press on a task starts a drag through dragHelper. When dragHelper is null, the long press
 * does nothing. The whole item view is registered with scaleHelper as a vertical view.
 */
class DeskTaskRecyclerViewManager(private val title: String,
                                  val type: Int,
                                  val companyId: Long?,
                                  private val taskData: DeskTaskList?,
                                  private val scaleHelper: ViewScaleHelper,
                                  private val dragHelper: ItemDragHelper?) : BaseViewHolderManager<UniqueItemManager>() {
    /**
     * Stays null until onCreateViewHolder runs, so finishRefresh, setNoMoreData and finishLoadMore
     * are silent no-ops before then. This manager holds only one reference, so it assumes a single
     * view holder.
     */
    private var refreshLayout: RefreshLayout? = null

    private var rvTaskGroup: RecyclerView? = null
    /**
     * The inner task adapter exists from construction, so data can be read or added before the
     * view exists. onCreateViewHolder later replaces the list with the tasks from taskData.
     */
    private val baseItemAdapter = BaseItemAdapter()

    override fun getItemLayoutId(): Int = R.layout.item_recyclerview_task_group

    fun finishRefresh(success: Boolean = true) {
        refreshLayout?.finishRefresh(success)
    }

    fun setNoMoreData(noMoreData: Boolean) {
        refreshLayout?.setNoMoreData(noMoreData)
    }

    fun finishLoadMore(delayed: Int = 0, success: Boolean = true, noMoreData: Boolean) {
        refreshLayout?.finishLoadMore(delayed, success, noMoreData)
    }

    /**
     * Public paging counter starting at 1. Nothing in this class changes it.
     */
    var page = 1
    private var onAddTaskItemClickListener: OnAddTaskItemClickListener? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var onRefreshListener: OnRefreshListener? = null
    private var onLoadMoreListener: OnLoadMoreListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnAddTaskItemClickListener(onAddTaskItemClickLisenter: OnAddTaskItemClickListener?) {
        onAddTaskItemClickListener = onAddTaskItemClickLisenter
    }

    fun setOnRefreshListener(onRefreshListener: OnRefreshListener) {
        this.onRefreshListener = onRefreshListener
    }

    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    /**
     * The default position is the current size, so the task is appended at the end. A null task
     * throws through the !! operator. The list then scrolls so the new item is visible.
     */
    fun addData(task: Task?, position: Int = data?.size?: 0) {
        baseItemAdapter.addDataItem(position, task!!)
        rvTaskGroup?.scrollToPosition(position)
    }

    /**
     * A null list is ignored. Unlike the single-task overload, this one does not scroll.
     */
    fun addData(data: ArrayList<Task>?, position: Int = this.data?.size?: 0) {
        data?.apply { baseItemAdapter.addDataItems(position, data) }
    }

    /**
     * The getter returns the adapter's own list, not a copy, so changeData and deleteData edit it
     * directly and must then notify the adapter themselves. Setting null clears the list.
     */
    var data: ArrayList<Task?>?
        @Suppress("UNCHECKED_CAST")
        get() = baseItemAdapter.dataList as ArrayList<Task?>
        set(value) {
            baseItemAdapter.setDataItems(value ?: arrayListOf())
        }

    fun removeData(position: Int) = baseItemAdapter.removeDataItem(position)

    fun changeData(task: Task?, position: Int) {
        // An out-of-range position throws before any notify is sent.
        data?.set(position, task)
        baseItemAdapter.notifyItemChanged(position)
    }

    fun deleteData(position: Int) {
        data?.removeAt(position)
        baseItemAdapter.notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(holder: BaseViewHolder) {
        super.onCreateViewHolder(holder)
        val itemView = holder.itemView
        itemView.layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT
        scaleHelper.addVerticalView(itemView)

        // Only groups with type 0 show the add-task button.
        itemView.findViewById<TextView>(R.id.btnAddTask).visibility = if (type == 0) View.VISIBLE else View.GONE
        itemView.findViewById<CircleImageView>(R.id.ivDown).visibility = View.GONE

        rvTaskGroup = itemView.findViewById(R.id.rvTaskGroup)
        refreshLayout = itemView.findViewById<SmartRefreshLayout>(R.id.rlTaskGroup)
        // With taskData.total 5 and 5 loaded tasks, load-more starts disabled. When taskData is
        // null, null is compared with 0, which gives false, so load-more stays enabled.
        refreshLayout!!.apply {
            setOnRefreshListener { onRefreshListener?.onRefresh(it) }
            setOnLoadMoreListener { onLoadMoreListener?.onLoadMore(it) }
            // Compares the server total with the size of taskData.list, which is loaded into the
            // adapter further down.
            setNoMoreData(taskData?.total == (taskData?.list?.size ?: 0))
        }

        rvTaskGroup!!.apply {
            layoutManager = LinearLayoutManager(itemView.context)
            DividerItemDecoration(BaseApplication.context, RecyclerView.VERTICAL).let {
                it.setDrawable(ContextCompat.getDrawable(BaseApplication.context, R.drawable.divider_vertical_transparent_10dp)!!)
                addItemDecoration(it)
            }

            baseItemAdapter.register(Task::class.java, ProjectTaskViewHolderManager(true))
            // Copies the list so that later edits through data do not change taskData.list.
            data = taskData?.list?.let { ArrayList(it) }

            adapter = baseItemAdapter
        }

        baseItemAdapter.setOnItemLongClickListener(object : OnItemLongClickListener() {
            override fun onItemLongClick(viewHolder: BaseViewHolder) {
                dragHelper?.startDrag(viewHolder)
            }
        })

        baseItemAdapter.setOnItemClickListener(object : com.freelib.multiitem.listener.OnItemClickListener() {
            override fun onItemClick(viewHolder: BaseViewHolder) {
                // The first value is this group's position in the outer list and the second is the
                // tapped task's position in the inner list.
                onItemClickListener?.onClicked(holder.itemPosition, viewHolder.adapterPosition)
            }
        })

        itemView.findViewById<TextView>(R.id.btnAddTask).setOnClickListener {
            onAddTaskItemClickListener?.onClicked(it, holder.itemPosition, companyId)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, data: UniqueItemManager) {
        // Only the title is rebound here. The task list keeps whatever was loaded at creation or
        // added since.
        getView<TextView>(holder.itemView, R.id.tvGroupName).text = title
    }

    interface OnItemClickListener {
        fun onClicked(groupPosition: Int, itemPosition: Int)
    }

    interface OnAddTaskItemClickListener {
        fun onClicked(view: View, groupPosition: Int, companyId: Long?)
    }

    interface OnRefreshListener {
        fun onRefresh(refreshLayout: RefreshLayout)
    }

    interface OnLoadMoreListener {
        fun onLoadMore(refreshLayout: RefreshLayout)
    }
}
