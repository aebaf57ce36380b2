/* Stand-in for MultiItem (com.freelib.multiitem), not served by Maven Central: only the members this app calls. */
package com.freelib.multiitem.listener;

import com.freelib.multiitem.adapter.holder.BaseViewHolder;

public abstract class OnItemLongClickListener {
    public abstract void onItemLongClick(BaseViewHolder viewHolder);
}
