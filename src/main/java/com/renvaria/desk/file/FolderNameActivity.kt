/*
 * Lets the user rename a folder and returns the new name to the caller. The caller builds the
 * launch intent with initIntent and reads the result with getData. On start, the screen fills the
 * edit field with the current name. The toolbar save button is enabled only for a non-blank name
 * that differs from it. Save sends the name, type and folder ids to FileInterface.renameFolder,
 * and on success finishes with RESULT_OK.
 */
package com.renvaria.desk.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.R
import com.renvaria.core.http.FileInterface
import com.renvaria.core.http.callback.IOnRequestCallback
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.view.OneKeyClearEditText
import org.norridor.net.base.BaseNetworkRequest

class FolderNameActivity : BaseToolbarActivity() {
    companion object {
        private const val TYPE_KEY = "type"
        private const val FOLDER_ID_KEY = "folder_id"
        private const val FOLDER_NAME_KEY = "folder_name"
        private const val ROOT_FOLDER_ID_KEY = "root_folder_id"
        /**
         * A null folderId or rootFolderId comes back as -1 from the getters below.
         */
        fun initIntent(context: Context, type: Int, folderId: Long?, folderName: String?, rootFolderId: Long?): Intent {
            return Intent(context, FolderNameActivity::class.java)
                    .putExtra(TYPE_KEY, type)
                    .putExtra(FOLDER_ID_KEY, folderId)
                    .putExtra(FOLDER_NAME_KEY, folderName)
                    .putExtra(ROOT_FOLDER_ID_KEY, rootFolderId)
        }

        /**
         * Returns null when the screen closed without the success result, such as on back.
         */
        fun getData(data: Intent?): String? = data?.getStringExtra(FOLDER_NAME_KEY)
    }

    /**
     * Stays null until onCreateOptionsMenu builds the button, hence the safe calls.
     */
    private var saveBtn: View? = null
    private fun getType(): Int {
        // Defaults to 0 when absent and goes to renameFolder unchanged.
        return intent.getIntExtra(TYPE_KEY, 0);
    }

    /**
     * Bundle falls back to the default -1 when the extra is missing or stored as null.
     */
    private fun getFolderId(): Long {
        return intent.getLongExtra(FOLDER_ID_KEY, -1);
    }

    private fun getFolderName(): String? {
        return intent.getStringExtra(FOLDER_NAME_KEY);
    }

    private fun getRootFolderId(): Long {
        return intent.getLongExtra(ROOT_FOLDER_ID_KEY, -1);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folder_name)

        initCenterTitle(getString(R.string.folder_name))
        setBorderEnable(false)

        val etFolderName = findViewById<OneKeyClearEditText>(R.id.etFolderName)
        etFolderName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // With an original name of "Docs", typing "Docs" or "  " disables save, and
                // "Docs2" enables it.
                saveBtn?.isEnabled = s != null && !s.isNullOrBlank() && s.toString() != getFolderName();
            }
        })

        etFolderName.setText(getFolderName())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        saveBtn = ToolbarHelper.builderBlueBgBtn(menuInflater, menu, getString(R.string.save)) {
            // The name is read from the field at click time, not when the menu was built.
            FileInterface.renameFolder(getType(), getFolderId(), findViewById<OneKeyClearEditText>(R.id.etFolderName).text.toString(), getRootFolderId(), object : IOnRequestCallback<BaseNetworkRequest> {
                override fun onSuccess(succeedData: BaseNetworkRequest) {
                    // Reads the field again, so the returned name is the one just sent.
                    setResult(Activity.RESULT_OK, Intent().putExtra(FOLDER_NAME_KEY, findViewById<OneKeyClearEditText>(R.id.etFolderName).text.toString()))
                    finish()
                }
            })
        }
        // Follows the text already in the field, the same rule as the text watcher: enabled only
        // for a new, non-blank name.
        val text = findViewById<OneKeyClearEditText>(R.id.etFolderName).text
        saveBtn?.isEnabled = !text.isNullOrBlank() && text.toString() != getFolderName()
        return super.onCreateOptionsMenu(menu)
    }
}
