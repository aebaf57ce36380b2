/* Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview), not served by Maven Central: only the members this app calls. */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

/**
 * A dialog with one to three linked platform NumberPicker columns: choosing in column 1 refills
 * columns 2 and 3, choosing in column 2 refills column 3. OK calls the listener with the three
 * positions, and the dialog reopens on them.
 */
public class OptionsPickerView<T> {

    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private final String[] mLabels;
    private final Integer mCancelColor;
    private List<T> mOptions1;
    private List<List<T>> mOptions2;
    private List<List<List<T>>> mOptions3;
    private int mSelected1, mSelected2, mSelected3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String[] labels, Integer cancelColor) {
        mContext = context;
        mListener = listener;
        mLabels = labels;
        mCancelColor = cancelColor;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    /** options2.get(i) are the options under options1's item i; options3.get(i).get(j) under that. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        mOptions1 = options1;
        mOptions2 = options2;
        mOptions3 = options3;
        mSelected1 = mSelected2 = mSelected3 = 0;
    }

    public void show() {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        NumberPicker column1 = addColumn(row);
        NumberPicker column2 = mOptions2 == null ? null : addColumn(row);
        NumberPicker column3 = mOptions3 == null ? null : addColumn(row);

        fill(column1, mOptions1, mLabels[0], mSelected1);
        if (column2 != null) fill(column2, at(mOptions2, mSelected1), mLabels[1], mSelected2);
        if (column3 != null) fill(column3, at(at(mOptions3, mSelected1), mSelected2), mLabels[2], mSelected3);

        column1.setOnValueChangedListener((picker, oldValue, newValue) -> {
            if (column2 != null) fill(column2, at(mOptions2, newValue), mLabels[1], 0);
            if (column3 != null) fill(column3, at(at(mOptions3, newValue), 0), mLabels[2], 0);
        });
        if (column2 != null && column3 != null) {
            column2.setOnValueChangedListener((picker, oldValue, newValue) ->
                    fill(column3, at(at(mOptions3, column1.getValue()), newValue), mLabels[2], 0));
        }

        // The OK and Cancel buttons use the platform's own strings, and cancelling leaves the
        // stored positions as they were; the real Android-PickerView instead shows its own submit
        // and cancel texts in a title bar above its wheel columns, not in an AlertDialog.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    mSelected1 = column1.getValue();
                    mSelected2 = column2 == null ? 0 : column2.getValue();
                    mSelected3 = column3 == null ? 0 : column3.getValue();
                    if (mListener != null) mListener.onOptionsSelect(mSelected1, mSelected2, mSelected3, null);
                })
                .show();
        if (mCancelColor != null) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(mCancelColor);
    }

    private NumberPicker addColumn(LinearLayout row) {
        NumberPicker picker = new NumberPicker(mContext);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Shows the items' texts (an empty column shows one blank row) and selects one. */
    private static void fill(NumberPicker picker, List<?> items, String label, int selected) {
        int count = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            String text = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : item == null ? "" : String.valueOf(item);
            texts[i] = label == null ? text : text + label;
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setWrapSelectorWheel(false);
        picker.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
    }

    private static <E> List<E> at(List<List<E>> lists, int index) {
        return lists == null || index < 0 || index >= lists.size() || lists.get(index) == null
                ? Collections.<E>emptyList() : lists.get(index);
    }
}
