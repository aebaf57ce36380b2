/*
 * Lets the user browse storage for files that match the caller's filter, then returns the chosen
 * absolute paths. onCreate reads a ParamEntity from the "param" extra and builds two lists: the
 * listing of the start directory and the result of FileUtils.getTFileList. The second list is
 * shown first, through a PathAdapter. Clicking a directory descends by rewriting mPath and
 * mListFiles, back() climbs to the parent, and the menu's bottom dialog swaps between the two
 * lists. chooseDone sends mListNumbers back under the "paths" extra with RESULT_OK.
 */
package com.renvaria.desk.file

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import co.rendara.base.activity.BaseToolbarActivity

import com.norridor.bottomdialog.BottomDialog
import com.renvaria.R
import com.renvaria.adpter.PathAdapter

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_file_picker.*

import org.norridor.common.model.ParamEntity
import org.norridor.common.util.FileFilter
import org.norridor.common.util.FileUtils

/**
 * 文件选择
 */
class FilePickerActivity : BaseToolbarActivity() {

    companion object {
        /**
         * Key of the string-list extra that carries the selected absolute paths in the result
         * intent.
         */
        const val RESULT_INFO = "paths"
    }

    /**
     * Directory being browsed. It stays null when the storage check fails, so back() then finishes
     * at once.
     */
    private var mPath: String? = null
    /**
     * Listing of the start directory, kept so the dialog's root option can restore it after
     * navigation.
     */
    private var mRootListFiles: List<File>? = null
    /**
     * List the adapter currently shows. Click positions index into it.
     */
    private var mListFiles: List<File>? = null
    /**
     * Initial getTFileList result, kept for the dialog's second option.
     */
    private var mListTFiles: List<File>? = null
    /**
     * Selected absolute paths that are returned to the caller.
     */
    private val mListNumbers = ArrayList<String>()

