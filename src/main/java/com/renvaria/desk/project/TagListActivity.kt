/*
 * Lets the user pick which project labels are attached to a task, sending each toggle to the
 * server at once and returning the resulting selection to the caller. onCreate loads the label
 * list for the project id, marks the labels the caller passed in, and hands the list to a
 * TagAdapter. The activity keeps the full list in data, while the adapter may hold a copy filtered
 * by the search box. Each click sends an add or remove request; only on success does it flip the
 * label's isSelected and store the selection as the activity result.
 */
package com.renvaria.desk.project

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import co.rendara.base.activity.BaseToolbarActivity

import com.renvaria.R
import com.renvaria.adpter.TagAdapter
import com.renvaria.core.entity.ProjectTaskLabel
import com.renvaria.core.entity.TagListResponse
import com.renvaria.core.service.Service

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_tag_list.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.view.DecoupledCheckBox
import org.norridor.common.widget.RecyclerViewItemDecoration
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

import rx_activity_result2.RxActivityResult

class TagListActivity : BaseToolbarActivity() {

    companion object {
        private const val PROJECT_ID_KEY = "project_id"
        private const val LABEL_LIST_KEY = "label_list"
        private const val DATA_KEY = "data"
        private const val TASK_ID_KEY = "task_id"

        /**
         * Callers start the screen through this so the extras carry the keys read in onCreate and
         * by the adapter; an id that is missing is read back as 0.
         */
        fun initIntent(context: Context, projectId: Long?, taskId: Long?, projectTaskLabelList: ArrayList<ProjectTaskLabel>?) =
                Intent(context, TagListActivity::class.java)
                        .putExtra(PROJECT_ID_KEY, projectId)
                        .putExtra(LABEL_LIST_KEY, projectTaskLabelList)
                        .putExtra(TASK_ID_KEY, taskId)

        /**
         * The list under DATA_KEY is only put there by the toggle callbacks below, so this returns
         * null when no toggle succeeded.
         */
        fun getData(data: Intent?) = data?.getParcelableArrayListExtra<ProjectTaskLabel>(DATA_KEY)
    }

    /**
     * Holds the project's labels as loaded from the server; search filtering builds new lists from
     * it, so it stays unfiltered while the adapter's own data may not.
     */
    private var data: List<ProjectTaskLabel>? = null

    /**
     * Lazy so that intent is read only when the activity already has one; the first access is in
     * onCreate, when the adapter is attached to rvTag.
     */
    private val tagAdapter: TagAdapter by lazy {
        TagAdapter().apply {
            intent.getLongExtra(TASK_ID_KEY, 0).let { taskId ->
                setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
                    override fun onClicked(view: View, position: Int) {
                        // Inside this listener, data resolves to the adapter's current list, so
                        // position indexes the filtered list when a search is active; that list
                        // holds the same label objects, so changing isSelected also updates the
                        // full list.
                        view.findViewById<DecoupledCheckBox>(R.id.checkbox).let { checkBox ->
                            val label = data[position] as ProjectTaskLabel
                            // The checkbox state before the request decides the action: checked
                            // means remove the label, unchecked means add it. The state only
                            // changes in onSuccess, so a failed request leaves the label as it
                            // was.
                            label.id.let { projectLabelId ->
                                if (checkBox.isChecked) {
                                    Net.getService(Service::class.java).removeTaskLabel(taskId, projectLabelId)
                                            .compose(RxSchedulersHelper.network()).subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                                                override fun onSuccess(t: BaseNetworkRequest) {
                                                    label.isSelected = false
                                                    this@apply.notifyDataSetChanged()
                                                    // Setting the result again after every successful
                                                    // toggle means the caller gets the latest selection
                                                    // whenever the screen closes, with no separate save
                                                    // step.
                                                    setResult(Activity.RESULT_OK,
                                                            Intent().putExtra(DATA_KEY, getSelectedItems()))

                                                }
                                            })
                                } else {
                                    Net.getService(Service::class.java).addTaskLabel(taskId, projectLabelId)
                                            .compose(RxSchedulersHelper.network()).subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                                                override fun onSuccess(t: BaseNetworkRequest) {
                                                    label.isSelected = true
                                                    this@apply.notifyDataSetChanged()
                                                    setResult(Activity.RESULT_OK,
                                                            Intent().putExtra(DATA_KEY, getSelectedItems()))
                                                }
                                            })
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_list)

        initCenterTitle(getString(R.string.select_labels))
        setBorderEnable(false)

        // Used both to load this project's labels and to create new ones through AddTagActivity.
        val projectId = intent.getLongExtra(PROJECT_ID_KEY, 0)

        rvTag.layoutManager = LinearLayoutManager(this)
        rvTag.adapter = tagAdapter
        rvTag.addItemDecoration(RecyclerViewItemDecoration.Builder(this)
                .thickness(DensityHelper.dip2px(this, 0.5f).toInt())
                .color(resources.getColor(R.color.Color_LibBase_Gray))
                .lastLineVisible(true)
                .paddingStart(DensityHelper.dip2px(this, 14f).toInt())
                .paddingEnd(DensityHelper.dip2px(this, 14f).toInt()).create())

        btnAddTag.setOnClickListener {
            // RxActivityResult passes AddTagActivity's result to this lambda instead of
            // onActivityResult.
            RxActivityResult.on(this).startIntent(AddTagActivity.initIntent(this, projectId)).subscribe {
                if (it.resultCode() == Activity.RESULT_OK) {
                    val newTag = AddTagActivity.getTag(it.data())
                    tagAdapter.addData(newTag, 0)
                    // Unless a search has filtered it, the adapter shows the full list itself, so
                    // only a filtered copy needs the new tag put into the full list too.
                    newTag?.let { tag -> if (tagAdapter.data !== data) data = listOf(tag) + data.orEmpty() }
                }
            }
        }

        // 处理搜索框事件
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Filters the full list rather than the adapter's, so deleting characters widens
                // the results again. Matching is case-sensitive. An empty query keeps every label
                // with a name, and labels whose name is null are dropped by any query.
                tagAdapter.data = data?.filter { it.name?.contains(s) == true }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // Labels already on the task, passed in by the caller; only their ids are used below.
        val alreadySelectedList = intent.getParcelableArrayListExtra<ProjectTaskLabel>(LABEL_LIST_KEY)

        Net.getService(Service::class.java).getProjectLabelList(projectId).compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<TagListResponse>() {
                    override fun onSuccess(t: TagListResponse) {
                        data = t.data
                        // Matching is by id, so the passed-in objects need not be the same
                        // instances; for example, passed ids [3] against loaded ids [1, 3] mark
                        // only the label with id 3.
                        alreadySelectedList?.forEach { alreadySelected ->
                            data?.forEach {
                                if (alreadySelected?.id == it.id) {
                                    it.isSelected = true
                                }
                            }
                        }
                        // Assigned after marking, so the first display already shows the
                        // checkmarks.
                        tagAdapter.data = data
                    }
                })
    }
}
