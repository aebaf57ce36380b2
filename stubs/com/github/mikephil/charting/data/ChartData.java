/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served by Maven Central: only the members this app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

/** The data sets a chart draws, with the value label settings they share. */
public abstract class ChartData<T> {

    protected final List<T> dataSets;
    protected PercentFormatter valueFormatter;
    protected int valueTextColor = Color.BLACK;

    protected ChartData(List<T> dataSets) {
        this.dataSets = dataSets != null ? dataSets : new ArrayList<T>();
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    /** The charts read their ranges from the entries at each draw, so there is nothing to recompute here. */
    public void notifyDataChanged() {
    }

    public void setValueFormatter(PercentFormatter formatter) {
        valueFormatter = formatter;
    }

    public PercentFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Value text size in dp, given to every data set. */
    public void setValueTextSize(float size) {
        for (T set : dataSets) {
            if (set instanceof DataSet) {
                ((DataSet<?>) set).setValueTextSize(size);
            }
        }
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
