/* Stand-in for MultiItem (com.freelib.multiitem), not served by Maven Central: only the members this app calls. */
package com.freelib.multiitem.item;

/** Base class for app data items. */
public class BaseItemData implements ItemData {
}