    private var mFilter: FileFilter? = null
    private var mPathAdapter: PathAdapter? = null
    private var mParamEntity: ParamEntity? = null
    private var fileDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_picker)
        val name = this.getString(R.string.file_directory)
        initCenterTitle(name)
        initView()
    }

    private fun initView() {
        // The extra may be missing. Every later read uses safe calls, so absent fields fall back
        // to defaults such as the storage root, size 0 and icon style 0.
        mParamEntity = intent?.extras?.getSerializable("param") as ParamEntity?
        val sd = FileUtils.checkSDState()
        // Returning here leaves the adapter, filter and path unset. The list stays empty, list
        // swaps do nothing, and back() finishes.
        if (!sd) {
            Toast.makeText(this, getString(R.string.sd_card_is_not_available), Toast.LENGTH_SHORT).show()
            return
        }
        mPath = mParamEntity?.path
        if (mPath.isNullOrEmpty()) {
            mPath = Environment.getExternalStorageDirectory().absolutePath
        }
        mFilter = FileFilter(mParamEntity?.fileTypes)
        // Only this listing and later directory listings apply the isGreater/fileSize limit. The
        // getTFileList call takes just the filter.
        mRootListFiles = FileUtils.getFileList(mPath, mFilter!!, mParamEntity?.isGreater, mParamEntity?.fileSize ?: 0)
        mListFiles = FileUtils.getTFileList(this, mFilter!!)
        // Same list object as the one first shown, so the dialog can return to it after navigation
        // has replaced mListFiles.
        mListTFiles = mListFiles
        mPathAdapter = PathAdapter(mListFiles, this, mFilter, mParamEntity?.isMutilyMode ?: false, mParamEntity?.isGreater ?: false, mParamEntity?.fileSize ?: 0)
        recyclerView.layoutManager = LinearLayoutManager(this@FilePickerActivity, RecyclerView.VERTICAL, false)
        mPathAdapter?.setmIconStyle(mParamEntity?.iconStyle ?: 0)
        recyclerView.adapter = mPathAdapter
        mPathAdapter?.setOnItemClickListener(object : PathAdapter.OnItemClickListener{
            override fun click(position: Int) {
                run {
                    // Multi mode ignores clicks here. In single mode, a null isChooseMode still
                    // lets a file be chosen, but chooseDone's limit check runs only when
                    // isChooseMode is explicitly true.
                    if (mParamEntity?.isMutilyMode != true) {
                        if (mListFiles!![position].isDirectory) {
                            checkInDirectory(position, mFilter!!)
                        } else {
                            if (mParamEntity?.isChooseMode != false) {
                                // Example: a first click with maxNum 1 gives size 1. Since 1 > 1
                                // is false, the path is returned at once. A maxNum of 0 skips the
                                // check.
                                mListNumbers.add(mListFiles!![position].absolutePath)
                                chooseDone()
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onBackPressed() {
        back()
    }

    private fun getFileDialog(): Dialog? {
        val dialogFileView = View.inflate(this, R.layout.dialog_file, null)
        fileDialog = BottomDialog(dialogFileView)
        // Swapping lists leaves mPath unchanged, so back() still climbs from the last browsed
        // directory.
        dialogFileView.findViewById<TextView>(R.id.tvRootFolder).setOnClickListener {
            mListFiles = mRootListFiles
            setAdapterList()
            fileDialog?.dismiss()
        }
        dialogFileView.findViewById<TextView>(R.id.tvTFolder).setOnClickListener {
            mListFiles = mListTFiles
            setAdapterList()
            fileDialog?.dismiss()
        }

        dialogFileView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            fileDialog?.dismiss()
        }
        return fileDialog
    }

    private fun back() {
        // Reaching the external storage root ends the picker instead of climbing above it.
        if (mPath == Environment.getExternalStorageDirectory().absolutePath) {
            finish()
        } else {
            if (mPath.isNullOrEmpty()) {
                finish()
            } else {
                val file = File(mPath!!)
                val parentPath = file.parent
                // A null parent, as at the filesystem root, leaves the activity open and
                // unchanged.
                if (parentPath != null) {
                    mPath = parentPath
                    mListFiles = FileUtils.getFileList(mPath, mFilter!!, mParamEntity?.isGreater, mParamEntity?.fileSize ?: 0)
                    mPathAdapter?.setmListData(mListFiles)
                    // Going up clears the selection both in the adapter and in mListNumbers.
                    mPathAdapter?.updateAllSelelcted(false)
                    recyclerView.scrollToPosition(0)
                    mListNumbers.clear()
                }
            }

        }
    }

    /**
     * The mFilter parameter shadows the field of the same name. The only caller passes that field.
     */
    private fun checkInDirectory(position: Int, mFilter: FileFilter) {
        mPath = mListFiles?.get(position)?.absolutePath
        mListFiles = FileUtils.getFileList(mPath, mFilter, mParamEntity?.isGreater, mParamEntity?.fileSize ?: 0)
        setAdapterList()
        recyclerView.scrollToPosition(0)
    }

    private fun setAdapterList() {
        mPathAdapter?.setmListData(mListFiles)
        mPathAdapter?.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_more, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.menu_item_more -> {
                // A new BottomDialog is built on each tap and stored in fileDialog so that its
                // buttons can dismiss it.
                fileDialog = getFileDialog()
                fileDialog?.show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun chooseDone() {
        if (mParamEntity?.isChooseMode == true) {
            mParamEntity?.run {
                if (maxNum > 0) {
                    // Only a count strictly above maxNum is rejected. The toast leaves the
                    // activity open with the selection intact.
                    if (mListNumbers.size > maxNum) {
                        Toast.makeText(this@FilePickerActivity, getString(R.string.have_reached_a_maximum_number_of_optional), Toast.LENGTH_SHORT).show()
                        return
                    }
                }
            }
        }
        val intent = Intent()
        intent.putStringArrayListExtra(RESULT_INFO, mListNumbers)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
