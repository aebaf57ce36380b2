/* Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview), not served by Maven Central: only the members this app calls. */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** v is always null here. */
    void onTimeSelect(Date date, View v);
}
