/*
 * Shows a folder's settings screen and lets the user rename the folder, edit its members, change
 * member powers, leave it or delete it, depending on their power level. onCreate wires the click
 * listeners and then asks the presenter for the folder info; the presenter answers through the
 * View callbacks, and onGetFolderInfoSuccess fills the screen. Rename, member selection and member
 * powers each open another activity through RxActivityResult and act only on RESULT_OK. Each
 * change is passed back to the caller with one of the custom result codes in the companion object,
 * and exit and delete also finish the screen.
 */
package com.renvaria.desk.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.R
import com.renvaria.activity.UserMultipleChoiceActivity
import com.renvaria.adpter.MemberEllipsisAdapter
import com.renvaria.core.entity.RootFolderInfo
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.helper.AvatarHelper
import kotlinx.android.synthetic.main.activity_folder_settings.*
import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.kxt.loadUrl
import rx_activity_result2.RxActivityResult

class FolderSettingsActivity : BaseToolbarActivity(), FolderSettingsContract.View {

    /**
     * Result codes are custom values rather than RESULT_OK, so the caller can tell a rename
     * (1001), a power change (1002), an exit (1000) and a delete (1003) apart.
     */
    companion object {
        const val FOLDER_NAME_CHANGE_RESULT = 1001
        const val POWER_CHANGE_RESULT = 1002
        const val EXIT_FOLDER_RESULT = 1000
        const val DEL_FOLDER_RESULT = 1003

        private const val FOLDER_ID_KEY = "folder_id"
        private const val PROJECT_ID_KEY = "project_id"
        private const val TYPE_KEY = "type_id"

        fun initIntent(context: Context, type: String?, folderId: Long?, projectId: Long? = null): Intent {
            return Intent(context, FolderSettingsActivity::class.java)
                    .putExtra(FOLDER_ID_KEY, folderId)
                    .putExtra(PROJECT_ID_KEY, projectId)
                    .putExtra(TYPE_KEY, type)
        }
    }

    /**
     * The getter builds a new adapter on every read and attaches it to ellipsisLayout, so each
     * `memberAdapter?.data = ...` swaps in a fresh adapter that holds only that list; the safe
     * call never sees null.
     */
    private var memberAdapter: MemberEllipsisAdapter? = null
        get() {
            field = MemberEllipsisAdapter()
            ellipsisLayout.adapter = field
            return field
        }

    /**
     * Built on first use, which is the getFolderInfo call in onCreate; a missing folder id stays
     * -1L, while a missing project id (-1L) becomes null.
     */
    private val presenter: FolderSettingsPresenter by lazy {
        with(intent) {
            val folderId = getLongExtra(FOLDER_ID_KEY, -1L)
            val projectId = getLongExtra(PROJECT_ID_KEY, -1L)
            FolderSettingsPresenter(this@FolderSettingsActivity,
                    getStringExtra(TYPE_KEY), folderId, if (projectId == -1L) null else projectId
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folder_settings)
        initCenterTitle(getString(R.string.folder_settings))
        setBorderEnable(false)


        setupListener()
        presenter.getFolderInfo()
    }

    override fun onGetFolderInfoSuccess(folderInfo: RootFolderInfo.Data?) {
        setupData(folderInfo)
    }

    private fun setupData(folderInfo: RootFolderInfo.Data?) {
        tvFolderName.text = folderInfo?.fileFolderName

        val ivAvatar = this.ivAvatar
        ivAvatar.loadUrl(folderInfo?.adminAvatar, AvatarHelper.getAvatarImageRes(folderInfo?.adminName))

        tvUserName.text = folderInfo?.adminName

        memberAdapter?.data = folderInfo?.powerUserInfoList
        ellipsisLayout.refreshLayout()

        // A lower number means more power, and a null power counts as 2 (none); for example, 1
        // gives hasPower true and 2 gives false.
        val hasPower = (presenter.selfPower() ?: 2) < 2

        // setCompoundDrawables draws using the drawable's bounds, so they are set to its intrinsic
        // size first, or the arrow would not show.
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_next)
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        tvFolderName.setCompoundDrawables(null, null, if (hasPower) drawable else null, null)
        tvFolderName.isEnabled = hasPower

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        tvEditMember.visibility = if (hasPower) View.VISIBLE else View.INVISIBLE
        tvEditMember.isEnabled = hasPower

        // Only power 0 shows the delete button, which is stricter than the editing rule above.
        btnDelFolder.visibility = if (presenter.selfPower() == 0) View.VISIBLE else View.GONE
    }

