/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served by Maven Central: only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;

/**
 * A pie: one slice per entry, its angle proportional to the entry's value, in the data set's
 * colours, with a hole and a translucent ring around it, and each slice's value written on it (as a
 * percentage of the total when percent values are used). A tapped slice is highlighted (moved out).
 * No legend is drawn: this app switches the pie's legend off.
 */
public class PieChart extends Chart<PieData> {

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat plainFormat = new DecimalFormat("###,###,##0.0");

    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Translucent ring radius in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Kept; this app sets no centre text, so nothing is drawn in the hole. */
    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /** Angle, in degrees clockwise from 3 o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle % 360f;
        invalidate();
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /** Kept; turning the pie by dragging is not offered by this stand-in. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /** Colour of entry labels; the PieEntry(value) entries this app makes carry no label. */
    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public int getEntryLabelColor() {
        return entryLabelColor;
    }

    /** Entry label text size in dp. */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    @Override
    protected boolean isEmpty() {
        return data.getDataSetCount() == 0 || total() <= 0f;
    }

    private float total() {
        float sum = 0f;
        for (PieEntry e : data.getDataSet().getValues()) {
            sum += Math.abs(e.getValue());
        }
        return sum;
    }

    private RectF circleBounds() {
        RectF content = contentBounds();
        float shift = dp(data.getDataSet().getSelectionShift());
        float radius = Math.max(0f, Math.min(content.width(), content.height()) / 2f - shift);
        float cx = content.centerX();
        float cy = content.centerY();
        return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    private int highlightedIndex() {
        return highlighted == null ? -1 : (int) highlighted[0].getX();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        RectF circle = circleBounds();
        float radius = circle.width() / 2f;
        float total = total();
        float gapDegrees = radius > 0 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
        float shift = dp(set.getSelectionShift());
        int count = set.getEntryCount();

        float angle = rotationAngle;
        for (int i = 0; i < count; i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f * phaseY;
            float drawn = count > 1 && sweep > gapDegrees ? sweep - gapDegrees : sweep;
            RectF oval = new RectF(circle);
            if (i == highlightedIndex()) {
                double mid = Math.toRadians(angle + sweep / 2f);
                oval.offset((float) Math.cos(mid) * shift, (float) Math.sin(mid) * shift);
            }
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + (sweep - drawn) / 2f, drawn, true, slicePaint);
            angle += sweep;
        }

        if (drawHole) {
            slicePaint.setColor(transparentCircleColor);
            slicePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(circle.centerX(), circle.centerY(), radius * transparentCircleRadius / 100f, slicePaint);
            slicePaint.setColor(holeColor);
            canvas.drawCircle(circle.centerX(), circle.centerY(), radius * holeRadius / 100f, slicePaint);
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setColor(data.getValueTextColor());
        PercentFormatter formatter = data.getValueFormatter();
        float labelRadius = drawHole ? (radius + radius * holeRadius / 100f) / 2f : radius * 0.7f;
        angle = rotationAngle;
        for (int i = 0; i < count; i++) {
            float value = set.getEntryForIndex(i).getValue();
            float sweep = Math.abs(value) / total * 360f * phaseY;
            float shown = usePercentValues ? Math.abs(value) / total * 100f : value;
            String text = formatter != null ? formatter.getFormattedValue(shown) : plainFormat.format(shown);
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = circle.centerX() + (float) Math.cos(mid) * labelRadius;
            float y = circle.centerY() + (float) Math.sin(mid) * labelRadius;
            canvas.drawText(text, x, y - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
            angle += sweep;
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        RectF circle = circleBounds();
        float radius = circle.width() / 2f;
        float dx = x - circle.centerX();
        float dy = y - circle.centerY();
        float distance = (float) Math.hypot(dx, dy);
        if (distance > radius || (drawHole && distance < radius * holeRadius / 100f)) {
            return null;
        }
        float touchAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float relative = ((touchAngle - rotationAngle) % 360f + 360f) % 360f;
        PieDataSet set = data.getDataSet();
        float total = total();
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            if (relative < start + sweep) {
                return new Highlight(i, set.getEntryForIndex(i).getValue(), 0);
            }
            start += sweep;
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight highlight) {
        return data.getDataSet().getEntryForIndex((int) highlight.getX());
    }
}
