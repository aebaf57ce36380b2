/*
 * A screen for naming a new root folder, choosing its members with per-member permissions and
 * submitting it. The FileArgumentModel extra set by initIntent supplies the keyId and type for the
 * request. The add-member button opens UserMultipleChoiceActivity with the current members
 * preselected, and the result replaces the adapter's list. Tapping a member opens a dialog that
 * sets its powerType. The toolbar Complete button is enabled only while the name is non-blank, and
 * it sends everything through FileInterface.createRootFolder.
 */
package com.renvaria.desk.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.Menu
import android.view.View
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.R
import com.renvaria.activity.UserMultipleChoiceActivity
import com.renvaria.adpter.FolderMemberAdapter
import com.renvaria.core.entity.CompanyStructure
import com.renvaria.core.entity.RootFolderInfo
import com.renvaria.core.http.FileInterface
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.model.FileArgumentModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.helper.AvatarHelper
import kotlinx.android.synthetic.main.activity_create_root_folder.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.kxt.loadUrl
import org.norridor.net.base.BaseNetworkRequest
import rx_activity_result2.RxActivityResult

class CreateRootFolderActivity : BaseToolbarActivity() {

    companion object {
        private const val ARGUMENT_EXTRA = "argument"

        /**
         * Build the intent only through this method, because onCreate's member picker and
         * onCreateOptionsMenu read the argument extra without a null check.
         */
        fun initIntent(context: Context, argType: FileArgumentModel) = Intent(context, CreateRootFolderActivity::class.java).putExtra(ARGUMENT_EXTRA, argType)
    }

    private var menuBtnComplete: View? = null
    private var adapter: FolderMemberAdapter? = null

    /**
     * Creates the adapter and attaches it to recyclerView on the first call. Every access goes
     * through this method, so the item click listener is installed exactly once.
     */
    private fun getAdapter(): FolderMemberAdapter? {
        if (adapter == null) {
            adapter = FolderMemberAdapter(0)
            recyclerView.adapter = adapter
            adapter?.onItemClickListener = object : BaseRecyclerViewAdapter.OnItemClickListener {
                override fun onClicked(view: View, position: Int) {
                    BottomDialogHelper.showTextSelectSquareDialog(this@CreateRootFolderActivity, listOf(getString(R.string.permissions_edit_hint), getString(R.string.permissions_read_hint)), Gravity.CENTER, getString(R.string.permissions_setting)) {
                        // Maps the dialog choice to powerType: option 0 (edit hint) gives 1,
                        // option 1 (read hint) gives 2, and any other index gives -1.
                        val power = when (it) {
                            0 -> 1
                            1 -> 2
                            else -> -1
                        }
                        getAdapter()?.data?.get(position)?.powerType = power
                        getAdapter()?.notifyItemChanged(position)
                    }
                }
            }
        }
        return adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_root_folder)
        initCenterTitle(getString(R.string.new_folder))
        setBorderEnable(false)
        etFolderName.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                menuBtnComplete?.isEnabled = isSubmit()
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        tvAddMember.setOnClickListener {
            // Converts the current members to CompanyStructure.Member and carries each powerType
            // in folderPermissions, so the picker can preselect them and return their permissions.
            val list = getAdapter()?.data?.map { if (it != null) CompanyStructure.Member(it.id, null, null, it.name, null, it.avatar, null, folderPermissions = it.powerType) else null } as ArrayList<CompanyStructure.Member>
            val argument = intent.getParcelableExtra<FileArgumentModel>(ARGUMENT_EXTRA)
            addDisposable(RxActivityResult.on(this@CreateRootFolderActivity)
                    .startIntent(UserMultipleChoiceActivity.initIntent(this@CreateRootFolderActivity, title = BaseParameters.companyName
                            ?: "", selectMember = list, filterUserIds = longArrayOf(BaseParameters.userId
                            ?: -1), projectId = if (argument.type == 2.toString()) argument.keyId else null))
                    .subscribe {
                        if (it.resultCode() == Activity.RESULT_OK) {
                            val data = it.data()
                            val member = UserMultipleChoiceActivity.getIntent(data)
                            // The picked list replaces the whole member list. A member returned
                            // without folderPermissions defaults to 1, the edit permission.
                            getAdapter()?.setData(member?.map { RootFolderInfo.FolderMember(it?.userId, it?.userName, it?.avatar, it?.folderPermissions
                                    ?: 1) })
                            menuBtnComplete?.isEnabled = isSubmit()
                        }
                    })
        }
        ivAvatar.loadUrl(BaseParameters.userAvatar, placeholderRes = AvatarHelper.getAvatarImageRes(BaseParameters.userName))
        tvUserName.text = BaseParameters.userName
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val argument = intent.getParcelableExtra<FileArgumentModel>(ARGUMENT_EXTRA)
        // Sends the argument's keyId and type, the current name text and the adapter's member list
        // with each member's chosen powerType.
        menuBtnComplete = ToolbarHelper.builderBlueBgBtn(menuInflater, menu, getString(R.string.complete)) {
            val keyId = argument.keyId
            val type = argument.type
            val folderName = etFolderName.text.toString()
            FileInterface.createRootFolder(keyId, type, folderName, getAdapter()?.data, object : IOnRequestCallback<BaseNetworkRequest> {
                override fun onSuccess(t: BaseNetworkRequest) {
                    // Only onSuccess is overridden here. On success the caller receives RESULT_OK
                    // and the screen closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
        menuBtnComplete?.isEnabled = isSubmit()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * True when the name has at least one non-whitespace character. For example, "  " gives false
     * and " a" gives true.
     */
    private fun isSubmit() = !etFolderName.text.isNullOrBlank()
}
