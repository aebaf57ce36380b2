/*
 * Binds CountryCodeModel entries to rows of the indexable list. Title rows inflate the header
 * layout and content rows inflate the item layout, and both kinds use the same plain ViewHolder.
 * Each content row shows the local name in Chinese and the English name otherwise, followed by the
 * dialing code with a "+" prefix.
 */
package com.renvaria.login.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.rendara.base.context.AppContextWrapper
import com.renvaria.login.R
import org.norridor.common.indexablerv.IndexableAdapter
import org.norridor.common.kxt.inflate

class TelCodeAdapter(val context: Context) : IndexableAdapter<CountryCodeModel>() {
    override fun onCreateTitleViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ViewHolder(parent.inflate(R.layout.module_login_item_header_telephone_code))
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ViewHolder(parent.inflate(R.layout.module_login_item_recycle_telephone_code))
    }

    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder?, indexTitle: String?) {

    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder?, entity: CountryCodeModel?) {
        // Child views are looked up by id on every bind, because the holder keeps no references to
        // them.
        holder?.itemView?.findViewById<TextView>(R.id.tvName)?.text = if (AppContextWrapper.isChinese())
            entity?.name
        else
            entity?.en
        holder?.itemView?.findViewById<TextView>(R.id.tvCode)?.text = "+${entity?.tel}"
    }

    /**
     * Holds nothing beyond itemView, so it serves both title and content rows.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
