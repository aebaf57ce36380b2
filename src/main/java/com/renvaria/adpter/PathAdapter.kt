/*
 * Lists a folder's entries for the file picker, keeping one check flag per row in mCheckedFlags.
 * The flags are sized to the list at construction and rebuilt by setmListData, so their length
 * follows the current list. Folders show how many entries FileUtils.getFileList finds under the
 * filter and size rule. Files show their formatted length. Row taps go to the OnItemClickListener
 * with the holder's adapter position.
 */
package com.renvaria.adpter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.renvaria.R
import org.norridor.common.util.FileFilter
import org.norridor.common.util.FileUtils
import org.norridor.common.util.Formatter
import java.io.File

/**
 * The file picker's list: folders with their entry count, files with their size. In multi mode
 * each row has a check box.
 */
class PathAdapter(private var mListData: List<File>?,
                  private val mContext: Context,
                  private val mFileFilter: FileFilter?,
                  private val mMutilyMode: Boolean,
                  private val mIsGreater: Boolean,
                  private val mFileSize: Long) : RecyclerView.Adapter<PathAdapter.PathViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    /**
     * One flag per row, indexed by position; a null list gives an empty array.
     */
    private var mCheckedFlags = BooleanArray(mListData?.size ?: 0)
    private var mIconStyle = 0

    fun setmIconStyle(iconStyle: Int) {
        mIconStyle = iconStyle
    }

    fun setmListData(listData: List<File>?) {
        mListData = listData
        // Every row of the new list starts unchecked. No notify call is made here.
        mCheckedFlags = BooleanArray(listData?.size ?: 0)
    }

    fun updateAllSelelcted(isAllSelected: Boolean) {
        // Sets every row's flag at once and redraws, as for select-all in multi mode.
        mCheckedFlags.fill(isAllSelected)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun getItemCount() = mListData?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PathViewHolder {
        return PathViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_path, parent, false))
    }

    override fun onBindViewHolder(holder: PathViewHolder, position: Int) {
        val file = mListData!![position]
        holder.tvName.text = file.name
        if (file.isDirectory) {
            holder.ivType.setImageResource(R.drawable.ic_folder)
            // A missing filter falls back to a FileFilter built with a null type array. mIsGreater
            // and mFileSize decide whether only larger or only smaller files are counted.
            val count = FileUtils.getFileList(file.absolutePath, mFileFilter ?: FileFilter(null as Array<String>?), mIsGreater, mFileSize).size
            holder.tvDetail.text = mContext.getString(R.string.file_picker_item_count, count)
        } else {
            holder.ivType.setImageResource(R.drawable.ic_unkown_file)
            holder.tvDetail.text = Formatter.formatFileSize(file.length())
        }
        holder.cbChoose.visibility = if (mMutilyMode) View.VISIBLE else View.GONE
        // The old listener is removed first, so restoring the stored state does not fire it and
        // write back into the flags.
        holder.cbChoose.setOnCheckedChangeListener(null)
        holder.cbChoose.isChecked = mCheckedFlags[position]
        // adapterPosition is read when the box is toggled, not when the row is bound, so the flag
        // follows the row if items shift without a rebind.
        holder.cbChoose.setOnCheckedChangeListener { _, isChecked -> mCheckedFlags[holder.adapterPosition] = isChecked }
        holder.itemView.setOnClickListener { onItemClickListener?.click(holder.adapterPosition) }
    }

    class PathViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivType: ImageView = itemView.findViewById(R.id.ivType)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvDetail: TextView = itemView.findViewById(R.id.tvDetail)
        val cbChoose: CheckBox = itemView.findViewById(R.id.cbChoose)
    }

    interface OnItemClickListener {
        fun click(position: Int)
    }
}
