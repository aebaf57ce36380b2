/* Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview), not served by Maven Central: only the members this app calls. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** Positions in the three columns (0 for a column not shown); v is always null here. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
