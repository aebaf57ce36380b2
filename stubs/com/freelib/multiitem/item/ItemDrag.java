/* Stand-in for MultiItem (com.freelib.multiitem), not served by Maven Central: only the members this app calls. */
package com.freelib.multiitem.item;

/** Lets a data item limit what ItemDragHelper does with it. */
public interface ItemDrag {
    /** May it move within its own list. */
    boolean isCanMove();

    /** May a drag start on it. */
    boolean isCanDrag();

    /** May it move into another list. */
    boolean isCanChangeRecycler();
}
