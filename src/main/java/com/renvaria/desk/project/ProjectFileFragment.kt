/*
 * Shows a project's files and folders in a RecyclerView and lets the user open folders and rename,
 * download or delete items from bottom-sheet menus. The fragment is the view half of
 * ProjectFilePresenter. It asks the presenter for work such as loading, uploading, renaming and
 * deleting, and the presenter answers through the overridden callbacks, which update the adapter.
 * The adapter is created lazily and wires up the RecyclerView at the same moment, so the
 * fragment's view must exist before the first getAdapter call. Results coming back from other
 * screens arrive through RxActivityResult subscriptions.
 */
package com.renvaria.desk.project

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import co.rendara.base.kxt.showToast
import co.rendara.base.router.RouterManager

import org.norridor.common.widget.RecyclerViewItemDecoration
import com.renvaria.R
import com.renvaria.adpter.FileAndFolderAdapter
import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.NewFileResponse
import com.renvaria.desk.file.FolderNameActivity
import com.renvaria.desk.file.FolderSettingsActivity

import org.norridor.common.activity.CommonActivity
import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper

import rx_activity_result2.RxActivityResult

class ProjectFileFragment : BaseProjectFragment(), ProjectFileContract.View {

    /**
     * Created with the fragment itself as the presenter's view, so presenter results come back to
     * the callbacks below.
     */
    internal val presenter: ProjectFilePresenter = ProjectFilePresenter(this)
    /**
     * Stays null until getAdapter first runs. Other code reaches it through getAdapter so that the
     * one-time setup always happens first.
     */
    private var adapter: FileAndFolderAdapter? = null

