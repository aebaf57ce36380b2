/*
 * Shows a mixed list of folders and files, each with a checkbox, and gathers the checked ones.
 * getItemViewType maps each entry to a row type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it from the entry. A checkbox never toggles itself: a touch on it is
 * passed to the folder or file listener, which is expected to flip the entry's select flag and
 * refresh the row. getSelectModel later reads those flags, while selectCount is tracked separately
 * through getSelectCountText.
 */
package com.renvaria.adpter

import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import com.renvaria.R
import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.model.FileArgumentModel
import com.renvaria.helper.FileHelper

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.view.DecoupledCheckBox

/**
 * Description   : 文件、目录多选
 */
class FileAndFolderMultiSelectAdapter : BaseRecyclerViewAdapter<Any, FileAndFolderMultiSelectAdapter.ViewHolder>() {

    private var onFileItemClickListener: OnFileItemClickListener? = null

    private var onFolderItemClickListener: OnFolderItemClickListener? = null

    /**
     * Running count changed only by getSelectCountText. It is not recomputed from the entries'
     * select flags, so it stays in step only if each call matches a real selection change.
     */
    var selectCount = 0

    fun setOnFolderItemClickListener(onFolderItemClickListener: OnFolderItemClickListener) {
        this.onFolderItemClickListener = onFolderItemClickListener
    }

    fun setOnFileItemClickListener(onFileItemClickListener: OnFileItemClickListener) {
        this.onFileItemClickListener = onFileItemClickListener
    }

    /**
     * Moves selectCount by one and returns it as text. For example, with selectCount at 2, true
     * gives "3" and false gives "1".
     */
    fun getSelectCountText(isSelect: Boolean): String {
        if (isSelect) {
            selectCount++
        } else {
            selectCount--
        }
        return selectCount.toString()
    }

    /**
     * Collects every Dir and File whose select flag is set, in list order, and stores them on arg,
     * replacing its previous dirs and files. With a null arg the lists are still built, but
     * nothing is stored and null is returned.
     */
    fun getSelectModel(arg: FileArgumentModel?): FileArgumentModel? {
        val selFolderList: MutableList<FilesAndFolders.Dir?> = mutableListOf()
        val selFileList: MutableList<FilesAndFolders.File?> = mutableListOf()
        data.forEach {
            if (it is FilesAndFolders.Dir) {
                if (it.select) selFolderList.add(it)
            } else if (it is FilesAndFolders.File) {
                if (it.select) selFileList.add(it)
            }
        }
        arg?.dirs = selFolderList
        arg?.files = selFileList
        return arg
    }

    inner class FileViewHolder(itemView: View) : ViewHolder(itemView) {
        init {
            // Returning true consumes every touch, so the checkbox cannot change its own state.
            // Only ACTION_DOWN calls the listener, giving one call per press. NO_POSITION is
            // skipped because the holder then has no valid adapter position to read data from.
            itemView.findViewById<DecoupledCheckBox>(R.id.cbFileSelect).setOnTouchListener { view, motionEvent ->
                //消费触摸事件，勾选状态交由监听器处理
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION && motionEvent.action == MotionEvent.ACTION_DOWN) {
                    // The cast holds because FileViewHolder is only created for view type 2, which
                    // getItemViewType gives to File entries.
                    onFileItemClickListener?.onClicked(view as CompoundButton, data[position] as FilesAndFolders.File, position)
                }
                true
            }
        }
    }

    inner class FolderViewHolder(itemView: View) : ViewHolder(itemView) {
        init {
            itemView.findViewById<DecoupledCheckBox>(R.id.cbFolderSelect).setOnTouchListener { view, motionEvent ->
                //消费触摸事件，勾选状态交由监听器处理
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION && motionEvent.action == MotionEvent.ACTION_DOWN) {
                    // Same scheme as the file row; view type 1 guarantees a Dir at this position.
                    onFolderItemClickListener?.onClicked(view as CompoundButton, data[position] as FilesAndFolders.Dir, position)
                }
                true
            }
        }
    }

    /**
     * Open so both row holders share one type for the adapter. A plain instance is the fallback
     * row for entries that are neither a folder nor a file.
     */
    open inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)

    /**
     * Entries of different kinds never match, nor do nulls; entries of the same kind match by id.
     */
    override fun areItemsTheSame(oldItem: Any?, newItem: Any?): Boolean =
            if (oldItem is FilesAndFolders.File && newItem is FilesAndFolders.File) {
                oldItem.id == newItem.id
            } else if (oldItem is FilesAndFolders.Dir && newItem is FilesAndFolders.Dir) {
                oldItem.id == newItem.id
            } else {
                false
            }

    override fun areContentsTheSame(oldItem: Any?, newItem: Any?): Boolean =
            if (oldItem is FilesAndFolders.File && newItem is FilesAndFolders.File) {
                oldItem.updateDate == newItem.updateDate
            } else if (oldItem is FilesAndFolders.Dir && newItem is FilesAndFolders.Dir) {
                oldItem.updateDate == newItem.updateDate
            } else {
                false
            }

    /**
     * Null entries and any other type get 0, which onCreateViewHolder turns into an empty View
     * that shows nothing.
     */
    override fun getItemViewType(position: Int): Int =
            when (data[position]) {
                is FilesAndFolders.Dir -> 1
                is FilesAndFolders.File -> 2
                else -> 0
            }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var viewHolder: ViewHolder? = null
        when (viewType) {
            1 -> { //文件夹
                viewHolder = FolderViewHolder(parent.inflate(R.layout.item_recyclerview_folder_operating))

            }
            2 -> { //文件
                viewHolder = FileViewHolder(parent.inflate(R.layout.item_recyclerview_file_operating))
            }
        }
        return viewHolder ?: ViewHolder(View(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Shadows the adapter's data property. A null entry still binds, leaving the names null
        // and the checkbox unchecked.
        val data = data[position]
        holder.itemView.apply {
            when (holder) {
                is FileViewHolder -> {
                    if (data == null || data is FilesAndFolders.File) {
                        findViewById<TextView>(R.id.tvFileName).text = (data as FilesAndFolders.File?)?.name
                        // Shows the created date and the size separated by four tabs.
                        findViewById<TextView>(R.id.tvFileInfo).text = "${(data as FilesAndFolders.File?)?.createDateFormat}\t\t\t\t${(data as FilesAndFolders.File?)?.sizeFormat}"
                        findViewById<DecoupledCheckBox>(R.id.cbFileSelect).isChecked = (data as FilesAndFolders.File?)?.select
                                ?: false
                        // The icon is chosen by FileHelper from the file's mimetype, which may be
                        // null here.
                        findViewById<ImageView>(R.id.ivIcon).setImageResource(FileHelper.obtainFileIcon((data as FilesAndFolders.File?)?.mimetype))
                    }
                }
                is FolderViewHolder -> {
                    if (data == null || data is FilesAndFolders.Dir) {
                        findViewById<TextView>(R.id.tvFolderName).text = (data as FilesAndFolders.Dir?)?.name
                        findViewById<DecoupledCheckBox>(R.id.cbFolderSelect).isChecked = (data as FilesAndFolders.Dir?)?.select
                                ?: false
                    }
                }
            }
        }
    }


    interface OnFileItemClickListener {
        fun onClicked(compoundButton: CompoundButton, file: FilesAndFolders.File, position: Int)
    }

    interface OnFolderItemClickListener {
        fun onClicked(compoundButton: CompoundButton, dir: FilesAndFolders.Dir, position: Int)
    }
}
