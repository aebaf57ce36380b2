/* Stand-in for MultiItem (com.freelib.multiitem), not served by Maven Central: only the members this app calls. */
package com.freelib.multiitem.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.freelib.multiitem.item.ItemData;

/** Hooks of ItemDragHelper. The fields describe the drag in progress; the helper sets them when it starts. */
public abstract class OnItemDragListener {

    /** Position, in the outer RecyclerView, of the list the item came from. */
    public int originalRecyclerPosition;
    /** Position of the item in the list it came from. */
    public int originalItemPosition;
    /** The dragged item. */
    public ItemData dragItemData;

    /** Styles the floating copy of the item that follows the finger. */
    public void onDrawFloatView(View floatView) {
    }

    /** Scale of the board; the floating copy is scaled by it. */
    public float getScale() {
        return 1f;
    }

    /**
     * The item was dropped into recyclerView, the list at itemRecyclerPos in the outer
     * RecyclerView, at itemPos; the adapters already hold it there.
     */
    public void onDragFinish(RecyclerView recyclerView, int itemRecyclerPos, int itemPos) {
    }
}
