/*
 * Lets the user pick several members from a company or project structure tree and hands the chosen
 * list back to the caller. A caller builds the launch intent with initIntent and reads the result
 * with getIntent. initView loads the project structure when a project id was passed and the whole
 * company structure otherwise. initData then marks members chosen earlier and links the tree
 * adapter to a horizontal strip of selected entries. Clicks in the tree add to the strip, clicks
 * in the strip remove from it and update the tree, and each change refreshes the confirm label.
 */
package com.renvaria.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.TextView

import co.rendara.base.activity.BaseToolbarActivity

import com.google.gson.Gson
import com.renvaria.R
import com.renvaria.core.entity.CompanyStructure
import com.renvaria.core.http.CommonInterface
import com.renvaria.core.http.OnCompanyStructureCallback
import com.renvaria.module_attendance.adapter.ClassMemberAdapter
import com.renvaria.module_attendance.adapter.SelectMemberAdapter

import java.util.ArrayList

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.widget.DividerItemDecoration

class UserMultipleChoiceActivity : BaseToolbarActivity() {

    /**
     * These keys must stay equal to the literal strings in the companion object, which cannot
     * reach these instance properties; renaming only one side silently loses the extra.
     */
    private val TITLE_EXTRA = "title"
    private val SELECT_MEMBER_EXTRA = "select_member"
    private val FILTER_USERIDS_EXTRA = "filter_UserIds"
    private val PROJECT_ID_EXTRA = "project_id"

    /**
     * Stays null until a structure has loaded, so the safe calls in the menu and back handlers do
     * nothing before then.
     */
    var adapter: ClassMemberAdapter? = null


    companion object {
        /**
         * Leaving projectId null makes initView load the company structure, because getLongExtra
         * then falls back to -1.
         */
        fun initIntent(context: Context, title: String, selectMember: ArrayList<CompanyStructure.Member>?, filterUserIds: LongArray? = null, projectId: Long? = null): Intent {
            return Intent(context, UserMultipleChoiceActivity::class.java)
                    .putExtra("title", title)
                    .putParcelableArrayListExtra("select_member", selectMember)
                    .putExtra("filter_UserIds", filterUserIds)
                    .putExtra("project_id", projectId)
        }

        /**
         * Reads the same key the confirm button writes, so it suits the intent delivered to the
         * caller's result callback.
         */
        fun getIntent(intent: Intent): ArrayList<CompanyStructure.Member>? {
            return intent.getParcelableArrayListExtra("select_member")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_multipe_choice)
        initCenterTitle(intent.getStringExtra(TITLE_EXTRA))
        setBorderEnable(false)
        initView()
    }

