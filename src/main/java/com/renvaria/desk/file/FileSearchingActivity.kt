/*
 * A search screen for files and folders that acts as the view side of FileSearchingContract: the
 * search field sends a query to the presenter, and the presenter answers through the on...Success
 * callbacks, which refill the list adapter and the breadcrumb row rgLabel. Tapping a folder opens
 * its children and appends a breadcrumb button; checking an earlier button asks the presenter for
 * that level and trims the later ones. Rename and delete are offered only while
 * presenter.selfPower is below 2. Deletes are remembered in pendingDeletes so that the matching
 * row can be found again when the presenter confirms.
 */
package com.renvaria.desk.file

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.kxt.showToast

import org.norridor.common.widget.RecyclerViewItemDecoration
import com.renvaria.R
import com.renvaria.adpter.FileAndFolderAdapter
import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.helper.FileHelper

import kotlinx.android.synthetic.main.activity_searching_no_refresh.*

import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.helper.SoftInputHelper
import org.norridor.common.view.OneKeyClearEditText
import org.norridor.common.widget.DefaultTextWatcher

class FileSearchingActivity : BaseToolbarActivity(), FileSearchingContract.View {

    // The file or folder a delete was sent for, under the position handed to the presenter
    private val pendingDeletes = mutableMapOf<Int, Any>()

    /**
     * Built on first use, and it attaches itself to recyclerView, so it must not be read before
     * setContentView has run in onCreate.
     */
    private val adapter by lazy {
        FileAndFolderAdapter(this).apply {
            selfPower = presenter.selfPower
            // The per-row "more" buttons are shown only for the same power level that unlocks
            // rename and delete.
            moreItemEnable = presenter.selfPower < 2
            setOnFolderMoreItemClickListener(object : FileAndFolderAdapter.OnFolderMoreItemClickListener {
                override fun onClicked(view: View, dir: FilesAndFolders.Dir, position: Int) {
                    showFolderOperDialog(dir, position)
                }
            })
            setOnFolderItemClickListener(object : FileAndFolderAdapter.OnFolderItemClickListener {
                override fun onClicked(view: View, dir: FilesAndFolders.Dir, position: Int) {
                    presenter.getChildrenFile(dir.id, dir.name)
                }
            })
            setOnFileMoreItemClickListener(object : FileAndFolderAdapter.OnFileMoreItemClickListener {
                override fun onClicked(view: View, file: FilesAndFolders.File, position: Int) {
                    showFileOperDialog(file, FileHelper.obtainFileIcon(file.mimetype), position)
                }
            })
            recyclerView.adapter = this
            recyclerView.addItemDecoration(RecyclerViewItemDecoration.Builder(this@FileSearchingActivity)
                    .thickness(DensityHelper.dip2px(this@FileSearchingActivity, 1f).toInt()).color(Color.TRANSPARENT)
                    .create())
            recyclerView.layoutManager = LinearLayoutManager(this@FileSearchingActivity)
        }
    }

    /**
     * Missing extras fall back to id -1, type 0, power 2 and rootDirId -1. Type 3 always passes
     * power 0 whatever was sent; for example, type 3 with power 2 still gives 0.
     */
    internal val presenter: FileSearchingPresenter by lazy {
        intent.run {
            val id = getLongExtra(ID_KEY, -1L)
            val type = getIntExtra(TYPE_KEY, 0)
            val power = getIntExtra(POWER_KEY, 2)
            val rootDirId = getLongExtra(ROOT_DIR_ID_KEY, -1L)
            FileSearchingPresenter(this@FileSearchingActivity, id, type, if (type == 3) 0 else power, rootDirId)
        }
    }

    /**
     * Shows a bottom sheet for one folder. Only the rename and delete slots can be filled, and
     * both stay null unless selfPower is below 2, in which case they are left out of the sheet.
     */
    fun showFolderOperDialog(dir: FilesAndFolders.Dir, position: Int) {
        fun renameAction() = showEditTextDialog(getString(R.string.rename), dir.name, object : NotificationHelper.OnEditTextDialogPositiveClickListener {
            override fun onClick(dialog: DialogInterface, text: String) {
                // Returning before dismiss keeps the dialog open, so the user can correct an empty
                // name.
                if (text.isEmpty()) {
                    showToast(getString(R.string.folder_name_cannot_be_empty))
                    return
                }
                dialog.dismiss()
                // The shared Dir object is changed before the request, so the presenter receives
                // the edited name and the row already holds it.
                dir.name = text
                presenter.renameFolders(dir, position)
            }
        })

        fun delAction() {
            NotificationHelper.showSimpleDialog(this@FileSearchingActivity,
                    getString(R.string.delete_the_folder_or_not),
                    getString(R.string.confirm),
                    DialogInterface.OnClickListener { di, i ->
                        di?.dismiss()
                        // The position is the one captured when the menu opened; the folder is kept
                        // under it so onDeleteSuccess finds its row again.
                        pendingDeletes[position] = dir
                        presenter.deleteFolder(dir.id, position)
                    },
                    getString(R.string.cancel), null)
        }

        val isDelegate = presenter.selfPower < 2
        BottomDialogHelper.showFileOperDialog(this@FileSearchingActivity, dir.name, R.drawable.ic_folder,
                if (isDelegate) ::renameAction else null,
                null,
                null,
                null,
                if (isDelegate) ::delAction else null)
    }

