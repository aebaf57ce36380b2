/*
 * Collects a folder name, asks FileInterface to create a child folder from the ids in the passed
 * FileArgumentModel, and returns the new Dir to the caller as an activity result. A caller starts
 * it with an intent from initIntent and reads the result with getData under the same private key.
 * onCreate installs a watcher that enables the toolbar button, but that button only exists once
 * onCreateOptionsMenu has built it.
 */
package com.renvaria.desk.file

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View

import co.rendara.base.activity.BaseToolbarActivity

import com.renvaria.R
import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.http.FileInterface
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.model.FileArgumentModel

import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.view.OneKeyClearEditText

class CreateFolderActivity : BaseToolbarActivity() {

    companion object {
        private const val ARG_KEY = "arg"
        private const val NEW_DIR_KEY = "new_dir"

        fun initIntent(context: Context, arg: FileArgumentModel?): Intent {
            return Intent(context, CreateFolderActivity::class.java).putExtra(ARG_KEY, arg)
        }

        /**
         * Returns null when data is null or lacks the extra, e.g. when the screen closed without a
         * successful create.
         */
        fun getData(data: Intent?): FilesAndFolders.Dir? {
            return data?.getParcelableExtra(NEW_DIR_KEY)
        }
    }

    /**
     * Read from the intent on every access rather than cached, and null if the caller passed null.
     */
    private val arg: FileArgumentModel?
        get() = intent.getParcelableExtra(ARG_KEY)

    /**
     * Null until onCreateOptionsMenu runs, so edits made before then change nothing.
     */
    private var completeBtn: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_folder)

        initCenterTitle(getString(R.string.new_folder))
        setBorderEnable(false)

        findViewById<OneKeyClearEditText>(R.id.etFolderName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // e.g. "  " disables the button, "a" enables it.
                completeBtn?.isEnabled = !s.isNullOrBlank()
            }
        })

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        completeBtn = ToolbarHelper.builderBlueBgBtn(menuInflater, menu, getString(R.string.complete)) {

            // If arg is null, every id is sent as null. Only onSuccess is overridden here, and
            // only it calls finish.
            FileInterface.createChildFolder(
                    arg?.keyId,
                    arg?.type,
                    arg?.parentId,
                    findViewById<OneKeyClearEditText>(R.id.etFolderName).text.toString(),
                    arg?.rootDirId,
                    object : IOnRequestCallback<FilesAndFolders.Dir?> {
                        override fun onSuccess(data: FilesAndFolders.Dir?) {
                            // data may itself be null, in which case getData returns null.
                            setResult(RESULT_OK, Intent().putExtra(NEW_DIR_KEY, data))
                            finish()
                        }
                    })
        }
        // The button starts enabled only if the name field already holds non-blank text;
        // onTextChanged keeps it in step afterwards.
        completeBtn?.isEnabled = !findViewById<OneKeyClearEditText>(R.id.etFolderName).text.isNullOrBlank()

        return super.onCreateOptionsMenu(menu)
    }

}
