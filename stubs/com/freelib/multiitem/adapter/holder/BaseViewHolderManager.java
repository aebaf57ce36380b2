/* Stand-in for MultiItem (com.freelib.multiitem), not served by Maven Central: only the members this app calls. */
package com.freelib.multiitem.adapter.holder;

import android.view.View;

/** Creates and binds the views of one type of data item T. */
public abstract class BaseViewHolderManager<T> {

    /** Layout inflated for each view holder. */
    public abstract int getItemLayoutId();

    /** Called once per holder, after its layout is inflated. */
    public void onCreateViewHolder(BaseViewHolder holder) {
    }

    public abstract void onBindViewHolder(BaseViewHolder holder, T data);

    @SuppressWarnings("unchecked")
    protected <V extends View> V getView(View itemView, int id) {
        return (V) itemView.findViewById(id);
    }
}