    /**
     * Builds the adapter only once; later calls return the same instance. The divider and layout
     * manager are added inside this null check, so they are attached to the RecyclerView only
     * once. It dereferences view with !!, so calling it before onCreateContentView or after the
     * view is destroyed throws.
     */
    internal fun getAdapter(): FileAndFolderAdapter? {
        if (adapter == null) {
            val context: Context = context!!
            adapter = FileAndFolderAdapter(context)

            //无公司时开启更多操作、不显示备注
            val otherCompany = BaseParameters.getCompanyId() == null

            // 自身的文件权限
            adapter!!.selfPower = 0

            //是否开启更多操作
            adapter!!.moreItemEnable = otherCompany

            //是否显示备注
            adapter!!.isShowFolderInfo = !otherCompany
            // The info button on a folder row opens its settings screen, and certain result codes
            // from that screen refresh the list.
            adapter!!.setOnFolderInfoItemClickListener(object : FileAndFolderAdapter.OnFolderInfoItemClickListener {
                override fun onClicked(view: View, dir: FilesAndFolders.Dir, position: Int) {
                    openFolderSettings(dir.id)
                }
            })
            adapter!!.setOnFolderMoreItemClickListener(object : FileAndFolderAdapter.OnFolderMoreItemClickListener {
                override fun onClicked(view: View, dir: FilesAndFolders.Dir, position: Int) {
                    showFolderOperDialog(dir, position)
                }
            })
            // The menu title icon is chosen from the file's mimetype.
            adapter!!.setOnFileMoreItemClickListener(object : FileAndFolderAdapter.OnFileMoreItemClickListener {
                override fun onClicked(view: View, file: FilesAndFolders.File, position: Int) {
                    showFileOperDialog(file, com.renvaria.helper.FileHelper.obtainFileIcon(file.mimetype), position)
                }
            })
            // Tapping a folder row opens it in the file screen, passing this project's id and the
            // tapped Dir.
            adapter?.setOnFolderItemClickListener(object : FileAndFolderAdapter.OnFolderItemClickListener {
                override fun onClicked(view: View, dir: FilesAndFolders.Dir, position: Int) {
                    RouterManager.startFileActivity(this@ProjectFileFragment.context!!, getProjectId(arguments), 4, dir)
                }
            })

            // The transparent 1dip divider only adds spacing between rows.
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(RecyclerViewItemDecoration.Builder(context).thickness(DensityHelper.dip2px(context, 1f).toInt()).color(Color.TRANSPARENT).create())
            view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        }
        return adapter
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_project_file, container, false)
    }

    override fun onLoadData() {
        super.onLoadData()
        presenter.getFilesAndFolders(getProjectId(arguments))
        // The loading view is dismissed as soon as the request is issued, not when the listing
        // arrives.
        dismissLoadingView()
    }

    override fun onGetFilesAndFoldersSuccess(filesAndFolders: FilesAndFolders, refresh: Boolean) {
        // The result arrives asynchronously; without this guard, getAdapter's view!! would crash
        // once the view is gone.
        if (view == null) return
        // The slide-in animation plays only on a fresh load, not on a refresh.
        if(!refresh) runLayoutAnimation(0)
        getAdapter()?.setData(filesAndFolders.data?.list)
    }

    private fun runLayoutAnimation(type: Int) {
        // Type 0 slides rows in from the right, and any other value slides them in from the left.
        val animation = AnimationUtils.loadLayoutAnimation(context, if(type == 0) R.anim.layout_animation_from_right else R.anim.layout_animation_from_left)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutAnimation = animation
        view!!.findViewById<RecyclerView>(R.id.recyclerView).scheduleLayoutAnimation()
    }

    fun refresh() {
        presenter.refresh()
    }

    private fun openFolderSettings(folderId: Long?) {
        // Only result codes 1000 to 1003 reload the list; any other code, including a cancelled
        // screen, leaves it unchanged.
        val disposable = RxActivityResult.on(activity)
                .startIntent(FolderSettingsActivity.initIntent(context!!, 2.toString(), folderId, getProjectId(arguments)))
                .subscribe { result ->
                    // 返回以下结果码时刷新列表
                    when (result.resultCode()) {
                        1000, 1001, 1002, 1003 -> {
                            refresh()
                        }
                    }
                }
        // The subscription is handed to addDisposable instead of being dropped.
        addDisposable(disposable)
    }

    /**
     * Puts the new folder directly after the last existing Dir, so folders stay grouped ahead of
     * files. The iterator walks backwards from the end, and after previous() returns a Dir,
     * nextIndex() is that Dir's index. For [Dir, Dir, File, File] the walk passes indexes 3 and 2
     * and stops at 1, so insertIndex is 2. With no Dir at all, result stays -1 and insertIndex
     * becomes 0.
     */
    fun addNewCreateFolder(newDir: FilesAndFolders.Dir?) {
        val index: Int? = getAdapter()?.data?.let { it.listIterator(it.size) }?.run {
            var result: Int = -1
            while (hasPrevious()) {
                if (previous() is FilesAndFolders.Dir) {
                    result = nextIndex()
                    break
                }
            }
            result
        }
        // A null index, meaning no adapter or no data list, also gives position 0.
        val insertIndex = index?.run {
            index + 1
        } ?: 0
        getAdapter()?.data?.add(insertIndex, newDir)
        getAdapter()?.notifyItemInserted(insertIndex)
        // Scrolls so the inserted folder is visible.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(insertIndex)
    }

    /**
     * The presenter reports the created entry back through onNewFileSuccess.
     */
    fun uploadFile(path: String, type: Int, keyId: Long?) {
        presenter.uploadFile(path, type, keyId)
    }

    /**
     * Shows the dialog only when the host is a CommonActivity; with any other host nothing is
     * shown. dismissLoadingDialog below follows the same rule.
     */
    override fun showLoadingDialog() {
        val activity: FragmentActivity? = activity
        if (activity is CommonActivity) {
            val baseActivity = activity
            baseActivity.showLoadingDialog()
        }
    }

    /**
     * New files are appended at the end, after all folders, and the whole list is redrawn.
     */
    override fun onNewFileSuccess(newFileResponse: NewFileResponse) {
        getAdapter()?.data?.add(newFileResponse.data)
        getAdapter()?.notifyDataSetChanged()
    }

    override fun dismissLoadingDialog() {
        val activity: FragmentActivity? = activity
        if (activity is CommonActivity) {
            val baseActivity = activity
            baseActivity.dismissLoadingDialog()
        }
    }

    fun showFolderOperDialog(dir: FilesAndFolders.Dir, position: Int) {
        val renameRunnable: () -> Unit = {
            RxActivityResult.on(activity)
                    .startIntent(FolderNameActivity.initIntent(context!!, 2, dir.id, dir.name, 0L))
                    .subscribe {resultt ->
                        if (resultt.resultCode() == Activity.RESULT_OK) {
                            // On RESULT_OK the returned name is written into the same Dir object,
                            // and only that row is redrawn.
                            val name = FolderNameActivity.getData(resultt.data())
                            dir.name = name
                            getAdapter()?.notifyItemChanged(position)
                        }
                    }
        }
        // The confirmation text joins two strings. The span runs from the end of the first part to
        // the end, so only the warning part is drawn at 12sp in the title color.
        val partContent1 = getString(R.string.delete_folder_foldername, dir.name)
        val partContent2 = getString(R.string.files_in_the_folder_will_also_be_deleted)
        val content = partContent1 + partContent2
        val spannableString = SpannableStringBuilder(content)
        spannableString.setSpan(AbsoluteSizeSpan(DensityHelper.sp2px(context!!, 12f).toInt()), partContent1.length, content.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.Color_LibBase_Title)), partContent1.length, content.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // Confirming calls presenter.deleteFolder with the row position, and onDeleteSuccess later
        // removes that position from the adapter.
        val deleteRunnable: () -> Unit = {
            NotificationHelper.showSimpleDialog(context!!, null, spannableString
                    , getString(R.string.delete)
                    , ContextCompat.getColor(context!!, R.color.Color_LibBase_Red), DialogInterface.OnClickListener { dialog, which ->
                presenter.deleteFolder(dir.id, position)
            }, getString(R.string.cancel), null)
        }
        // Null is passed for the unused action slots, so folders get rename and delete. The file
        // menu below also fills in the download slot.
        BottomDialogHelper.showFileOperDialog(context!!, dir.name, R.drawable.ic_folder, renameRunnable, null, null, null, deleteRunnable)
    }

    override fun onDeleteSuccess(position: Int) {
        getAdapter()?.removeData(position)
    }

    fun showFileOperDialog(file: FilesAndFolders.File, titleIcon: Int?, position: Int) {
        // Splits the name at its last dot so that only the stem can be edited. For "report.pdf"
        // the dot is at index 6, the dialog shows "report", and entering "summary" gives
        // "summary.pdf". For "notes", which has no dot, suffix is 5 and the kept extension is
        // empty.
        val renameRunnable: () -> Unit = {
            val index = file?.name?.lastIndexOf(".") ?: 0
            val suffix = if (index == -1) file?.name?.length ?: 0 else index
            val filenameFormat = file?.name?.removeRange(suffix, file.name?.length ?: 0)?.toString()
            showEditTextDialog(getString(R.string.rename), filenameFormat, object : NotificationHelper.OnEditTextDialogPositiveClickListener {
                override fun onClick(dialog: DialogInterface, content: String) {
                    // An empty entry shows a toast and returns before dismiss, so the dialog stays
                    // open.
                    if (content.isEmpty()) {
                        getString(R.string.folder_name_cannot_be_empty).showToast()
                        return
                    }
                    dialog.dismiss()
                    // The name is changed on the local object before the request, so renameFile
                    // receives the already renamed file.
                    file.name = content + file.name?.substring(suffix)
                    presenter.renameFile(file, position)
                }
            })
        }
        val downloadRunnable: () -> Unit = {
            DialogHelper.showDownloadDialog(activity!!, file.downloadUrl, file.size, null, file.name, file.cdnKey)
        }
        val deleteRunnable: () -> Unit = {
            NotificationHelper.showSimpleDialog(context!!, null, getString(R.string.delete_file_filename, file.name)
                    , getString(R.string.delete)
                    , ContextCompat.getColor(context!!, R.color.Color_LibBase_Red), DialogInterface.OnClickListener { dialog, which ->
                presenter.deleteFile(file.id, position)
            }, getString(R.string.cancel), null)
        }
        BottomDialogHelper.showFileOperDialog(context!!, file.name, titleIcon, renameRunnable, null, null, downloadRunnable, deleteRunnable)
    }

    internal fun showEditTextDialog(title: String?, content: String?, positiveClickListener: NotificationHelper.OnEditTextDialogPositiveClickListener?) {
        // The title is set to 16sp, the field is prefilled with content, and input is plain text.
        val inputTitle = CharSequenceHelper.setSize(title ?: "", DensityHelper.sp2px(context!!, 16f).toInt())
        val confirmText = getString(R.string.confirm)
        val cancel = getString(R.string.cancel)
        NotificationHelper.showEditTextDialog(context!!, inputTitle, null, confirmText, cancel, content, null, InputType.TYPE_CLASS_TEXT, null, positiveClickListener, null)
    }

    override fun onRenameFileSuccess(position: Int, file: FilesAndFolders.File?) {
        // Copies only url and downloadUrl from the response, because the name was set locally
        // before the request. The item at position is cast to File, so it must still be a file
        // row.
        if (getAdapter() != null) {
            (getAdapter()?.data!![position] as FilesAndFolders.File).url = file?.url
            (getAdapter()?.data!![position] as FilesAndFolders.File).downloadUrl = file?.downloadUrl
            getAdapter()?.notifyItemChanged(position)
        }
    }
}
