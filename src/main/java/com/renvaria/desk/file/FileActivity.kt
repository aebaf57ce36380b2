/*
 * Shows a company, project, personal or task file area in one list and acts as the view that the
 * chosen presenter reports back to. onCreate picks the presenter from the type extra and asks it
 * for folders. Its callbacks fill the adapter, switch the header between tabs and a path bar, and
 * set menu and row flags. Opening a folder adds a RadioButton label to rgLabel. Checking a label
 * asks the presenter for that depth and removes the labels after it. While adapter.selectModel is
 * on, the menu buttons and label checks are ignored and the multi-operation bar is shown.
 */
package com.renvaria.desk.file

import android.Manifest
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RadioButton

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.kxt.showToast

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.renvaria.R
import com.renvaria.adpter.FileAndFolderAdapter
import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.NewFileResponse
import com.renvaria.widget.LFilePicker

import kotlinx.android.synthetic.main.activity_file.*

import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.manager.PhotoManager
import org.norridor.common.view.ActionMenuView

import rx_activity_result2.RxActivityResult

class FileActivity : BaseToolbarActivity(), FileContract.View {


    /**
     * Each presenter is lazy, so only the ones actually used get built. The id extra falls back to
     * -1 when it is absent.
     */
    private val companyPresenter by lazy {
        val id = intent.getLongExtra(ID_KEY, -1)
        FileByCompanyPresenter(this, id)
    }

    /**
     * This is the one presenter built without an id from the intent.
     */
    private val projectPresenter by lazy {

        FileByProjectPresenter(this)
    }

    private val personalPresenter by lazy {
        val id = intent.getLongExtra(ID_KEY, -1)
        FileByPersonalPresenter(this, id)
    }

    /**
     * The task presenter also gets the parent folder parcel, which is null when start was called
     * with a null parentDir.
     */
    private val taskPresenter by lazy {
        val id = intent.getLongExtra(ID_KEY, -1)
        val dir = intent.getParcelableExtra<FilesAndFolders.Dir>(PARENT_DIR_KEY)
        FileByTaskPresenter(this, id, dir)
    }


    /**
     * Set in onCreate before anything reads it and replaced on a tab switch. The adapter listeners
     * read this field when they fire, so they always reach whichever presenter is current at click
     * time.
     */
    private lateinit var presenter: FilePresenter

    // The file or folder a delete was sent for, under the position handed to the presenter
    private val pendingDeletes = mutableMapOf<Int, Any>()


    /**
     * Built on first read. The apply block also attaches it and a LinearLayoutManager to
     * recyclerView, so whichever callback first touches adapter is what wires up the list.
     */
    val adapter: FileAndFolderAdapter by lazy {
        val adapter = FileAndFolderAdapter(this)
        adapter.apply {
            // The children come back through onGetChildrenFileSuccess, which appends a label for
            // the opened folder.
            setOnFolderItemClickListener(object : FileAndFolderAdapter.OnFolderItemClickListener {
                override fun onClicked(view: View, dir: FilesAndFolders.Dir, position: Int) {
                    presenter.getChildrenFile(dir.id, dir.name)
                }

            })

            setOnFolderInfoItemClickListener(object : FileAndFolderAdapter.OnFolderInfoItemClickListener {
                override fun onClicked(view: View, dir: FilesAndFolders.Dir, position: Int) {
                    openFolderSettings(dir.id)
                }

            })

            setOnFolderMoreItemClickListener(object : FileAndFolderAdapter.OnFolderMoreItemClickListener {
                override fun onClicked(view: View, dir: FilesAndFolders.Dir, position: Int) {
                    presenter.folderOper(dir, position)
                }

            })

            setOnFileMoreItemClickListener(object : FileAndFolderAdapter.OnFileMoreItemClickListener {
                override fun onClicked(view: View, file: FilesAndFolders.File, position: Int) {
                    presenter.fileOper(file, position)
                }

            })

            // Grows llMultiOper from 0 to 100dp when select mode turns on and shrinks it back when
            // it turns off, over 300 ms. For example, at density 3 the bar goes between 0 and 300
            // px. Each frame changes the height in layoutParams and calls requestLayout, because
            // changing the params alone does not re-measure the view.
            setOnSelectModelChangeListener(object : FileAndFolderAdapter.OnSelectModelChangeListener {
                override fun onChange(select: Boolean) {
                    val maxHeight = DensityHelper.dip2px(this@FileActivity, 100f)
                    val valueAnimator = if (select) {
                        ValueAnimator.ofFloat(0f, maxHeight)
                    } else {
                        ValueAnimator.ofFloat(maxHeight, 0f)
                    }
                    valueAnimator.addUpdateListener {
                        val animatedValue = it.animatedValue as Float
                        llMultiOper.layoutParams.height = animatedValue.toInt()
                        llMultiOper.requestLayout()
                    }
                    valueAnimator.duration = 300
                    valueAnimator.start()
                }

            })

            // The presenter records the tapped item and returns the total selected count. Move and
            // delete are enabled only while that count is above zero.
            setOnSelectItemChangeListener(object : FileAndFolderAdapter.OnSelectItemChangeListener {
                override fun onFolderChange(dir: FilesAndFolders.Dir) {
                    val selectCount = presenter.selectFolderAndFile(dir)
                    btnMultiMove.isEnabled = selectCount > 0
                    btnMultiDel.isEnabled = selectCount > 0
                }

                override fun onFileChange(file: FilesAndFolders.File) {
                    // A file is passed as the second argument, with null in the folder slot.
                    val selectCount = presenter.selectFolderAndFile(null, file)
                    btnMultiMove.isEnabled = selectCount > 0
                    btnMultiDel.isEnabled = selectCount > 0
                }

            })

            recyclerView.adapter = this
            recyclerView.layoutManager = LinearLayoutManager(this@FileActivity)
        }
    }

