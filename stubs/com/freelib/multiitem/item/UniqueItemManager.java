/* Stand-in for MultiItem (com.freelib.multiitem), not served by Maven Central: only the members this app calls. */
package com.freelib.multiitem.item;

import com.freelib.multiitem.adapter.holder.BaseViewHolderManager;

/**
 * A data item that brings its own view holder manager: BaseItemAdapter gives every such manager
 * its own view type and binds the item itself to it.
 */
public class UniqueItemManager extends BaseItemData {

    private final BaseViewHolderManager<?> mViewHolderManager;

    public UniqueItemManager(BaseViewHolderManager<?> viewHolderManager) {
        mViewHolderManager = viewHolderManager;
    }

    public BaseViewHolderManager<?> getViewHolderManager() {
        return mViewHolderManager;
    }
}
