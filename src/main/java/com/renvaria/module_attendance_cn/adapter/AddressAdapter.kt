/*
 * Lists POI search results and, when isCheck is on, tracks one selected row in a parallel boolean
 * array. setData resets the array to the new list size, addData grows it while keeping earlier
 * flags, and saveSelect clears every flag before marking one row and redrawing. isCheck must be
 * set before data is supplied, because checks is only allocated inside setData or addData, and
 * binding or selecting reads it with !!.
 */
package com.renvaria.module_attendance_cn.adapter

import android.view.View
import android.view.ViewGroup
import com.baidu.mapapi.search.core.PoiInfo
import com.renvaria.module_attendance_cn.R
import kotlinx.android.synthetic.main.item_recyclerview_address.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class AddressAdapter : BaseRecyclerViewAdapter<PoiInfo, AddressAdapter.ViewHolder>() {

    /**
     * 是否显示地址
     */
    var isShowDetail = true

    /**
     * 是否显示点击
     */
    var isCheck = false

    /**
     * One flag per item, index-aligned with the adapter data; null until data arrives while
     * isCheck is true.
     */
    private var checks: BooleanArray? = null

    override fun setData(data: List<PoiInfo>?) {
        if (isCheck) {
            checks = BooleanArray(data?.size ?: 0)
        }
        super.setData(data)
    }

    override fun addData(data: List<PoiInfo>?) {
        data ?: return
        if (isCheck) {
            // Example: 5 existing flags plus 3 new items give an 8-slot array, where slots 0–4
            // copy the old values and slots 5–7 start false.
            val start = checks?.size ?: 0
            val booleans = BooleanArray(start + data.size)
            booleans.forEachIndexed { index, _ ->
                booleans[index] = if (index < start) checks?.get(index) ?: false else false
            }
            checks = booleans
        }
        super.addData(data)
    }

    /**
     * Identity and content both compare only uid, and two null uids count as equal.
     */
    override fun areItemsTheSame(oldItem: PoiInfo?, newItem: PoiInfo?): Boolean = oldItem?.uid == newItem?.uid

    override fun areContentsTheSame(oldItem: PoiInfo?, newItem: PoiInfo?): Boolean = oldItem?.uid == newItem?.uid

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(parent.inflate(R.layout.item_recyclerview_address))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val poiInfo = getData().get(position)
        holder.itemView.apply {
            tvAddress.text = poiInfo.name
            tvDetails.text = poiInfo.address
            if (isCheck) {
                // The check mark is only updated in check mode; otherwise ivRight keeps its layout
                // visibility.
                ivRight.visibility = if (checks!![position]) View.VISIBLE else View.GONE
            }
            tvDetails.visibility = if (isShowDetail) View.VISIBLE else View.GONE
        }
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<PoiInfo, ViewHolder>.BaseViewHolder(itemView)

    /**
     * Single choice: all flags are cleared first, then the whole list is redrawn so the old mark
     * disappears.
     */
    fun saveSelect(position: Int) {
        clearSelect()
        checks!![position] = true
        notifyDataSetChanged()
    }

    private fun clearSelect() {
        for (i in checks?.indices!!) {
            checks!![i] = false
        }
    }
}