    /**
     * The last status from the presenter. It stays null until the first refreshPageStatus, and
     * while it is null every "== true" check fails, so all three menu items stay hidden.
     */
    private var pageStatus: FilePresenter.FilePageStatus? = null


    /**
     * Chooses the owner id from the presenter type: 1 uses BaseParameters.companyId, 2 uses the
     * presenter's key id, and any other type uses BaseParameters.userId. This is reached from the
     * file picker result and from the album callback.
     */
    fun uploadFile(path: String) {
        val type = presenter.type
        val userId = when (type) {
            1 -> BaseParameters.companyId
            2 -> presenter.obtainKeyId()
            else -> BaseParameters.userId
        }
        presenter.uploadFile(path, type, userId)
    }

    /**
     * getArgType exposes type as a String, so it is compared with "2". Only that type passes the
     * presenter key id; every other type sends -1L. Result codes 1000 to 1003 are forwarded to the
     * presenter, and any other code, such as a plain back press, does nothing.
     */
    fun openFolderSettings(folderId: Long?) {
        val type = presenter.getArgType()
        val projectId = if (type.type == 2.toString()) {
            presenter.obtainKeyId()
        } else {
            -1L
        }
        val disposable = RxActivityResult.on(this)
                .startIntent(FolderSettingsActivity.initIntent(this, type.type, folderId, projectId))
                .subscribe {
                    when (it.resultCode()) {
                        // exited the root folder
                        1000 -> {
                            presenter.exitRootFolderSuccess(folderId)
                        }
                        // root folder renamed
                        1001 -> {
                            val newName = FolderNameActivity.getData(it.data())
                            presenter.rootFolderNameChange(folderId, newName)
                        }
                        // members changed
                        1002 -> {
                            presenter.updateSelfPower(FolderMemberActivity.getSelfPower(it.data()))
                        }
                        // root folder deleted
                        1003 -> {
                            presenter.delRootFolderSuccess(folderId)
                        }
                    }
                }

        addDisposable(disposable)
    }

    /**
     * Position 0 slides rows in from the right and is used for forward loads. Any other value
     * slides from the left and is used for breadcrumb jumps. scheduleLayoutAnimation makes the
     * animation play on the next layout, which follows when adapter data is replaced.
     */
    private fun runLayoutAnimation(position: Int) {
        val animation = if (position == 0) R.anim.layout_animation_from_right else R.anim.layout_animation_from_left
        val layoutAnimationController = AnimationUtils.loadLayoutAnimation(this, animation)
        recyclerView.layoutAnimation = layoutAnimationController
        recyclerView.scheduleLayoutAnimation()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file)
        initCenterTitle(getString(R.string.file))
        setBorderEnable(false)

