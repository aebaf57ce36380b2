/* Stand-in for MultiItem (com.freelib.multiitem), not served by Maven Central: only the members this app calls. */
package com.freelib.multiitem.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** Position among the adapter's data items and then its foot views (the adapter has no head views). */
    public int getItemPosition() {
        return getAdapterPosition();
    }
}
