/*
 * Lets the user pick members and structure nodes for a class and returns the picks to the caller
 * as an activity result. On start it shows a loading dialog, fetches the company's members for the
 * class id, merges the already selected members into that list, and has CommonInterface build a
 * CompanyStructure that fills ClassMemberAdapter in the main list. A horizontal
 * SelectMemberAdapter mirrors the picks: clicking an entry in the tree adds it to the strip, and
 * clicking a chip in the strip removes it and hands it back to the tree adapter. setConfirmCount
 * refreshes the confirm label after every such change, and back is first offered to the tree
 * adapter.
 */
package com.renvaria.module_attendance

import android.app.Activity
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
import android.widget.Toast
import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.kxt.showToast
import com.google.gson.Gson
import com.renvaria.core.entity.CompanyStructure
import com.renvaria.core.http.CommonInterface
import com.renvaria.core.http.OnCompanyStructureCallback
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.ClassMemberResponse
import com.renvaria.core.service.Service
import com.renvaria.module_attendance.adapter.ClassMemberAdapter
import com.renvaria.module_attendance.adapter.SelectMemberAdapter
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.widget.DividerItemDecoration
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class ClassMemberActivity : BaseToolbarActivity() {

    companion object {
        private const val CLASS_MEMBER_EXTRA = "class_member"

        private const val CLASS_ID_KEY = "class_id"

        /**
         * Builds the launch intent; a null classId reaches initView as -1, the default given to
         * getLongExtra, and a null list leaves the strip unseeded.
         */
        fun initIntent(context: Context, classId: Long?, list: ArrayList<CompanyStructure.Member>?): Intent {
            return Intent(context, ClassMemberActivity::class.java)
                    .putExtra(CLASS_ID_KEY, classId)
                    .putParcelableArrayListExtra(CLASS_MEMBER_EXTRA, list)
        }

        /**
         * The confirm handler stores its result under the same key, so this reads both the launch
         * list and the returned selection.
         */
        fun getIntent(intent: Intent): ArrayList<CompanyStructure.Member>?{
            return intent.getParcelableArrayListExtra(CLASS_MEMBER_EXTRA)
        }

    }

    /**
     * Stays null until the structure callback succeeds; every use goes through a safe call, so
     * chip clicks, select all and back before loading do nothing to the tree.
     */
    internal var adapter : ClassMemberAdapter?= null

    /**
     * The first access wires selectRecyclerView to this adapter, so it must come after
     * setContentView; the first accesses are in setConfirmCount, the structure callback, select
     * all or confirm.
     */
    internal val selectAdapter by lazy {
        SelectMemberAdapter().apply {
            setOnItemClickListener(object: BaseRecyclerViewAdapter.OnItemClickListener{
                override fun onClicked(view: View, position: Int) {
                    // getData and removeData here belong to the SelectMemberAdapter the listener
                    // is attached to, not to the tree adapter.
                    val data = getData()[position]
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
                        else -> {
                        }
                    }

                    // The chip is removed for every clicked view id, including the else branch,
                    // and only after the tree adapter has received the entry read above.
                    removeData(position)
                    setConfirmCount()
                }
            })
            // Set here so the strip scrolls horizontally, with a 10dp divider between chips.
            findViewById<RecyclerView>(R.id.selectRecyclerView).layoutManager = LinearLayoutManager(this@ClassMemberActivity, LinearLayoutManager.HORIZONTAL, false)
            val dividerItemDecoration = DividerItemDecoration(this@ClassMemberActivity, LinearLayoutManager.HORIZONTAL)
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this@ClassMemberActivity, R.drawable.divider_horizontal_10dp))
            findViewById<RecyclerView>(R.id.selectRecyclerView)
                    .addItemDecoration(dividerItemDecoration)
            // this is the SelectMemberAdapter itself, not the activity.
            findViewById<RecyclerView>(R.id.selectRecyclerView)
                    .adapter = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content view must exist before initView, which looks up views and attaches
        // listeners.
        setContentView(R.layout.activity_class_member)

        initCenterTitle(getString(R.string.class_member))
        setBorderEnable(false)

        initView()
    }

    private fun initView() {
        // Every exit path below dismisses this dialog: the empty case, structure success and
        // failure, and network failure.
        showLoadingDialog(getString(R.string.loading))

        // Null when the caller passed no list; then the strip starts empty.
        val selectedMembers = intent.getParcelableArrayListExtra<CompanyStructure.Member>(CLASS_MEMBER_EXTRA)

        val classId = intent.getLongExtra(CLASS_ID_KEY, -1)

        // Company id falls back to 0 when BaseParameters has none.
        Net.getService(Service::class.java)
                .getMembers(BaseParameters.getCompanyId() ?: 0L, classId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<ClassMemberResponse>() {
                    override fun onSuccess(t: ClassMemberResponse) {
                        val companyMemberInfos = t.data?.companyMemberInfos
                        val selectedMemberInfo = t.data?.selectedMemberInfo
                        // Stops only when both lists are non-null and empty; if either is null,
                        // loading goes on and a null company list is passed to CommonInterface.
                        if (companyMemberInfos != null &&
                                companyMemberInfos.isEmpty() &&
                                selectedMemberInfo != null &&
                                selectedMemberInfo.isEmpty()) {
                            Toast.makeText(this@ClassMemberActivity, getString(R.string.no_member_to_select), Toast.LENGTH_SHORT)
                                    .show()

                            dismissLoadingDialog()

                            return
                        }

                        // Selected members are appended as CompanyMemberInfo, so the structure is
                        // built from both groups, e.g. 3 company and 2 selected give 5 entries; if
                        // the company list is null these adds are skipped.
                        selectedMemberInfo?.forEach {
                            companyMemberInfos?.add(ClassMemberResponse.CompanyMemberInfo(it))
                        }

                        CommonInterface.getClassStructure(companyMemberInfos, selectedMembers, object : OnCompanyStructureCallback {
                            override fun onSuccess(companyStructure: CompanyStructure) {

                                Log.d("classMemberAdapter", Gson().toJson(companyStructure.data))

                                adapter = ClassMemberAdapter(companyStructure.data, findViewById(R.id.recyclerView))

                                // Seeds the strip with the members passed in, so the confirm label
                                // shows their count at once, e.g. "(2)".
                                if (selectedMembers != null && !selectedMembers.isEmpty()) {

                                    selectAdapter.data = selectedMembers as ArrayList<*>

                                }

                                // Gives the tree adapter the strip so it can work with the picked
                                // entries.
                                adapter?.setSelectAdapter(selectAdapter)
                                // Both overloads, for a structure node and for a member, add the
                                // entry to the strip and refresh the count.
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
                                findViewById<RecyclerView>(R.id.recyclerView)
                                        .adapter = adapter

                                findViewById<RecyclerView>(R.id.recyclerView)
                                        .layoutManager = LinearLayoutManager(this@ClassMemberActivity)

                                dismissLoadingDialog()

                                // Runs last so the count reflects the seeded selection.
                                setConfirmCount()
                            }

                            // A structure failure closes the screen without a toast, unlike the
                            // network failure below, which shows the message.
                            override fun onFailure(code: Int, message: String) {
                                dismissLoadingDialog()
                                finish()
                            }
                        })
                    }

                    override fun onFailure(code: Int, message: String) {
                        message.showToast()
                        dismissLoadingDialog()
                        finish()
                    }
                })

        // Returns RESULT_OK with the strip's entries under CLASS_MEMBER_EXTRA; callers read them
        // with getIntent.
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener { _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra(CLASS_MEMBER_EXTRA, selectAdapter.getData() as ArrayList<CompanyStructure.Member>))
            finish()
        }

    }

    /**
     * Adds a text button to the toolbar in the accent color that selects every top-level entry of
     * the tree.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        ToolbarHelper.builderTextBtn(menuInflater,
                menu,
                getString(R.string.select_all),
                resources.getColor(R.color.Color_LibBase_Accent)) {
            // Members are marked checked directly, and structure nodes through
            // setStructureChecked; both are added to the strip with false as the second argument.
            adapter?.let {
                it.getData()?.forEach {
                    if (it is CompanyStructure.Member) {
                        it.isChecked = true
                        selectAdapter.addItem(it, false)
                    } else if (it is CompanyStructure.Data) {
                        adapter?.setStructureChecked(it, true)
                        selectAdapter.addItem(it, false)
                    }
                }
            }

            // One full redraw after the loop shows all the new check marks.
            adapter?.notifyDataSetChanged()

            setConfirmCount()
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * With 3 entries the label reads the confirm2 string followed by "(3)"; with none it gets no
     * suffix and the hint turns INVISIBLE, keeping its space.
     */
    internal fun setConfirmCount() {
        val count = if (selectAdapter.data.size == 0) "" else "(${selectAdapter.data.size})"

        findViewById<TextView>(R.id.tvConfirm).text = getString(R.string.confirm2) + count

        findViewById<TextView>(R.id.tvBottomHint).visibility = if (selectAdapter.data.size > 0) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Back goes to the tree adapter first and leaves the screen only when back() returns false or
     * no adapter exists yet.
     */
    override fun onBackPressed() {
        if (adapter != null && !adapter!!.back()) {
            super.onBackPressed()
        } else if (adapter == null) {
            super.onBackPressed()
        }
    }
}