    /**
     * Shows the sheet for one file. Users without edit power skip the sheet and go straight to the
     * download dialog.
     */
    fun showFileOperDialog(file: FilesAndFolders.File, titleIcon: Int?, position: Int) {
        fun renameAction() {
            // The name is split at its last dot so that only the base name is edited and the
            // extension is kept. For "report.final.pdf", index is 12, the editor shows
            // "report.final", and typing "summary" gives "summary.pdf". A name with no dot, such
            // as "notes", sets index to 5, so the suffix is empty and the typed text becomes the
            // whole name.
            var index = file.name?.lastIndexOf(".") ?: 0
            if (index == -1)
                index = file.name?.length ?: 0
            showEditTextDialog(getString(R.string.rename),
                               file.name?.run { removeRange(index, length) },
                               object : NotificationHelper.OnEditTextDialogPositiveClickListener {
                                   override fun onClick(dialog: DialogInterface, text: String) {
                                       if (text.isEmpty()) {
                                           getString(R.string.folder_name_cannot_be_empty).showToast()
                                           return
                                       }
                                       dialog.dismiss()
                                       val s = file.name?.substring(index, file.name?.length ?: 0)
                                       file.name = "$text$s"
                                       presenter.renameFile(file, position)
                                   }
                               })
        }

        fun downloadAction() {
            DialogHelper.showDownloadDialog(this@FileSearchingActivity, file.downloadUrl, file.size, null, file.name,
                                            file.cdnKey)
        }

        fun delAction() {
            NotificationHelper.showSimpleDialog(this@FileSearchingActivity,
                                                getString(R.string.delete_the_file_or_not),
                                                getString(R.string.confirm),
                                                DialogInterface.OnClickListener { di, i ->
                                                    di?.dismiss()
                                                    pendingDeletes[position] = file
                                                    presenter.deleteFile(file.id, position)
                                                },
                                                getString(R.string.cancel), null)
        }

        val isDelegate = presenter.selfPower < 2
        if (!isDelegate) {
            downloadAction()
            return
        }
        BottomDialogHelper.showFileOperDialog(this@FileSearchingActivity, file.name, titleIcon,
                                              if (isDelegate) ::renameAction else null,
                                              null,
                                              null,
                                              ::downloadAction,
                                              if (isDelegate) ::delAction else null)
    }