        // Type 1 means company, 2 project and 4 task. Any other value, including 0 when the extra
        // is missing, falls to the personal presenter.
        presenter = when (intent.getIntExtra(TYPE_KEY, 0)) {
            1 -> {
                companyPresenter
            }
            2 -> {
                projectPresenter
            }
            4 -> {
                taskPresenter
            }
            else -> personalPresenter
        }

        // The tab order must match TAB_TEAM_FILES (0) and TAB_PROJECT_FILES (1), because
        // onTabSelect switches on those indices.
        val titles = arrayOf(getString(R.string.team_files), getString(R.string.project_files))
        val data = ArrayList<CustomTabEntity>()
        for (title in titles) {
            val entity = object : CustomTabEntity {
                override fun getTabTitle(): String = title

                override fun getTabSelectedIcon(): Int = 0

                override fun getTabUnselectedIcon(): Int = 0
            }
            data.add(entity)
        }
        tabLayout.setTabData(data)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                when (position) {
                    TAB_TEAM_FILES -> {
                        // The outgoing presenter is destroyed before the swap. Each lazy delegate
                        // keeps a single instance, so switching back returns that same object.
                        presenter.onDestroy()
                        presenter = companyPresenter
                        presenter.getFolders()
                    }
                    TAB_PROJECT_FILES -> {
                        presenter.onDestroy()
                        presenter = projectPresenter
                        presenter.getFolders()
                    }
                }

            }

        })

        // Animates breadcrumb labels as they are added and removed.
        rgLabel.layoutTransition = LayoutTransition()
        // rbFile is the root label. Checking it reloads depth 0, unless select mode is on, in
        // which case the check is ignored.
        rbFile.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && !adapter.selectModel) {
                presenter.getFilesAndFoldersByPosition(0)
            }
        }
        // The selection lists are read before select mode is turned off. moveFileAndFolder clears
        // the selection once the target screen returns.
        btnMultiMove.setOnClickListener {
            val selectFile = presenter.selectFile
            val selectFolder = presenter.selectFolder
            adapter.selectModel = false
            moveFileAndFolder(selectFolder, selectFile)
        }
        // The message depends on which counts are above zero. With both at zero it is an empty
        // string, though the listeners above only enable this button when the count is above zero.
        btnMultiDel.setOnClickListener {
            val selectFileCount = presenter.selectFile.size
            val selectFolderCount = presenter.selectFolder.size
            val functionMsg = when {
                selectFileCount > 0 && selectFolderCount > 0 -> getString(R.string.delete_the_selected_n_folder_and_n_file, selectFolderCount, selectFileCount)
                selectFileCount > 0 -> getString(R.string.delete_n_selected_file, selectFileCount)
                selectFolderCount > 0 -> getString(R.string.delete_n_selected_folder, selectFolderCount)
                else -> ""
            }
            NotificationHelper.showSimpleDialog(this, functionMsg, getString(R.string.confirm), DialogInterface.OnClickListener { _, _ ->
                adapter.selectModel = false
                presenter.deleteSelectFilesAndFolders()
            }, getString(R.string.cancel), null)
        }


        // The first load. Its results arrive through refreshPageStatus and
        // onGetFilesAndFoldersSuccess.
        presenter.getFolders()
    }


    /**
     * The presenter decides which operations are allowed. This method turns each allowed flag into
     * a local handler that captures the file and its list position.
     */
    override fun showFileOperDialog(file: FilesAndFolders.File, titleIcon: Int?, position: Int, isRrename: Boolean, isMove: Boolean, isSelect: Boolean, isDownload: Boolean, isDel: Boolean) {
        // Only the base name is edited. lastIndex is the last dot, or the name length when there
        // is no dot. Example: for "report.v2.pdf", lastIndex is 9, the dialog shows "report.v2",
        // and typing "final" gives "final.pdf". A null name gives lastIndex 0 and an empty field.
        fun handlerRename() {
            var lastIndex = file.name?.lastIndexOf(".") ?: 0
            if (lastIndex == -1) {
                lastIndex = file.name?.length ?: 0
            }
            showEditTextDialog(getString(R.string.rename), file.name?.removeRange(lastIndex, file.name?.length ?: 0)?.toString(),
                    object : NotificationHelper.OnEditTextDialogPositiveClickListener {
                        override fun onClick(dialog: DialogInterface, editContent: String) {
                            val length = editContent.length
                            if (length == 0) {
                                getString(R.string.folder_name_cannot_be_empty).showToast()
                            } else {
                                dialog.dismiss()
                                // The template is evaluated from the old name before it is
                                // assigned, so the suffix is still taken from the original. The
                                // file object is changed here, and onRenameFileSuccess later
                                // copies only the urls.
                                file.name = "$editContent${file.name?.substring(lastIndex, file.name?.length ?: 0)}"
                                presenter.renameFile(file, position)
                            }
                        }

                    })
        }

        fun handlerDownload() {
            DialogHelper.showDownloadDialog(this, file.downloadUrl, file.size,
                    null, file.name, file.cdnKey)
        }

        // The item is recorded before the request, so that onDeleteSuccess can find it in the list
        // by identity.
        fun handlerDel() {
            val msg = getString(R.string.delete_file_filename, file.name)
            NotificationHelper.showSimpleDialog(this, null, msg, getString(R.string.delete), ContextCompat.getColor(this, R.color.Color_LibBase_Red),
                    DialogInterface.OnClickListener { _, _ ->
                        pendingDeletes[position] = file
                        presenter.deleteFile(file.id, position)
                    }, getString(R.string.cancel), null)
        }

        fun handlerMove() {
            this.moveFileAndFolder(null, listOf(file))
        }

        fun handlerSelect() {
            this.selectFileAndFolder()
        }



        // When download is the only allowed operation, the bottom sheet is skipped and the
        // download dialog opens directly.
        if (!isRrename && !isMove && !isSelect && isDownload && !isDel) {
            handlerDownload()
        } else {
            // Only non-null function references become entries in the sheet.
            BottomDialogHelper.showFileOperDialog(this, file.name, titleIcon,
                    if (isRrename) ::handlerRename else null,
                    if (isMove) ::handlerMove else null,
                    if (isSelect) ::handlerSelect else null,
                    if (isDownload) ::handlerDownload else null,
                    if (isDel) ::handlerDel else null
            )
        }
    }

    /**
     * 文件夹操作显示对话框
     */
    override fun showFolderOperDialog(dir: FilesAndFolders.Dir, position: Int, isRrename: Boolean, isMove: Boolean, isSelect: Boolean, isDel: Boolean) {
        // Renaming goes through FolderNameActivity. On RESULT_OK the dir object is renamed in
        // place and only its row is redrawn.
        fun handlerRename() {
            RxActivityResult.on(this)
                    .startIntent(FolderNameActivity.initIntent(this, presenter.type, dir.id, dir.name, presenter.getRootDirId()))
                    .subscribe {
                        if (it.resultCode() == RESULT_OK) {
                            val newName = FolderNameActivity.getData(it.data())
                            dir.name = newName
                            adapter.notifyItemChanged(position)
                        }
                    }
        }

        fun handlerMove() {
            moveFileAndFolder(listOf(dir), null)
        }

        fun handlerSelect() {
            selectFileAndFolder()
        }

        // The trailing note gets 12sp text in the title colour, from msg.length to the end. For
        // example, a 20-character msg followed by a 15-character note spans 20 to 35.
        val msg = getString(R.string.delete_folder_foldername, dir.name)
        val builder = SpannableStringBuilder("$msg${getString(R.string.files_in_the_folder_will_also_be_deleted)}")
        builder.setSpan(AbsoluteSizeSpan(DensityHelper.sp2px(this, 12f).toInt()), msg.length, builder.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.Color_LibBase_Title)), msg.length, builder.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        fun handlerDel() {
            NotificationHelper.showSimpleDialog(this, null, builder, getString(R.string.delete), ContextCompat.getColor(this, R.color.Color_LibBase_Red),
                    DialogInterface.OnClickListener { _, _ ->
                        pendingDeletes[position] = dir
                        presenter.deleteFolder(dir.id, position)
                    }, getString(R.string.cancel), null)
        }

        // The download slot is always null here, so folders never offer a download.
        BottomDialogHelper.showFileOperDialog(this, dir.name, R.drawable.ic_folder,
                if (isRrename) ::handlerRename else null,
                if (isMove) ::handlerMove else null,
                if (isSelect) ::handlerSelect else null,
                null,
                if (isDel) ::handlerDel else null)
    }

    /**
     * 刷新页面状态
     */
    override fun refreshPageStatus(pageStatus: FilePresenter.FilePageStatus) {
        // Stored for onPrepareOptionsMenu, and invalidateOptionsMenu makes that method run again.
        this.pageStatus = pageStatus
        invalidateOptionsMenu()
        // showNext is called only when the wanted view (hsv for the path bar, tabLayout otherwise)
        // is the next one. Repeated calls with the same flag therefore do not flip the header
        // back.
        if (pageStatus.pathNavBar) {
            if (vsHeader.nextView == hsv) {
                vsHeader.showNext()
            }
        } else {
            if (vsHeader.nextView == tabLayout) {
                vsHeader.showNext()
            }
        }
        // These flags change every row, so the whole list is redrawn.
        adapter.apply {
            isShowFolderInfo = pageStatus.listInfoBtn
            moreItemEnable = pageStatus.listEditBtn
            selfPower = pageStatus.selfPower
            notifyDataSetChanged()
        }
    }


    /**
     * Request code 1000 matches the one LFilePicker is started with in showMenuEditDialog.
     * Multi-select is off there, so only the first path in "paths" is uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // file picker result
                1000 -> {
                    val list = data?.extras?.getStringArrayList("paths")
                    if (list?.isNotEmpty() == true) {
                        uploadFile(list[0])
                    }
                }
            }
        }
    }

    /**
     * isAdd true resets to the root label. If another label was checked, that check fires rbFile's
     * listener, which requests depth 0 and trims the labels. With isAdd false, the current level
     * was reloaded, so the last label is renamed when there is more than just the root label.
     */
    override fun onGetFilesAndFoldersSuccess(filesAndFolders: FilesAndFolders.Data?, isAdd: Boolean) {
        if (isAdd) {
            runLayoutAnimation(0)
            rbFile.isChecked = true
        } else {
            if (rgLabel.childCount > 1) {
                val label = rgLabel.getChildAt(rgLabel.childCount - 1) as RadioButton
                label.text = ">\t\t${filesAndFolders?.name}"
            }
        }
        adapter.data = filesAndFolders?.list
    }

    /**
     * The index is the child count taken before adding, which is the new label's own index. For
     * example, with only rbFile present the new label gets 1, and checking it later requests depth
     * 1. The listener is attached after the label is checked and added, so building it does not
     * trigger a reload.
     */
    override fun onGetChildrenFileSuccess(filesAndFolders: FilesAndFolders.Data?, parentFolderName: String?, dirId: Long?) {
        runLayoutAnimation(0)

        //创建label
        val label = View.inflate(this, R.layout.radio_button_project_label, null) as RadioButton
        label.id = View.generateViewId()
        label.text = ">\t\t${parentFolderName}"
        label.isChecked = true
        val position = rgLabel.childCount
        rgLabel.addView(label)
        label.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && !adapter.selectModel) {
                presenter.getFilesAndFoldersByPosition(position)
            }
        }

        adapter.data = filesAndFolders?.list
    }

    /**
     * The range is computed once and each pass removes the current last child. Example: with 4
     * labels and position 1, it removes indexes 3 and then 2, leaving labels 0 and 1.
     */
    override fun onGetFilesAndFoldersByPosition(data: FilesAndFolders.Data?, position: Int) {
        runLayoutAnimation(1)
        adapter.data = data?.list

        //上面的label都删掉
        for (i in position + 1 until rgLabel.childCount) {
            rgLabel.removeViewAt(rgLabel.childCount - 1)
        }

    }

    /**
     * Going back only checks the second-to-last label. That label's listener then loads its level
     * and trims the labels after it, so the data argument is not used.
     */
    override fun onGoBack(data: FilesAndFolders.Data?) {
        val label = rgLabel.getChildAt(rgLabel.childCount - 2) as RadioButton
        label.isChecked = true
    }

    /**
     * The new file is appended at the end of the list.
     */
    override fun onNewFileSuccess(newFileResponse: NewFileResponse?) {
        adapter.data.add(newFileResponse?.data)
        adapter.notifyDataSetChanged()
    }

    /**
     * Only url and downloadUrl are copied, because handlerRename already set the name locally. The
     * row at this position is cast to File.
     */
    override fun onRenameFileSuccess(position: Int, file: FilesAndFolders.File?) {
        (adapter.data[position] as FilesAndFolders.File).url = file?.url
        (adapter.data[position] as FilesAndFolders.File).downloadUrl = file?.downloadUrl
        adapter.notifyItemChanged(position)
    }

    /**
     * Items are matched by identity rather than by position, because rows inserted or removed
     * since the request shift the indices. A position with no recorded item returns without
     * changing anything.
     */
    override fun onDeleteSuccess(position: Int) {
        val item = pendingDeletes.remove(position) ?: return
        val index = adapter.data.indexOfFirst { it === item }
        if (index >= 0) adapter.removeData(index)
    }


    override fun setResultOk() {
        setResult(Activity.RESULT_OK)
    }

    override fun onFinish() {
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Back first leaves select mode and clears the selection. Next it lets the presenter go up a
     * level. The activity closes only when goBack returns false.
     */
    override fun onBackPressed() {
        if (adapter.selectModel) {
            adapter.selectModel = false
            presenter.cleanSelect()
            return
        }
        if (!presenter.goBack()) {
            super.onBackPressed()
        }
    }

    /**
     * Each item uses a custom action view with its own click listener, and all three ignore taps
     * during select mode.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_file, menu)
        menu?.findItem(R.id.menu_item_add)?.actionView?.apply {
            this as ActionMenuView
            setImageResource(R.drawable.ic_add_21dp)
            setOnClickListener {
                if (adapter.selectModel) {
                    return@setOnClickListener
                }
                // When the status allows creating root folders, the add button opens that screen
                // and refreshes on RESULT_OK. Otherwise it shows the upload and new-folder sheet.
                if (pageStatus?.menuEditActionCreateFolder == true) {
                    RxActivityResult.on(this@FileActivity)
                            .startIntent(CreateRootFolderActivity.initIntent(this@FileActivity, presenter.getArgType()))
                            .subscribe {
                                if (it.resultCode() == RESULT_OK) {
                                    presenter.refresh()
                                }
                            }
                } else {
                    showMenuEditDialog()
                }
            }
        }

        (menu?.findItem(R.id.menu_item_search)?.actionView as ActionMenuView).apply {
            setImageResource(R.drawable.ic_search_17dp)
            setOnClickListener {
                if (adapter.selectModel) {
                    return@setOnClickListener
                }
                // Search refreshes the list whatever result code comes back.
                RxActivityResult.on(this@FileActivity)
                        .startIntent(FileSearchingActivity.initIntent(this@FileActivity, intent.getLongExtra(ID_KEY, 0), presenter.type, presenter.rootFolderPower, presenter.getRootDirId()))
                        .subscribe {
                            presenter.refresh()
                        }
            }
        }

        menu?.findItem(R.id.menu_item_info)?.actionView?.apply {
            this as ActionMenuView
            setImageResource(R.drawable.ic_circle_info_19dp)
            setOnClickListener {
                if (adapter.selectModel) {
                    return@setOnClickListener
                }
                // getParentDir may be null, in which case folder settings open with a null folder
                // id.
                openFolderSettings(presenter.getParentDir()?.id)
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Visibility comes from pageStatus, and all three items stay hidden until the first status
     * arrives.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.menu_item_add)?.isVisible = pageStatus?.menuEditBtn == true

        menu?.findItem(R.id.menu_item_search)?.isVisible = pageStatus?.menuSearchBtn == true

        menu?.findItem(R.id.menu_item_info)?.isVisible = pageStatus?.menuInfoBtn == true

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The sheet positions are 0 for a document, 1 for a picture and 2 for a new folder.
     */
    fun showMenuEditDialog() {
        BottomDialogHelper.showTextSelectSquareDialog(this,
                listOf(getString(R.string.upload_doc), getString(R.string.upload_pic),
                        getString(R.string.new_folder)),
                17) { position ->
            when (position) {
                0 -> {
                    // The picker opens only when both storage permissions are granted and external
                    // storage reports MEDIA_MOUNTED; in every other case nothing happens.
                    val rxPermission = RxPermissions(this)
                    rxPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe {
                                if (it) {
                                    val sdState = android.os.Environment.getExternalStorageState()
                                    if (sdState != android.os.Environment.MEDIA_MOUNTED) {
                                        return@subscribe
                                    }
                                    // Request code 1000 is the one onActivityResult checks, and
                                    // single-selection mode keeps the result to one path.
                                    LFilePicker()
                                            .withActivity(this)
                                            .withRequestCode(1000)
                                            .withStartPath(Environment.getExternalStorageDirectory().path)
                                            .withMutilyMode(false)
                                            .withBackgroundColor("#FFFFFF")
                                            .withIsGreater(true)
                                            .withFileSize((1).toLong())
                                            .start()
                                }
                            }


                }
                1 -> {
                    // The picked image goes through the same uploadFile path as a document. A
                    // failure does nothing.
                    PhotoManager.openAlbum(this, object : PhotoManager.OnAlbumCallback {
                        override fun onSuccess(path: String) {
                            uploadFile(path)
                        }

                        override fun onFailure() {
                        }
                    })
                }
                // If the list has no folder, indexOfLast returns -1 and the index becomes 0. For
                // example, [Dir, Dir, File] gives 2. When data is null the index is 0 but nothing
                // is added.
                2 -> {
                    RxActivityResult.on(this)
                            .startIntent(CreateFolderActivity.initIntent(this, presenter.getArgType()))
                            .subscribe {
                                if (it.resultCode() == RESULT_OK) {
                                    val folder = CreateFolderActivity.getData(it.data())
                                    // insert right after the last folder
                                    val index = adapter.data?.indexOfLast { item -> item is FilesAndFolders.Dir }?.let { last -> last + 1 } ?: 0
                                    adapter.data?.add(index, folder)
                                    adapter.notifyDataSetChanged()
                                    recyclerView.scrollToPosition(index)
                                }
                            }
                }
            }
        }
    }

    /**
     * Entering select mode from a row's menu sets the buttons from whatever is already selected,
     * so they start disabled when nothing is.
     */
    private fun selectFileAndFolder() {
        val selectFile = presenter.selectFile
        val selectFolder = presenter.selectFolder
        val btnState = (selectFile.size + selectFolder.size) > 0
        btnMultiMove.isEnabled = btnState
        btnMultiDel.isEnabled = btnState
        adapter.selectModel = true
    }


    /**
     * Either list may be null. A single-item move passes just one of them. The selection is
     * cleared on any result, and the moved data is refreshed only on RESULT_OK.
     */
    private fun moveFileAndFolder(selectFolder: List<FilesAndFolders.Dir>?, selectFile: List<FilesAndFolders.File>?) {
        val disposable = RxActivityResult.on(this)
                .startIntent(FileMoveTargetActivity.initIntent(this, presenter.getArgType(selectFolder, selectFile)))
                .subscribe {
                    presenter.cleanSelect()
                    if (it.resultCode() == RESULT_OK) {
                        presenter.refreshMoveData(FileMoveTargetActivity.getData(it.data()))
                    }
                }
        addDisposable(disposable)
    }

    /**
     * The title is drawn at 16sp and the field is prefilled with content.
     */
    fun showEditTextDialog(title: String, content: String?, positiveClickListener: NotificationHelper.OnEditTextDialogPositiveClickListener) {
        NotificationHelper.showEditTextDialog(this, CharSequenceHelper.setSize(title, DensityHelper.sp2px(this, 16f).toInt()),
                null,
                getString(R.string.confirm),
                getString(R.string.cancel),
                content,
                null,
                1,
                null,
                positiveClickListener,
                null
        )
    }

    /**
     * Only the current presenter is destroyed here. A presenter swapped out on a tab switch was
     * destroyed at that switch.
     */
    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    companion object {
        private const val ID_KEY = "id"
        private const val TYPE_KEY = "type"
        private const val PARENT_DIR_KEY = "parentDir"

        private const val TAB_TEAM_FILES = 0
        private const val TAB_PROJECT_FILES = 1

        /**
         * Writes the three extras that onCreate and the lazy presenter initialisers read back.
         */
        fun start(context: Context, id: Long?, type: Int, parentDir: FilesAndFolders.Dir?) {
            context.startActivity(Intent(context, FileActivity::class.java)
                    .putExtra(ID_KEY, id)
                    .putExtra(TYPE_KEY, type)
                    .putExtra(PARENT_DIR_KEY, parentDir)
            )
        }
    }
}