    private fun setupListener() {
        //修改文件夹名称
        tvFolderName.setOnClickListener {
            val folderInfo = presenter.getCacheFolderInfo()
            // The stored type extra is parsed as an Int for FolderNameActivity.
            val typeId = intent.getStringExtra(TYPE_KEY)
            RxActivityResult.on(this)
                    .startIntent(FolderNameActivity.initIntent(this, typeId.toInt(), folderInfo?.fileFolderId
                            , folderInfo?.fileFolderName, folderInfo?.fileFolderId))
                    .subscribe { result ->
                        if (result.resultCode() == Activity.RESULT_OK) {
                            val name = FolderNameActivity.getData(result.data())
                            // On success the presenter's cached name and the label are both
                            // updated, and the child's data is forwarded to this screen's caller.
                            presenter.setFolderName(name)
                            tvFolderName.text = name
                            setResult(FOLDER_NAME_CHANGE_RESULT, result.data())
                        }
                    }

        }
        //修改成员
        tvEditMember.setOnClickListener {
            val folderInfo = presenter.getCacheFolderInfo()
            val adminId = folderInfo?.adminId
            val userId = BaseParameters.userId
            // The admin and the current user cannot be toggled in the picker; when they are the
            // same person only one id is disabled, and a null id becomes -1.
            val disableIds =
                    if (adminId == userId) {
                        longArrayOf(adminId ?: -1L)
                    } else {
                        longArrayOf(adminId ?: -1, userId ?: -1)
                    }
            val disposable = RxActivityResult.on(this)
                    .startIntent(UserMultipleChoiceActivity.initIntent(
                            this,
                            BaseParameters.getCompanyName() ?: "",
                            presenter.getMemberList(),
                            disableIds, presenter.getProjectId()
                    ))
                    .subscribe { result ->
                        if (result.resultCode() == RESULT_OK) {
                            val data = result.data()
                            val members = UserMultipleChoiceActivity.getIntent(data)
                            presenter.updateMemberList(members)
                        }
                    }
            // Registers the subscription with the base activity so it is disposed along with it.
            addDisposable(disposable)
        }

        //修改成员权限
        ellipsisLayout.setOnClickListener {
            setupMemberPower()
        }
        // Returns false only when the member at that index in the cached list has powerType 0; a
        // null member or a null power returns true.
        ellipsisLayout.filterAction = {
            val folderInfo = presenter.getCacheFolderInfo()
            val member = folderInfo?.powerUserInfoList?.get(it)
            member?.powerType == null || member.powerType != 0
        }

        //退出文件夹
        btnExitFolder.setOnClickListener {
            // An admin (power 0) cannot leave directly; the dialog sends them to the member-power
            // screen to choose a new admin.
            if (presenter.selfPower() == 0) {
                BottomDialogHelper.showBottomDialog(this, getString(R.string.the_administrator_exits_the_folder_you_need_to_set_a_new_administrator_for_the_folder)
                        , getString(R.string.to_setup), ContextCompat.getColor(this, R.color.Color_LibBase_Accent)) {
                    setupMemberPower()
                }
            } else {
                BottomDialogHelper.showBottomDialog(this, getString(R.string.you_will_not_be_able_to_view_files_in_this_folder_after_exiting)
                        , getString(R.string.confirm_exit_folder), ContextCompat.getColor(this, R.color.Color_LibBase_Red)) {
                    presenter.exitFileFolder()
                }
            }
        }
        btnDelFolder.setOnClickListener {
            BottomDialogHelper.showBottomDialog(this, getString(R.string.all_files_in_the_folder_will_be_deleted_at_the_same_time_this_operation_cannot_be_recovered)
                    , getString(R.string.confirm_del), ContextCompat.getColor(this, R.color.Color_LibBase_Red)) {
                presenter.deleteFolder()
            }
        }
    }

    /**
     * Refreshes the member strip with the list the presenter returns after updateMemberList.
     */
    override fun onUpdateMemberListSuccess(memberList: List<RootFolderInfo.FolderMember?>?) {
        memberAdapter?.data = memberList
        ellipsisLayout.refreshLayout()
    }

    /**
     * Sets the result before finish so the caller receives EXIT_FOLDER_RESULT.
     */
    override fun onExitFileFolderSuccess() {
        setResult(EXIT_FOLDER_RESULT)
        finish()
    }

    override fun onDeleteSuccess() {
        setResult(DEL_FOLDER_RESULT)
        finish()
    }

    private fun setupMemberPower() {
        // Passes the cached member list, which must actually be an ArrayList for the cast to
        // succeed.
        val disposable = RxActivityResult.on(this)
                .startIntent(FolderMemberActivity.initIntent(this, intent.getLongExtra(FOLDER_ID_KEY, -1L),
                        presenter.getCacheFolderInfo()?.powerUserInfoList as ArrayList<RootFolderInfo.FolderMember?>?
                ))
                .subscribe {
                    if (it.resultCode() == Activity.RESULT_OK) {
                        // Reloads the folder info, which comes back through onGetFolderInfoSuccess
                        // and refreshes the power-dependent controls, then reports
                        // POWER_CHANGE_RESULT with the child's data.
                        presenter.getFolderInfo()
                        setResult(POWER_CHANGE_RESULT, it.data())
                    }
                }
        addDisposable(disposable)
    }

}
