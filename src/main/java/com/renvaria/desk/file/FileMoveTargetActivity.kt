/*
 * Shows a folder browser in which the user picks where to move the files described by the
 * FileArgumentModel passed in through initIntent. The presenter loads each level and performs the
 * move, and it reports back through the View callbacks. The activity puts each listing into
 * recyclerView and keeps a breadcrumb row of radio buttons in rgLabel, one per opened level, with
 * rbFile as the top level. Checking a breadcrumb asks the presenter for that level by its index,
 * and the reply trims every button after it.
 */
package com.renvaria.desk.file

import android.animation.LayoutTransition
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import co.rendara.base.activity.BaseToolbarActivity

import com.renvaria.R
import com.renvaria.adpter.FileAndFolderAdapter
import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.model.FileArgumentModel

import kotlinx.android.synthetic.main.activity_file_move_target.*

import org.norridor.common.helper.ToolbarHelper

//文件和文件夹移动目标
class FileMoveTargetActivity : BaseToolbarActivity(), FileMoveTargetContract.View {
    companion object {
        private const val FILE_ARGUMENT_EXTRA = "file_argument"
        private const val FILE_MOVE_EXTRA = "file_move"
        fun initIntent(context: Context, model: FileArgumentModel?): Intent {
            return Intent(context, FileMoveTargetActivity::class.java)
                    .putExtra(FILE_ARGUMENT_EXTRA, model)
        }

        /**
         * Reads the model that onMoveSuccess puts into the result intent, so it applies to the
         * intent returned with RESULT_OK, not to the launching one.
         */
        fun getData(intent: Intent): FileArgumentModel {
            return intent.getParcelableExtra(FILE_MOVE_EXTRA)
        }
    }

    /**
     * Built on first use from the model that initIntent stored; the adapter's filter and click
     * listener also reach it.
     */
    private val presenter: FileMoveTargetPresenter by lazy {
        val model = intent.getParcelableExtra<FileArgumentModel>(FILE_ARGUMENT_EXTRA)
        FileMoveTargetPresenter(this@FileMoveTargetActivity, model)
    }

    /**
     * Created on first access, which also attaches it and a vertical layout manager to
     * recyclerView; the first setData in a load callback triggers this.
     */
    private val adapter by lazy {
        val adapter = FileAndFolderAdapter(this@FileMoveTargetActivity)
        adapter.isShowFolderInfo = false
        adapter.moreItemEnable = false
        // Only folders that are not being moved can be chosen as a target
        adapter.itemEnableFilter = {
            it !is FilesAndFolders.File? && it is FilesAndFolders.Dir? && !presenter.isMoveDir(it?.id)
        }
        // The reply to this request arrives in onGetChildrenFileSuccess, which adds a breadcrumb
        // for the opened folder.
        adapter.setOnFolderItemClickListener(object : FileAndFolderAdapter.OnFolderItemClickListener {
            override fun onClicked(view: View, dir: FilesAndFolders.Dir, position: Int) {
                presenter.getChildrenFile(dir.id, dir.name)
            }
        })
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this@FileMoveTargetActivity)
        adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_file_move_target)
        title = null
        setBorderEnable(false)

        rgLabel.layoutTransition = LayoutTransition()

        // The top-level breadcrumb maps to position 0; only becoming checked triggers a load, not
        // being unchecked.
        rbFile
                .setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                presenter.getFilesAndFoldersByPosition(0)
            }
        }

        tvMove.setOnClickListener { presenter.moveCurrentDir() }

        // The reply arrives in onGetFilesAndFoldersSuccess.
        presenter.getFilesAndFolders()
    }

    override fun onMoveSuccess(model: FileArgumentModel) {
        showComToast(getString(R.string.completed))
        setResult(RESULT_OK, Intent().putExtra(FILE_MOVE_EXTRA, model))
        finish()
    }

    override fun onGetFilesAndFoldersSuccess(filesAndFolders: FilesAndFolders) {
        runLayoutAnimation(0)

        // If rbFile was not already checked, this fires its listener, which also asks the
        // presenter for position 0.
        findViewById<RadioButton>(R.id.rbFile).isChecked = true
        filesAndFolders.data?.name?.let {
            findViewById<RadioButton>(R.id.rbFile).text = it
        }
        adapter.setData(filesAndFolders.data?.list)

        // The move button follows the presenter's isMove after every load.
        tvMove.isEnabled = presenter.isMove
    }

    override fun onGetChildrenFileSuccess(filesAndFolders: FilesAndFolders, parentFolderName: String?, dirId: Long?) {
        runLayoutAnimation(0)

        val radioButton = View.inflate(this, R.layout.radio_button_project_label, null) as RadioButton
        radioButton.id = View.generateViewId()
        radioButton.text = ">\t\t$parentFolderName"
        // Checked before its listener is attached, so adding it does not request the level that
        // was just loaded again.
        radioButton.isChecked = true

        // Read before addView, so it equals the index the new button takes; with a childCount of
        // 2, the button sits at index 2 and later asks for position 2.
        val position = rgLabel.childCount

        rgLabel.addView(radioButton)

        radioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                presenter.getFilesAndFoldersByPosition(position)
            }
        }

        adapter.setData(filesAndFolders.data?.list)
        adapter.notifyDataSetChanged()

        tvMove.isEnabled = presenter.isMove
    }

    override fun onGetFilesAndFoldersByPosition(data: FilesAndFolders.Data?, position: Int) {
        // Type 1 slides the list in from the left, used when returning to an earlier level.
        runLayoutAnimation(1)

        adapter.setData(data?.list)
        adapter.notifyDataSetChanged()

        // Always removes the last child, so the labels after position are dropped; with 4 labels
        // and position 1, the loop runs twice and leaves indices 0 and 1.
        for (index in position + 1 until rgLabel.childCount) {
            rgLabel.removeViewAt(rgLabel.childCount - 1)
        }

        tvMove.isEnabled = presenter.isMove

    }

    /**
     * Checking the second-to-last label fires its listener, which requests that level, and the
     * reply then trims the last label; this needs at least two labels.
     */
    override fun onGoBack(data: FilesAndFolders.Data?) {
        (rgLabel.getChildAt(rgLabel.childCount - 2) as RadioButton).isChecked = true
    }

    override fun onBackPressed() {
        // When goBack returns false, the default behaviour closes the screen.
        if (!presenter.goBack()) {
            super.onBackPressed()
        }
    }

    private fun runLayoutAnimation(type: Int) {
        recyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(this@FileMoveTargetActivity, if (type == 0) R.anim.layout_animation_from_right else R.anim.layout_animation_from_left)
        recyclerView.scheduleLayoutAnimation()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        ToolbarHelper.builderTextBtn(
                menuInflater,
                menu,
                getString(R.string.cancel),
                ContextCompat.getColor(this, R.color.Color_LibBase_Accent),
                {
                    // Cancel closes the screen without setting a result.
                    finish()
                }
        )
        return super.onCreateOptionsMenu(menu)
    }

    private fun showComToast(msg: String) {
        // Uses a custom layout shown in the centre of the screen instead of the default toast
        // look.
        val toast = Toast(applicationContext)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.toast_oper_complete, null) as View
        val text = view.findViewById<View>(R.id.tv_msg) as TextView
        text.text = msg
        toast.view = view
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
