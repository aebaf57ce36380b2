/*
 * Shows a mixed list of folder and file entries in a RecyclerView, taking the item list from the
 * base adapter's data. getItemViewType maps each entry to a view type, onCreateViewHolder inflates
 * the matching row, and onBindViewHolder fills it and then applies the optional enable filter. The
 * selectModel flag is state shared by binding and clicks. In that mode rows show a checkbox and
 * their content slides right, and taps toggle selection instead of reaching the click listeners.
 * Callers register each listener through its setter, and any that is never set is skipped.
 */
package com.renvaria.adpter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.renvaria.R
import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.helper.FileHelper

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.DensityHelper
import org.norridor.common.kxt.inflate
import org.norridor.common.view.DecoupledCheckBox

class FileAndFolderAdapter(context: Context) : BaseRecyclerViewAdapter<Any, FileAndFolderAdapter.ViewHolder>() {

    /**
     * When set, each bound row is disabled and drawn at 0.53 alpha if this returns false. When
     * null, binding leaves alpha and enabled state untouched.
     */
    var itemEnableFilter: ((Any) -> Boolean)? = null
    private var onFileItemClickListener: OnFileItemClickListener? = null
    private var onFileMoreItemClickListener: OnFileMoreItemClickListener? = null
    private var onFolderItemClickListener: OnFolderItemClickListener? = null
    private var onFolderMoreItemClickListener: OnFolderMoreItemClickListener? = null
    private var onFolderInfoItemClickListener: OnFolderInfoItemClickListener? = null
    /**
     * Null counts as 2. A value below 2 gives file rows an ellipsis icon, and anything else gives
     * a download icon: 1 gives the ellipsis, while null or 3 gives the download icon.
     */
    var selfPower: Int? = null
    /**
     * Hides or shows only the folder "more" icon, because file rows never read this flag.
     */
    var moreItemEnable: Boolean = true
    var isShowFolderInfo: Boolean = false
    var selectModel: Boolean = false
        set(value) {
            // Returning on an unchanged value skips the listener call and the full rebind.
            if (value == field) return
            // Leaving selection mode clears the select flag on every Dir and File entry first, so
            // the rebind below draws every checkbox unchecked.
            if (value.not()) data.map { if (it is FilesAndFolders.Dir) it.select = false else if (it is FilesAndFolders.File) it.select = false }
            field = value
            // The listener runs after the new value is stored but before the rows are rebound.
            onSelectModelChangeListener?.onChange(selectModel)
            notifyDataSetChanged()
        }
    private var onSelectItemChangeListener: OnSelectItemChangeListener? = null
    /**
     * 38dp is converted to pixels once at construction, giving the distance row content slides
     * when the selection checkbox appears.
     */
    private val offset: Float = DensityHelper.dip2px(context, 38F)
    private var onSelectModelChangeListener: OnSelectModelChangeListener? = null

    fun setOnSelectItemChangeListener(onSelectItemChangeListener: OnSelectItemChangeListener) {
        this.onSelectItemChangeListener = onSelectItemChangeListener
    }

    fun setOnSelectModelChangeListener(onSelectModelChangeListener: OnSelectModelChangeListener) {
        this.onSelectModelChangeListener = onSelectModelChangeListener
    }

    fun setOnFolderInfoItemClickListener(onFolderInfoItemClickListener: OnFolderInfoItemClickListener) {
        this.onFolderInfoItemClickListener = onFolderInfoItemClickListener
    }

    fun setOnFolderItemClickListener(onFolderItemClickListener: OnFolderItemClickListener) {
        this.onFolderItemClickListener = onFolderItemClickListener
    }

    fun setOnFolderMoreItemClickListener(onFolderMoreItemClickListener: OnFolderMoreItemClickListener) {
        this.onFolderMoreItemClickListener = onFolderMoreItemClickListener
    }

    fun setOnFileItemClickListener(onFileItemClickListener: OnFileItemClickListener) {
        this.onFileItemClickListener = onFileItemClickListener
    }

    fun setOnFileMoreItemClickListener(onFileMoreItemClickListener: OnFileMoreItemClickListener) {
        this.onFileMoreItemClickListener = onFileMoreItemClickListener
    }

