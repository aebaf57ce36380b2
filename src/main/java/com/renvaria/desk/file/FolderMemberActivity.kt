/*
 * Shows a folder's members, taken from the launching intent, and lets the user change each
 * member's permission level, then sends only the changed levels to the server. The current user's
 * own level is found by matching BaseParameters.userId; it decides which levels the picker offers
 * and whether the save button is shown. onCreate fills the adapter and records each member's
 * starting level by id. The save handler compares the edited list against that record, requires
 * exactly one admin, and on success returns the user's new level, which callers read with
 * getSelfPower.
 */
package com.renvaria.desk.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.View
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.R
import com.renvaria.adpter.FolderMemberAdapter
import com.renvaria.core.entity.RootFolderInfo
import com.renvaria.core.http.FileInterface
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.model.FolderMembersPowerModel
import com.renvaria.core.parameters.BaseParameters
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.net.base.BaseNetworkRequest

class FolderMemberActivity : BaseToolbarActivity() {
    private val memberList by lazy {
        getMemberListData(intent)
    }

    /**
     * Null when the list is missing or the user is not in it; the adapter then treats the user as
     * read-only (2), but the save button stays visible.
     */
    private val selfPower by lazy { memberList?.firstOrNull { it?.id == BaseParameters.userId }?.powerType }

    private val folderId by lazy {
        intent.getLongExtra(FOLDER_ID_KEY, -1)
    }

    /**
     * Built on first read, and the getter looks up the RecyclerView, so the first read must come
     * after setContentView, as it does in onCreate.
     */
    private var adapter: FolderMemberAdapter? = null
        get() {
            if (field == null) {
                field = FolderMemberAdapter(selfPower = selfPower ?: 2)
                this.findViewById<RecyclerView>(R.id.recyclerView).apply {
                    adapter = field
                }
                field?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
                    override fun onClicked(view: View, i: Int) {
                        // Passes the editor's own level, not the clicked member's, so the offered
                        // options depend on who is editing.
                        showPowerSelectDialog(selfPower, i)
                    }
                })
            }
            return field
        }

    // Power levels: 0 = admin, 1 = edit, 2 = read
    private fun showPowerSelectDialog(integer: Int?, position: Int) {
        val hintAdmin = this.getString(R.string.permissions_admin_hint)
        val hintEdit = this.getString(R.string.permissions_edit_hint)
        val hintRead = this.getString(R.string.permissions_read_hint)
        // Admin (0) gets all three options, edit (1) gets edit and read, and read or null gets an
        // empty list.
        val datas = when (integer) {
            0 -> listOf(hintAdmin, hintEdit, hintRead)
            1 -> listOf(hintEdit, hintRead)
            else -> listOf()
        }
        BottomDialogHelper.showTextSelectSquareDialog(this, data = datas, itemGravity = 17, title = getString(R.string.permissions_setting)) { data ->
            val text = datas[data]
            // Maps the chosen label back to a level by text; any label outside the three gives -1.
            val level = when (text) {
                hintAdmin -> 0
                hintEdit -> 1
                hintRead -> 2
                else -> -1
            }
            // Assumes the adapter position matches the index in memberList, then redraws only that
            // row.
            memberList?.get(position)?.powerType = level
            adapter?.notifyItemChanged(position)
        }
    }

    private lateinit var originalPermissions: Map<Long?, Int?>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folder_member)
        initCenterTitle(getString(R.string.see_member))
        setBorderEnable(false)
        this.adapter?.setData(memberList)
        // Stores plain values rather than member objects, because powerType is later changed in
        // place; without this copy every edit would also change the baseline. With duplicate ids,
        // the last entry wins.
        this.originalPermissions = memberList?.map { Pair(it?.id, it?.powerType) }?.toMap() ?: mapOf()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        ToolbarHelper.builderBlueBgBtn(this.menuInflater, menu, getString(R.string.save)) {
            val adapterData = this.adapter?.data
            if (adapterData != null) {
                var count = 0
                var power: Int? = null
                val userList = ArrayList<RootFolderInfo.FolderMember?>()
                // One pass counts admins, picks up the user's own edited level and collects
                // members whose level differs from the baseline; e.g. A(0), B(2) with B changed to
                // 0 gives count 2 and is rejected.
                for (member in adapterData) {
                    if (member?.powerType == 0) {
                        count++
                    }
                    if (member?.id == BaseParameters.userId) {
                        power = member?.powerType
                    }
                    if (originalPermissions[member?.id] != member?.powerType) {
                        userList.add(member)
                    }
                }
                if (count > 1) {
                    val hintDialog = getString(R.string.administrators_can_only_have_one)
                    NotificationHelper.showHintDialog(this, hintDialog) {}
                    return@builderBlueBgBtn
                }
                if (count == 0) {
                    val hintDialog = getString(R.string.you_need_to_specify_an_administrator)
                    NotificationHelper.showHintDialog(this, hintDialog) {}
                    return@builderBlueBgBtn
                }
                updateUserPower(userList, power)
            }
        }.apply { visibility = if (selfPower != 2) View.VISIBLE else View.GONE }
        return super.onCreateOptionsMenu(menu)
    }

    private fun updateUserPower(list: List<RootFolderInfo.FolderMember?>, selfPower: Int?) {
        val userPowers = list.map { member ->
            FolderMembersPowerModel.UserPower(member?.id, member?.powerType.toString())
        }
        // The level is sent in its string form, and only the changed members are sent.
        FileInterface.updateUserPower(this.folderId, userPowers, object : IOnRequestCallback<BaseNetworkRequest> {
            override fun onSuccess(t: BaseNetworkRequest) {
                // Hands the caller the user's edited level; getSelfPower returns -1 when this
                // extra is absent.
                this@FolderMemberActivity.setResult(Activity.RESULT_OK, Intent().putExtra(SELF_POWER_KEY, selfPower))
                this@FolderMemberActivity.finish()
            }

        })
    }

    companion object {
        private const val FOLDER_ID_KEY = "folder_id"
        private const val MEMBER_LIST_KEY = "member_list"
        private const val SELF_POWER_KEY = "self_power"
        fun initIntent(context: Context, folderId: Long?, memberList: ArrayList<RootFolderInfo.FolderMember?>?): Intent {
            // The folder id and member list are read back lazily through FOLDER_ID_KEY and
            // getMemberListData.
            return Intent(context, FolderMemberActivity::class.java).putExtra(FOLDER_ID_KEY, folderId).putParcelableArrayListExtra(MEMBER_LIST_KEY, memberList)
        }

        fun getMemberListData(data: Intent?): ArrayList<RootFolderInfo.FolderMember?>? {
            return data?.getParcelableArrayListExtra(MEMBER_LIST_KEY)
        }

        fun getSelfPower(data: Intent?): Int? {
            return data?.getIntExtra(SELF_POWER_KEY, -1)
        }
    }
}
