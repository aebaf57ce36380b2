/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served by Maven Central: only the members this app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** What a line chart reads from a data set to draw it. */
public interface ILineDataSet {

    List<Entry> getValues();

    String getLabel();

    int getColor();

    float getValueTextSize();

    int getCircleColor();

    float getLineWidth();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawFilledEnabled();

    boolean isCubic();

    DashPathEffect getDashPathEffect();

    DashPathEffect getDashPathEffectHighlight();

    float getFormLineWidth();

    float getFormSize();

    DashPathEffect getFormLineDashEffect();
}