    /**
     * Two entries match only when both are Files or both are Dirs with equal ids. A File and a Dir
     * sharing an id, or any other type of entry, never match.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
            if (oldItem is FilesAndFolders.File && newItem is FilesAndFolders.File) oldItem.id == newItem.id
            else if (oldItem is FilesAndFolders.Dir && newItem is FilesAndFolders.Dir) oldItem.id == newItem.id
            else false

    /**
     * Only the name is compared, so a change to other fields, such as select, does not count as
     * changed content.
     */
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean =
            if (oldItem is FilesAndFolders.File && newItem is FilesAndFolders.File) oldItem.name == newItem.name
            else if (oldItem is FilesAndFolders.Dir && newItem is FilesAndFolders.Dir) oldItem.name == newItem.name
            else false

    /**
     * Dir maps to 1 and File to 2, while anything else maps to 0, which onCreateViewHolder turns
     * into an empty row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is FilesAndFolders.Dir -> 1
            is FilesAndFolders.File -> 2
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            // The numbers match getItemViewType: 1 inflates a folder row and 2 a file row.
            1 -> FolderViewHolder(parent.inflate(R.layout.item_recyclerview_folder))
            2 -> FileViewHolder(parent.inflate(R.layout.item_recyclerview_file))
            else -> ViewHolder(View(parent.context))
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        val view = holder.itemView
        // A plain ViewHolder, used for type 0, matches neither branch, so its empty view is left
        // as created.
        when (holder) {
            is FileViewHolder -> onBindFileViewHolder(item, view)
            is FolderViewHolder -> onBindFolderViewHolder(item, view)
        }
        // The filter runs after type-specific binding so it can override the row's appearance
        // regardless of type.
        itemEnableFilter?.also {
            val isEnable = it(item)
            view.alpha = if (isEnable) 1.0F else 0.53F
            view.isEnabled = isEnable
        }
    }

    private fun onBindFolderViewHolder(any: Any?, itemView: View) {
        // A null entry is also bound, giving a null name and an unchecked box. Any other
        // mismatched type skips this block.
        if (any == null || any is FilesAndFolders.Dir) {
            val any = any as FilesAndFolders.Dir?
            itemView.findViewById<ImageView>(R.id.ivFolderInfo).visibility = if (isShowFolderInfo) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tvFolderName).text = any?.name
            itemView.findViewById<ImageView>(R.id.ivFolderMore).visibility = if (moreItemEnable) View.VISIBLE else View.GONE
            itemView.findViewById<DecoupledCheckBox>(R.id.cbFolderSelect).isChecked = any?.select ?: false
        }
        // Checkbox visibility and the slide run for every entry reaching this method, even when
        // the block above was skipped.
        itemView.findViewById<DecoupledCheckBox>(R.id.cbFolderSelect).visibility = if (selectModel) View.VISIBLE else View.GONE
        val container = itemView.findViewById<ConstraintLayout>(R.id.llFolderItemContent)
        setupItemXOffset(selectModel, container)
    }

    private fun onBindFileViewHolder(any: Any?, itemView: View) {
        if (any == null || any is FilesAndFolders.File) {
            val any = any as FilesAndFolders.File?
            itemView.findViewById<TextView>(R.id.tvFileName).text = any?.name
            // The date and size are joined with four tabs. For a null entry the template renders
            // each missing value as the text "null".
            itemView.findViewById<TextView>(R.id.tvFileInfo).text = "${any?.createDateFormat}\t\t\t\t${any?.sizeFormat}"
            itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(FileHelper.obtainFileIcon(any?.mimetype))
            itemView.findViewById<DecoupledCheckBox>(R.id.cbFileSelect).isChecked = any?.select ?: false
            itemView.findViewById<ImageView>(R.id.ivFileMore).setImageResource(if ((selfPower ?: 2) < 2) R.drawable.ic_ellipsis else R.drawable.ic_download)
        }
        itemView.findViewById<DecoupledCheckBox>(R.id.cbFileSelect).visibility = if (selectModel) View.VISIBLE else View.GONE
        val container = itemView.findViewById<ConstraintLayout>(R.id.llFileItemContent)
        setupItemXOffset(selectModel, container)
    }

    // The view's tag holds the settled X offset, so a rebind at the same offset skips the animation.
    private fun setupItemXOffset(isOpne: Boolean, view: View) {
        // The tag is null on a fresh view, so the first bind always animates. For example, with
        // selectModel false the end is 0, which is not null, so the row slides from offset to 0.
        val tag = view.tag as Float?
        val start = if (isOpne) 0F else offset
        val end = if (isOpne) offset else 0F
        if (end == tag) {
            view.translationX = end
            view.tag = end
        } else {
            // A 200 ms slide is used. The tag is only written when the animation finishes or is
            // cancelled, so a rebind during the slide starts another animation.
            ObjectAnimator.ofFloat(view, View.TRANSLATION_X, start, end).setDuration(200).apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}
                    override fun onAnimationEnd(animation: Animator?) {
                        view.tag = end
                    }

                    // Recording the end on cancel as well keeps the tag matching the target after
                    // an interrupted slide.
                    override fun onAnimationCancel(animation: Animator?) {
                        view.tag = end
                    }

                    override fun onAnimationStart(animation: Animator?) {}
                })
            }.start()
        }
    }

    /**
     * Used directly only for entries that are neither File nor Dir.
     */
    open inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<Any, ViewHolder>.BaseViewHolder(itemView)