    private fun initView() {
        // The dialog stays up until initData or an onFailure branch dismisses it.
        showLoadingDialog(getString(R.string.loading))
        val selectMembers = intent.getParcelableArrayListExtra<CompanyStructure.Member>(SELECT_MEMBER_EXTRA)
        val filterUserIds = intent.getLongArrayExtra(FILTER_USERIDS_EXTRA)
        // -1 means no project was given.
        val projectId = intent.getLongExtra(PROJECT_ID_EXTRA, -1L)
        if (projectId != -1L) {
            CommonInterface.getProjectStructure(projectId, object : OnCompanyStructureCallback {
                override fun onSuccess(companyStructure: CompanyStructure) {
                    Log.d("classMemberAdapter", Gson().toJson(companyStructure.data))
                    initData(companyStructure, selectMembers, filterUserIds)
                }

                // On failure the dialog is closed and the screen closes without a result, so the
                // caller keeps its own selection (the network observer has shown the message).
                override fun onFailure(code: Int, message: String) {
                    dismissLoadingDialog()
                    finish()
                }
            }, filterUserIds)
        } else {
            CommonInterface.getCompanyStructure(object : OnCompanyStructureCallback {
                override fun onSuccess(companyStructure: CompanyStructure) {
                    Log.d("classMemberAdapter", Gson().toJson(companyStructure.data))
                    initData(companyStructure, selectMembers, filterUserIds)
                }

                override fun onFailure(code: Int, message: String) {
                    dismissLoadingDialog()
                    finish()
                }
            }, filterUserIds)
        }
        // The listener is set before the structure arrives, so a tap during loading returns the
        // strip's current contents, which stay empty until initData fills them.
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra(SELECT_MEMBER_EXTRA, selectAdapter.data as ArrayList<CompanyStructure.Member>))
            finish()
        }
    }

    private fun initData(companyStructure: CompanyStructure, selectMembers: ArrayList<CompanyStructure.Member>?, filterUserIds: LongArray?) {
        // Mark members that were already selected and carry over their folder permissions
        companyStructure.data?.let {
            it.members?.forEach { member ->
                val tmpMember = selectMembers?.firstOrNull { it?.userId == member?.userId }
                member?.isChecked = tmpMember != null
                member?.folderPermissions = tmpMember?.folderPermissions
            }
        }

        adapter = ClassMemberAdapter(companyStructure.data, findViewById(R.id.recyclerView))
        // Preselected members whose ids appear in filterUserIds stay out of the strip. With
        // selected ids 1, 2 and 3 and filter [2], the strip shows 1 and 3; a null userId is
        // compared as -1.
        if (!selectMembers.isNullOrEmpty()) selectAdapter.data = selectMembers.filter { filterUserIds == null || !filterUserIds.contains((it?.userId ?: -1L)) } as ArrayList<Any>
        adapter?.setSelectAdapter(selectAdapter)
        adapter?.setOnCompanyStructureItemClickListener(object : ClassMemberAdapter.OnCompanyStructureItemClickListener {
            override fun onClicked(view: View, companyStructure: CompanyStructure.Data) {
                selectAdapter.addItem(companyStructure)
                setConfirmCount()
            }

            override fun onClicked(view: View, companyStructure: CompanyStructure.Member) {
                selectAdapter.addItem(companyStructure)
                setConfirmCount()
            }

        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        dismissLoadingDialog()

        // Shows the count for any preselected entries right after loading.
        setConfirmCount()
    }

    /**
     * Creating the adapter also sets up selectRecyclerView, so its first use must come after
     * setContentView. Its first uses are in initData and the confirm click.
     */
    private val selectAdapter: SelectMemberAdapter by lazy {
        SelectMemberAdapter().apply {
            onItemClickListener = object : BaseRecyclerViewAdapter.OnItemClickListener {
                override fun onClicked(view: View, position: Int) {
                    val data = this@apply.data[position]
                    when (view.id) {
                        R.id.tvSelectStructure -> {
                            if (data is CompanyStructure.Data) {
                                adapter?.setStructureData(data)
                            }
                        }

                        R.id.ivMemberAvatar -> {
                            if (data is CompanyStructure.Member) {
                                adapter?.setStructureMember(data)
                            }
                        }
                    }
                    // The entry leaves the strip whichever view was tapped. The tree is only
                    // updated when the tapped view and the entry type match.
                    this@apply.removeData(position)
                    setConfirmCount()
                }
            }
            findViewById<RecyclerView>(R.id.selectRecyclerView).layoutManager = LinearLayoutManager(this@UserMultipleChoiceActivity, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.selectRecyclerView).addItemDecoration(DividerItemDecoration(this@UserMultipleChoiceActivity, 0).apply {
                setDrawable(ContextCompat.getDrawable(this@UserMultipleChoiceActivity, R.drawable.divider_horizontal_10dp))
            })
            findViewById<RecyclerView>(R.id.selectRecyclerView).adapter = this
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        ToolbarHelper.builderTextBtn(menuInflater, menu, getString(R.string.select_all)
                , ContextCompat.getColor(this, R.color.Color_LibBase_Accent)) {
            // Checks every entry in the list the tree adapter currently holds, then redraws it
            // once after the loop instead of per item.
            adapter?.data?.let {
                it.forEach {
                    if (it is CompanyStructure.Member) {
                        it.isChecked = true
                        selectAdapter.addItem(it, false)
                    } else if (it is CompanyStructure.Data) {
                        adapter?.setStructureChecked(it, true)
                        selectAdapter.addItem(it, false)
                    }
                }
            }
            adapter?.notifyDataSetChanged()
            setConfirmCount()
        }
        return super.onCreateOptionsMenu(menu)
    }

    fun setConfirmCount() {
        // With three entries the label becomes the confirm2 text followed by "(3)". An empty strip
        // drops the suffix, and INVISIBLE hides the hint while keeping its layout space.
        val count = if (selectAdapter.data.size == 0) "" else "(${selectAdapter.data.size})"
        findViewById<TextView>(R.id.tvConfirm).text = "${getString(R.string.confirm2)}$count"
        findViewById<TextView>(R.id.tvBottomHint).visibility = if (selectAdapter.data.size > 0) View.VISIBLE else View.INVISIBLE
    }

    override fun onBackPressed() {
        // When back() returns true the tree consumes the press. Otherwise, and before any
        // structure has loaded, the activity handles back as usual.
        adapter?.let { if (!(it.back())) super.onBackPressed() } ?: super.onBackPressed()
    }
}
