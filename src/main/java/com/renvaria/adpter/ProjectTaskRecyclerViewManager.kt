/*
 * Builds and drives one task column of a board: a header, a nested task list, a SmartRefreshLayout
 * for refresh and load-more, and an inline editor for adding a task. The column's tasks live in a
 * BaseItemAdapter made with the manager, so edits through addData, changeData, removeData and
 * deleteData outlast any one holder. onCreateViewHolder wires each new holder's views and sends
 * their events to the listener fields. Each handler reads its field when the event fires, so a
 * setter may be called before or after a holder exists. rvTaskGroup and refreshLayout stay null
 * until the first holder is created, so scroll and refresh calls before then do nothing.
 */
package com.renvaria.adpter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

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
import com.renvaria.core.entity.Task
import com.renvaria.core.entity.TaskPanel

import de.hdodenhof.circleimageview.CircleImageView

import org.norridor.common.helper.SoftInputHelper
import org.norridor.common.view.OneKeyClearEditText

/**
 * 功能描述 ：项目任务 RecyclerView 的 ViewHolder Manager<br>
 **/
class ProjectTaskRecyclerViewManager(val taskPanel: TaskPanel?, private val scaleHelper: ViewScaleHelper, private val dragHelper: ItemDragHelper?) : BaseViewHolderManager<UniqueItemManager>() {
    /**
     * Copied from the panel at construction and null when taskPanel is null; nothing here reads it
     * again.
     */
    var panelId: Long?
    private var rvTaskGroup: RecyclerView? = null
    /**
     * Holds the column's task list; the data getter reads it back from this adapter.
     */
    private val baseItemAdapter: BaseItemAdapter = BaseItemAdapter()
    /**
     * Kept only for callers that page; nothing here reads it besides getPage.
     */
    private var page = 1
    /**
     * Points at the layout of the most recently created holder.
     */
    private var refreshLayout: RefreshLayout? = null
    private var onPanelHeaderLongClickListener: OnPanelHeaderLongClickListener? = null
    private var onRefreshListener: OnRefreshListener? = null
    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var onAddTaskItemClickListener: OnAddTaskItemClickListener? = null
    private var onOperationClickListener: OnOperationClickListener? = null

    init {
        panelId = taskPanel?.id
        // Filled once: RecyclerView may drop a column's holder (scrolled away while animating) and
        // make another, which must show the list as quick-adds and moves left it.
        this.setData(taskPanel?.taskList)
    }

    /**
     * Casts the adapter's list, so changeData and deleteData write to it directly and then notify
     * by hand.
     */
    val data: ArrayList<Task?>
        get() = baseItemAdapter.dataList as ArrayList<Task?>

    /**
     * A null list becomes an empty one, so the adapter never holds null.
     */
    fun setData(data: ArrayList<Task>?) = baseItemAdapter.setDataItems(data ?: arrayListOf())

    fun setPage(page: Int) {
        this.page = page
    }

    fun getPage(): Int = page

    fun setOnPanelHeaderLongClickListener(onPanelHeaderLongClickListener: OnPanelHeaderLongClickListener) {
        this.onPanelHeaderLongClickListener = onPanelHeaderLongClickListener
    }

    fun setOnRefreshListener(onRefreshListener: OnRefreshListener) {
        this.onRefreshListener = onRefreshListener
    }

    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnAddTaskItemClickListener(onAddTaskItemClickListener: OnAddTaskItemClickListener?) {
        this.onAddTaskItemClickListener = onAddTaskItemClickListener
    }

    fun setOnOperationClickListener(onOperationClickListener: OnOperationClickListener?) {
        this.onOperationClickListener = onOperationClickListener
    }

    fun finishRefresh(success: Boolean = true) {
        refreshLayout?.finishRefresh(success)
    }

    fun setNoMoreData(noMoreData: Boolean) {
        refreshLayout?.setNoMoreData(noMoreData)
    }

    /**
     * Forwards the delay, success flag and no-more-data flag to the refresh layout.
     */
    fun finishLoadMore(delayed: Int = 0, success: Boolean = true, noMoreData: Boolean) {
        refreshLayout?.finishLoadMore(delayed, success, noMoreData)
    }

    /**
     * Position defaults to the current size, which appends: with 3 tasks, the new one goes to
     * index 3. A null task throws at the !!. The list then scrolls so the new row is visible.
     */
    fun addData(task: Task?, position: Int = data.size) {
        baseItemAdapter.addDataItem(position, task!!)
        rvTaskGroup?.scrollToPosition(position)
    }

    /**
     * A null list is ignored, and unlike the single-task overload this one does not scroll.
     */
    fun addData(list: ArrayList<Task>?, position: Int = data.size) {
        list?.let { baseItemAdapter.addDataItems(position, it) }
    }

    /**
     * Removes through the adapter's own method, while deleteData edits the list and notifies
     * itself.
     */
    fun removeData(position: Int) = baseItemAdapter.removeDataItem(position)

    /**
     * Replaces the task in place, so position must lie in 0 until data.size.
     */
    fun changeData(task: Task?, position: Int) {
        data[position] = task
        baseItemAdapter.notifyItemChanged(position)
    }

    fun deleteData(position: Int) {
        data.removeAt(position)
        baseItemAdapter.notifyItemRemoved(position)
    }