    private fun showToast(content: String) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show()
    }

    /**
     * A shared wrapper for both rename dialogs: the title is scaled to 16sp and the current name
     * is prefilled as the editable content.
     */
    private fun showEditTextDialog(title: String, content: String?,
                                   positiveClickListener: NotificationHelper.OnEditTextDialogPositiveClickListener) {
        NotificationHelper.showEditTextDialog(this,
                CharSequenceHelper.setSize(title, DensityHelper.sp2px(this, 16f).toInt()),
                null,
                getString(R.string.confirm),
                getString(R.string.cancel),
                content,
                null,
                1,
                null,
                positiveClickListener,
                null)
    }

    /**
     * Swaps the toolbar title for a custom search field, which receives focus at once.
     */
    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_searching_no_refresh)
        setTitle(null)
        setBorderEnable(false)
        setDisplayHomeAsUpEnabled(false)
        @SuppressLint("InflateParams")
        val v = View.inflate(this@FileSearchingActivity, R.layout.view_searching_edit, null)
        val etSearching: OneKeyClearEditText = v.findViewById(R.id.etSearching)
        etSearching.requestFocus()
        etSearching.hint = getString(R.string.please_enter_the_file_name_or_the_folder_name)
        etSearching.addTextChangedListener(object : DefaultTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Clearing the field hides the breadcrumb bar and empties the list, without asking
                // the presenter for anything.
                if (s.isBlank()) {
                    hsv.visibility = View.GONE
                    adapter.data = null
                }
            }
        })
        etSearching.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // A search starts only on the keyboard's search action. Returning false leaves the
                // event unconsumed, so the platform's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hsv.visibility = View.GONE
                    presenter.searchFilesAndFolders(etSearching.text.toString())
                    SoftInputHelper.closeSoftKeyboard(this@FileSearchingActivity)
                }
                return false
            }
        })
        // Checking rbFile closes this screen.
        rbFile.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked)
                    finish()
            }
        })
        setNavigationContentView(v)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful child screen marks this screen's own result as RESULT_FIRST_USER, passing
        // the change on to the caller, and then reloads the data.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_FIRST_USER)
            presenter.refresh()
        }
    }

    override fun onGetFilesAndFoldersSuccess(t: FilesAndFolders?) {
        // Removes every breadcrumb except the first. The range is fixed before the loop starts, so
        // with 4 children it removes the last child 3 times and leaves index 0.
        for (i in 1 until rgLabel.childCount) rgLabel.removeViewAt(rgLabel.childCount - 1)
        runLayoutAnimation(ANIM_RIGHT)
        adapter.data = t?.data?.list
    }

    /**
     * Replays the list's layout animation. ANIM_RIGHT is used when results arrive or the user goes
     * deeper, and ANIM_LEFT when the user returns to an earlier level.
     */
    private fun runLayoutAnimation(type: Int) {
        recyclerView.apply {
            layoutAnimation = AnimationUtils.loadLayoutAnimation(this@FileSearchingActivity, if (type == ANIM_RIGHT) R.anim.layout_animation_from_right else R.anim.layout_animation_from_left)
            scheduleLayoutAnimation()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_cancel, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The cancel item acts like back, and the event is still passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item)
            onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * The row is found by object identity rather than by position, because the list may have
     * changed since the menu was opened. If no row matches, index is -1 and nothing is removed.
     */
    override fun onDeleteSuccess(position: Int) {
        val item = pendingDeletes.remove(position)
        val index = adapter.data.indexOfFirst { it === item }
        if (index >= 0) adapter.removeData(index)
        setResult(RESULT_FIRST_USER)
    }

    override fun onRenameSuccess(position: Int) {
        adapter.notifyItemChanged(position)
        setResult(RESULT_FIRST_USER)
    }

    /**
     * Copies the new url and downloadUrl into the row at that position. The row is cast to File,
     * so the position must still point at the renamed file.
     */
    override fun onRenameFileSuccess(position: Int, file: FilesAndFolders.File) {
        (adapter.data[position] as FilesAndFolders.File).apply {
            url = file.url
            downloadUrl = file.downloadUrl
        }
        adapter.notifyItemChanged(position)
        setResult(RESULT_FIRST_USER)
    }

    /**
     * Appends a breadcrumb for the opened folder and shows its children.
     */
    override fun onGetChildrenFileSuccess(filesAndFolders: FilesAndFolders, parentFolderName: String?) {
        hsv.visibility = View.VISIBLE
        runLayoutAnimation(ANIM_RIGHT)
        // The new button's index equals the child count before it is added. With only the first
        // button present, it gets index 1, and checking it later calls
        // getFilesAndFoldersByPosition(1).
        val position = rgLabel.childCount
        val button = View.inflate(this@FileSearchingActivity, R.layout.radio_button_project_label, null) as RadioButton
        button.id = View.generateViewId()
        button.text = ">\t\t$parentFolderName"
        // The button is checked before its listener is attached, so this does not start a second
        // fetch for the level just loaded.
        button.isChecked = true
        rgLabel.addView(button)
        button.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked)
                    presenter.getFilesAndFoldersByPosition(position)
            }
        })
        adapter.setData(filesAndFolders.data?.list)
    }

    /**
     * Shows the stored level and drops every breadcrumb after it. With position 1 and 4 children,
     * the loop removes 2 buttons and leaves indices 0 and 1.
     */
    override fun onGetFilesAndFoldersByPosition(data: FilesAndFolders.Data?, position: Int) {
        runLayoutAnimation(ANIM_LEFT)
        adapter.setData(data?.list)
        for (i in position + 1 until rgLabel.childCount)
            rgLabel.removeViewAt(rgLabel.childCount - 1)
    }

    companion object {
        private const val ANIM_RIGHT = 0
        private const val ANIM_LEFT = 1

        private const val ID_KEY = "id"
        private const val TYPE_KEY = "type"
        private const val POWER_KEY = "power"
        private const val ROOT_DIR_ID_KEY = "rootDirId"

        /**
         * Builds the launch intent using the same keys the presenter lazily reads back.
         */
        fun initIntent(context: Context, id: Long?, type: Int, power: Int?, rootDirId: Long?) = Intent(context, FileSearchingActivity::class.java)
                .putExtra(ID_KEY, id)
                .putExtra(TYPE_KEY, type)
                .putExtra(POWER_KEY, power)
                .putExtra(ROOT_DIR_ID_KEY, rootDirId)
    }
}
