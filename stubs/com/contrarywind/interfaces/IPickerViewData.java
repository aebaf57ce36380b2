/* Stand-in for Android-PickerView 4.1.x (com.contrarywind.interfaces), not served by Maven Central: only the members this app calls. */
package com.contrarywind.interfaces;

/** An option that names its own text in a picker column. */
public interface IPickerViewData {
    String getPickerViewText();
}