    /**
     * Runs for each holder created, reassigning rvTaskGroup and refreshLayout to that holder's
     * views.
     */
    override fun onCreateViewHolder(holder: BaseViewHolder) {
        super.onCreateViewHolder(holder)
        val itemView = holder.itemView
        (itemView.layoutParams).width = ViewGroup.LayoutParams.MATCH_PARENT
        scaleHelper.addVerticalView(itemView)
        rvTaskGroup = itemView.findViewById(R.id.rvTaskGroup)
        refreshLayout = itemView.findViewById<SmartRefreshLayout>(R.id.rlTaskGroup)
        // With both gestures turned off here, the two listeners below fire only once something
        // turns them on.
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout!!.setOnRefreshListener { onRefreshListener?.onRefresh(it) }
        refreshLayout!!.setOnLoadMoreListener { onLoadMoreListener?.onLoadMore(it) }
        val layoutTaskHeader = itemView.findViewById<LinearLayout>(R.id.layoutTaskHeader)
        // Returns false when no listener is set, so the long press is not consumed.
        layoutTaskHeader.setOnLongClickListener { view -> onPanelHeaderLongClickListener?.onPanelHeaderLongClick(view, holder) ?: false }

        val taskTotal = taskPanel?.taskTotal
        // A null taskTotal never equals the size, so no-more-data stays off.
        refreshLayout!!.setNoMoreData(taskTotal == data.size)
        rvTaskGroup!!.layoutManager = LinearLayoutManager(itemView.context)
        // The application context serves the divider drawable and both validation toasts.
        val context: Context = BaseApplication.getContext()
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_vertical_transparent_10dp)!!)
        }
        rvTaskGroup!!.addItemDecoration(dividerItemDecoration)
        // Task items must be registered before the adapter is attached.
        baseItemAdapter.register(Task::class.java, ProjectTaskViewHolderManager())
        rvTaskGroup!!.adapter = baseItemAdapter
        // A long press on a task hands its holder to dragHelper; with no helper, nothing happens.
        baseItemAdapter.setOnItemLongClickListener(object : OnItemLongClickListener() {
            override fun onItemLongClick(viewHolder: BaseViewHolder) {
                dragHelper?.startDrag(viewHolder)
            }
        })
        baseItemAdapter.setOnItemClickListener(object : com.freelib.multiitem.listener.OnItemClickListener() {
            override fun onItemClick(viewHolder: BaseViewHolder) {
                // Reports the column's position from the outer holder and the task's position from
                // the inner one.
                onItemClickListener?.onClicked(holder.itemPosition, viewHolder.adapterPosition)
            }
        })
        itemView.findViewById<TextView>(R.id.btnAddTask).setOnClickListener {
            // Flips the switcher to the editor and opens the keyboard on the name field.
            itemView.findViewById<ViewSwitcher>(R.id.vsEditTask).showNext()
            SoftInputHelper.openSoftKeyboard(itemView.findViewById<OneKeyClearEditText>(R.id.etTaskName))
        }
        itemView.findViewById<Button>(R.id.btnCreateTask).setOnClickListener { view ->
            itemView.findViewById<OneKeyClearEditText>(R.id.etTaskName).let {
                val task = it.text.toString()
                // Blank text such as three spaces is rejected. So is anything over 64 characters,
                // while exactly 64 passes.
                if (task.isBlank()) {
                    Toast.makeText(context, context.getString(R.string.please_enter_the_task_name), Toast.LENGTH_SHORT).show()
                } else if (task.length > 64) {
                    Toast.makeText(context, context.getString(R.string.the_task_name_cannot_exceed_64_characters), Toast.LENGTH_SHORT).show()
                } else {
                    // The listener gets the untrimmed text and must add the task itself, for
                    // example through addData. The field is then cleared, the switcher flips back
                    // and the keyboard closes.
                    onAddTaskItemClickListener?.onClicked(view, task)
                    itemView.findViewById<OneKeyClearEditText>(R.id.etTaskName).clearText()
                    itemView.findViewById<ViewSwitcher>(R.id.vsEditTask).showNext()
                    SoftInputHelper.closeSoftKeyboard(view)
                }
            }
        }
        // The arrow reports only the column's position.
        itemView.findViewById<CircleImageView>(R.id.ivDown).setOnClickListener { onOperationClickListener?.onClicked(it, holder.itemPosition) }
    }

    /**
     * Binds only the label; the task list needs no rebinding because the adapter keeps it.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, data: UniqueItemManager) {
        getView<TextView>(holder.itemView, R.id.tvGroupName).text = taskPanel?.labelName

    }

    override fun getItemLayoutId(): Int = R.layout.item_recyclerview_task_group

    /**
     * The returned Boolean decides whether the header's long click is consumed.
     */
    interface OnPanelHeaderLongClickListener {
        fun onPanelHeaderLongClick(view: View, holder: BaseViewHolder): Boolean
    }

    interface OnRefreshListener {
        fun onRefresh(refreshLayout: RefreshLayout)
    }

    interface OnLoadMoreListener {
        fun onLoadMore(refreshLayout: RefreshLayout)
    }

    /**
     * groupPosition is the column and itemPosition is the task within it.
     */
    interface OnItemClickListener {
        fun onClicked(groupPosition: Int, itemPosition: Int)
    }

    interface OnAddTaskItemClickListener {
        fun onClicked(view: View, task: String)
    }

    /**
     * groupPosition is the position of the column whose arrow was tapped.
     */
    interface OnOperationClickListener {
        fun onClicked(view: View, groupPosition: Int)
    }
}
