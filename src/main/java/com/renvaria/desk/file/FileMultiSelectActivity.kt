/*
 * Shows the files and folders of one directory as a checkbox list and returns the user's selection
 * to the calling screen, either as a move result or as a delete result. Callers build the launch
 * intent with initIntent, which stores the FileArgumentModel that later drives both the listing
 * request and the returned selection. onCreate loads the listing through FileInterface and hands
 * it to the lazily built adapter. Move first opens FileMoveTargetActivity and finishes only when
 * that screen returns OK. Delete asks for confirmation and then finishes with RESULT_DEL, whose
 * data getDelData reads back.
 */
package com.renvaria.desk.file

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.widget.CompoundButton
import android.widget.Toast

import co.rendara.base.activity.BaseToolbarActivity

import org.norridor.common.widget.RecyclerViewItemDecoration
import com.renvaria.R
import com.renvaria.adpter.FileAndFolderMultiSelectAdapter
import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.http.FileInterface
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.model.FileArgumentModel
import com.renvaria.core.parameters.BaseParameters

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_file_multi_select.*

import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper

import rx_activity_result2.RxActivityResult

class FileMultiSelectActivity : BaseToolbarActivity() {

    /**
     * Re-read from the intent on every access, with no caching, so it relies on the extra that
     * initIntent puts there.
     */
    private val argModel: FileArgumentModel
        get() = intent.getParcelableExtra(FILE_ARGUMENT_EXTRA)

    /**
     * Building the adapter also attaches it to recyclerView. That needs the view from
     * setContentView, so first use must come after it: a button tap or the load callback.
     */
    private val adapter by lazy {
        FileAndFolderMultiSelectAdapter().apply {
            setOnFileItemClickListener(object : FileAndFolderMultiSelectAdapter.OnFileItemClickListener {
                override fun onClicked(compoundButton: CompoundButton, file: FilesAndFolders.File, position: Int) {
                    // The model flag is flipped first and then copied onto the checkbox, so the
                    // view always mirrors the data; the new state then goes to getSelectCountText.
                    file.select = !file.select
                    compoundButton.isChecked = file.select
                    getSelectCountText(file.select)
                }

            })
            setOnFolderItemClickListener(object : FileAndFolderMultiSelectAdapter.OnFolderItemClickListener {
                override fun onClicked(compoundButton: CompoundButton, dir: FilesAndFolders.Dir, position: Int) {
                    dir.select = !dir.select
                    compoundButton.isChecked = dir.select
                    getSelectCountText(dir.select)
                }
            })
            recyclerView.adapter = this
            // Divider 0.5dp thick, inset 48dp at the start and 24dp at the end, and drawn under
            // the last row as well.
            recyclerView.addItemDecoration(RecyclerViewItemDecoration.Builder(this@FileMultiSelectActivity)
                    .thickness(DensityHelper.dip2px(this@FileMultiSelectActivity, 0.5f).toInt())
                    .paddingStart(DensityHelper.dip2px(this@FileMultiSelectActivity, 48f).toInt())
                    .paddingEnd(DensityHelper.dip2px(this@FileMultiSelectActivity, 24f).toInt())
                    .lastLineVisible(true)
                    .color(ContextCompat.getColor(this@FileMultiSelectActivity, R.color.Color_LibBase_Gray))
                    .create())

            recyclerView.layoutManager = LinearLayoutManager(this@FileMultiSelectActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_multi_select)
        initCenterTitle(getString(R.string.file))
        setBorderEnable(false)
        tvMove.setOnClickListener {
            // Both actions share this guard, so nothing starts with an empty selection.
            if (adapter.selectCount == 0) {
                Toast.makeText(this, getString(R.string.please_select_at_least_one_file), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Only RESULT_OK from the target screen finishes this screen, forwarding that screen's
            // data under RESULT_MOVE. Any other result leaves the selection open for another try.
            RxActivityResult.on(this)
                    .startIntent(FileMoveTargetActivity.initIntent(this, adapter.getSelectModel(argModel)))
                    .subscribe(Consumer { result ->
                        if (result.resultCode() == Activity.RESULT_OK) {
                            setResult(RESULT_MOVE, result.data())
                            finish()
                        }
                    })
        }
        tvDel.setOnClickListener {
            if (adapter.selectCount == 0) {
                Toast.makeText(this, getString(R.string.please_select_at_least_one_file), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            NotificationHelper.showSimpleDialog(
                    this@FileMultiSelectActivity,
                    getString(R.string.confirm_to_delete_file_and_folder_in_batched),
                    getString(R.string.confirm),
                    DialogInterface.OnClickListener { _, _ ->
                        setResult(RESULT_DEL, Intent().putExtra(FILE_DEL_EXTRA, adapter.getSelectModel(argModel)))
                        finish()
                    },
                    getString(R.string.cancel), null)
        }
        getFilesAndFolders()
    }

    private fun getFilesAndFolders() {
        val argModel = this.argModel
        // Missing arguments fall back in order: keyId to the current user id, type to 3, parentId
        // and rootDirId to 0.
        FileInterface.getFilesAndFolders(argModel.keyId ?: BaseParameters.userId,
                argModel.type?.toInt() ?: 3,
                argModel.parentId ?: 0,
                argModel.rootDirId ?: 0,
                object : IOnRequestCallback<FilesAndFolders> {
                    override fun onSuccess(t: FilesAndFolders) {
                        // The list is passed on as-is, even when data or list is null.
                        adapter.setData(t.data?.list)
                    }
                })
    }


    companion object {
        private const val FILE_ARGUMENT_EXTRA = "file_argument"
        private const val FILE_DEL_EXTRA = "file_del"
        /**
         * Result codes 1000 for delete and 1001 for move; callers can read them but not change
         * them.
         */
        var RESULT_DEL = 1000
            private set
        var RESULT_MOVE = 1001
            private set

        fun initIntent(context: Context, model: FileArgumentModel): Intent {
            return Intent(context, FileMultiSelectActivity::class.java).putExtra(FILE_ARGUMENT_EXTRA, model)
        }

        /**
         * Meaningful only for an intent from a RESULT_DEL finish, since only the delete path puts
         * this extra.
         */
        fun getDelData(intent: Intent): FileArgumentModel {
            return intent.getParcelableExtra(FILE_DEL_EXTRA)
        }
    }
}
