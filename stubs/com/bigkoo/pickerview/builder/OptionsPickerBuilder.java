/* Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview), not served by Maven Central: only the members this app calls. */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private final String[] mLabels = new String[3];
    private Integer mCancelColor;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** Text shown after each option of the column (null for none). */
    public OptionsPickerBuilder setLabels(String label1, String label2, String label3) {
        mLabels[0] = label1;
        mLabels[1] = label2;
        mLabels[2] = label3;
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int color) {
        mCancelColor = color;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(mContext, mListener, mLabels.clone(), mCancelColor);
    }
}