    inner class FileViewHolder(itemView: View) : ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // NO_POSITION means the holder has been removed or is awaiting layout, so the
                // click is dropped rather than reading a stale index.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // The cast relies on the entry at this position still being a File, which
                    // holds because this holder type is only created for File entries.
                    val file = data[position] as FilesAndFolders.File
                    if (selectModel) {
                        // The checkbox is toggled first, and its new checked state is then copied
                        // into the entry, so the view and the data agree before the listener runs.
                        itemView.findViewById<DecoupledCheckBox>(R.id.cbFileSelect).toggle()
                        file.select = itemView.findViewById<DecoupledCheckBox>(R.id.cbFileSelect).isChecked
                        onSelectItemChangeListener?.onFileChange(file)
                    } else onFileItemClickListener?.onClicked(it, file, position)
                }
            }
            itemView.findViewById<ImageView>(R.id.ivFileMore).setOnClickListener {
                val position = adapterPosition
                // The "more" button does nothing in selection mode.
                if (position != RecyclerView.NO_POSITION && selectModel.not()) onFileMoreItemClickListener?.onClicked(it, data[position] as FilesAndFolders.File, position)
            }
        }
    }

    inner class FolderViewHolder(itemView: View) : ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // Mirrors the file row: a tap in selection mode toggles the checkbox, copies
                    // its state into the Dir's select flag and reports it, and otherwise forwards
                    // the click.
                    val folder = data[position] as FilesAndFolders.Dir
                    if (selectModel) {
                        itemView.findViewById<DecoupledCheckBox>(R.id.cbFolderSelect).toggle()
                        folder.select = itemView.findViewById<DecoupledCheckBox>(R.id.cbFolderSelect).isChecked
                        onSelectItemChangeListener?.onFolderChange(folder)
                    } else onFolderItemClickListener?.onClicked(it, folder, position)
                }
            }
            itemView.findViewById<ImageView>(R.id.ivFolderMore).setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION && selectModel.not()) onFolderMoreItemClickListener?.onClicked(it, data[position] as FilesAndFolders.Dir, position)
            }
            itemView.findViewById<ImageView>(R.id.ivFolderInfo).setOnClickListener {
                val position = adapterPosition
                // Unlike the "more" button, the info button still reports clicks in selection
                // mode.
                if (position != RecyclerView.NO_POSITION) onFolderInfoItemClickListener?.onClicked(it, data[position] as FilesAndFolders.Dir, position)
            }
        }
    }

    /**
     * Each click callback receives the tapped view, the entry and its adapter position at the time
     * of the click.
     */
    interface OnFileItemClickListener {
        fun onClicked(view: View, file: FilesAndFolders.File, position: Int)
    }

    interface OnFileMoreItemClickListener {
        fun onClicked(view: View, file: FilesAndFolders.File, position: Int)
    }

    interface OnFolderItemClickListener {
        fun onClicked(view: View, folder: FilesAndFolders.Dir, position: Int)
    }

    interface OnFolderMoreItemClickListener {
        fun onClicked(view: View, folder: FilesAndFolders.Dir, position: Int)
    }

    interface OnFolderInfoItemClickListener {
        fun onClicked(view: View, folder: FilesAndFolders.Dir, position: Int)
    }

    /**
     * Receives the new selectModel value after it is stored.
     */
    interface OnSelectModelChangeListener {
        fun onChange(select: Boolean)
    }

    /**
     * Called after the entry's select flag has been updated from the checkbox.
     */
    interface OnSelectItemChangeListener {
        fun onFileChange(file: FilesAndFolders.File)
        fun onFolderChange(folder: FilesAndFolders.Dir)
    }
}
