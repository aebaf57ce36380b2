/* Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview), not served by Maven Central: only the members this app calls. */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * A dialog with the platform's spinner DatePicker and/or 24-hour TimePicker, showing only the
 * fields set in the type. OK calls the listener with the picked moment, its day kept within the range;
 * fields not picked keep the values of the initial date. Seconds have no column.
 */
public class TimePickerView {

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final boolean[] mType;
    private final Calendar mStartDate;
    private final Calendar mEndDate;
    private Calendar mDate = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar startDate, Calendar endDate) {
        mContext = context;
        mListener = listener;
        mType = type;
        mStartDate = startDate;
        mEndDate = endDate;
    }

    /** The moment preselected when the dialog opens (after a pick, the picked one). */
    public void setDate(Calendar date) {
        mDate = date == null ? Calendar.getInstance() : (Calendar) date.clone();
    }

    public void show() {
        Calendar initial = clamp((Calendar) mDate.clone());
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        DatePicker datePicker = null;
        if (picks(0) || picks(1) || picks(2)) {
            // No style: spinner mode, whose year, month and day columns can be hidden one by one.
            datePicker = new DatePicker(mContext, null, 0, 0);
            datePicker.setCalendarViewShown(false);
            datePicker.setSpinnersShown(true);
            if (mStartDate != null) datePicker.setMinDate(mStartDate.getTimeInMillis());
            if (mEndDate != null) datePicker.setMaxDate(mEndDate.getTimeInMillis());
            datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
            hideColumn(datePicker, "year", !picks(0));
            hideColumn(datePicker, "month", !picks(1));
            hideColumn(datePicker, "day", !picks(2));
            root.addView(datePicker);
        }
        TimePicker timePicker = null;
        if (picks(3) || picks(4)) {
            timePicker = new TimePicker(mContext, null, 0, 0);
            timePicker.setIs24HourView(true);
            timePicker.setHour(initial.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(initial.get(Calendar.MINUTE));
            hideColumn(timePicker, "hour", !picks(3));
            hideColumn(timePicker, "minute", !picks(4));
            root.addView(timePicker);
        }

        DatePicker dp = datePicker;
        TimePicker tp = timePicker;
        new AlertDialog.Builder(mContext)
                .setView(root)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Calendar picked = (Calendar) initial.clone();
                    picked.set(Calendar.MILLISECOND, 0);
                    if (dp != null) picked.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                    if (tp != null) {
                        picked.set(Calendar.HOUR_OF_DAY, tp.getHour());
                        picked.set(Calendar.MINUTE, tp.getMinute());
                    }
                    mDate = clamp(picked);
                    if (mListener != null) mListener.onTimeSelect(mDate.getTime(), null);
                })
                .show();
    }

    private boolean picks(int field) {
        return mType != null && field < mType.length && mType[field];
    }

    /** The range limits the day (year, month, day); the hour and minute picked are kept. */
    private Calendar clamp(Calendar date) {
        if (mStartDate != null && day(date) < day(mStartDate)) setDay(date, mStartDate);
        if (mEndDate != null && day(date) > day(mEndDate)) setDay(date, mEndDate);
        return date;
    }

    private static int day(Calendar date) {
        return (date.get(Calendar.YEAR) * 100 + date.get(Calendar.MONTH)) * 100 + date.get(Calendar.DAY_OF_MONTH);
    }

    private static void setDay(Calendar date, Calendar to) {
        date.set(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
    }

    /** Hides one column of a spinner-mode platform picker, found by its framework id. */
    private static void hideColumn(View picker, String idName, boolean hide) {
        if (!hide) return;
        int id = Resources.getSystem().getIdentifier(idName, "id", "android");
        View column = id == 0 ? null : picker.findViewById(id);
        if (column != null) column.setVisibility(View.GONE);
    }
}
