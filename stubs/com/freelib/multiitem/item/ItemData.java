/* Stand-in for MultiItem (com.freelib.multiitem), not served by Maven Central: only the members this app calls. */
package com.freelib.multiitem.item;

/** A data item of a BaseItemAdapter that the drag helper can carry. */
public interface ItemData {
}
