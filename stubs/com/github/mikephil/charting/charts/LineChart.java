/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served by Maven Central: only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A line chart: a left value axis and an x axis with (dashed) grid lines and labels, one polyline
 * (or smooth curve) per data set scaled to the view, with its points, values, optional fill, and a
 * legend. A tap highlights the nearest point. Dragging and zooming are not offered by this stand-in.
 */
public class LineChart extends Chart<LineData> {

    private static final int FILL_COLOR = Color.rgb(140, 234, 255);
    private static final int FILL_ALPHA = 85;
    private static final int GRID_COLOR = Color.rgb(220, 220, 220);
    private static final int AXIS_COLOR = Color.GRAY;
    private static final int HIGHLIGHT_COLOR = Color.rgb(255, 187, 115);

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat labelFormat = new DecimalFormat("###,###,##0.#");

    /**
     * Starts true in this stub, whereas MPAndroidChart leaves the grid background off until
     * setDrawGridBackground(true) is called.
     */
    private boolean drawGridBackground = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** Kept for the caller; only the left axis is drawn. */
    public YAxis getAxisRight() {
        // MPAndroidChart draws the right axis by default; here the returned axis is never drawn,
        // so settings made on it have no visible effect.
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    @Override
    protected boolean isEmpty() {
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.getValues().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** {xMin, xMax, yMin, yMax} over all entries, with 10% space above the top value. */
    private float[] ranges() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (axisLeft.isAxisMinCustom()) {
            yMin = axisLeft.getAxisMinimum();
        }
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        // Space is added only above the top value; MPAndroidChart's YAxis by default also keeps
        // 10% below the lowest value when no minimum is set.
        yMax += (yMax - yMin) * 0.1f;
        return new float[]{xMin, xMax, yMin, yMax};
    }

    /** The area the data is drawn in: the content less room for axis labels and the legend. */
    private RectF plotArea(float[] r) {
        RectF area = contentBounds();
        textPaint.setTextSize(dp(10));
        float labelHeight = textPaint.getFontSpacing();
        if (axisLeft.isEnabled()) {
            float widest = Math.max(textPaint.measureText(labelFormat.format(r[2])), textPaint.measureText(labelFormat.format(r[3])));
            area.left += widest + dp(axisLeft.getXOffset());
        }
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                area.bottom -= labelHeight + dp(4);
            } else {
                area.top += labelHeight + dp(4);
            }
        }
        if (legend.isEnabled() && !legend.isDrawInsideEnabled()) {
            area.bottom -= labelHeight + dp(8);
        }
        area.top += labelHeight / 2f;
        area.right -= dp(8);
        return area;
    }

    private float px(float x, float[] r, RectF area) {
        return area.left + (x - r[0]) / (r[1] - r[0]) * area.width();
    }

    private float py(float y, float[] r, RectF area) {
        return area.bottom - (y - r[2]) / (r[3] - r[2]) * area.height();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float[] r = ranges();
        RectF area = plotArea(r);
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            fillPaint.setColor(Color.rgb(240, 240, 240));
            fillPaint.setAlpha(255);
            canvas.drawRect(area, fillPaint);
        }
        drawAxes(canvas, r, area);

        canvas.save();
        canvas.clipRect(0, area.top - dp(20), getWidth(), area.bottom);
        List<ILineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            drawDataSet(canvas, sets.get(i), r, area);
        }
        canvas.restore();
        drawHighlight(canvas, r, area);
        if (legend.isEnabled()) {
            drawLegend(canvas, area);
        }
    }

    private void drawAxes(Canvas canvas, float[] r, RectF area) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(1));
        textPaint.setTextSize(dp(10));
        textPaint.setColor(Color.DKGRAY);
        if (axisLeft.isEnabled()) {
            int count = axisLeft.getLabelCount();
            textPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < count; i++) {
                // Labels are always spread evenly from minimum to maximum, whatever the force flag
                // says; MPAndroidChart without force picks rounded intervals instead.
                float value = r[2] + (r[3] - r[2]) * i / (count - 1);
                float y = py(value, r, area);
                linePaint.setColor(GRID_COLOR);
                linePaint.setPathEffect(axisLeft.getGridDashPathEffect());
                canvas.drawLine(area.left, y, area.right, y, linePaint);
                canvas.drawText(labelFormat.format(value), area.left - dp(axisLeft.getXOffset()),
                        y - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
            }
            linePaint.setPathEffect(null);
            linePaint.setColor(AXIS_COLOR);
            canvas.drawLine(area.left, area.top, area.left, area.bottom, linePaint);
        }
        if (xAxis.isEnabled()) {
            int count = xAxis.getLabelCount();
            boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float lineY = bottom ? area.bottom : area.top;
            float textY = bottom ? area.bottom + dp(4) - textPaint.ascent() : area.top - dp(4) - textPaint.descent();
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                float value = r[0] + (r[1] - r[0]) * i / (count - 1);
                float x = px(value, r, area);
                linePaint.setColor(GRID_COLOR);
                linePaint.setPathEffect(xAxis.getGridDashPathEffect());
                canvas.drawLine(x, area.top, x, area.bottom, linePaint);
                canvas.drawText(labelFormat.format(value), x, textY, textPaint);
            }
            linePaint.setPathEffect(null);
            linePaint.setColor(AXIS_COLOR);
            canvas.drawLine(area.left, lineY, area.right, lineY, linePaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float[] r, RectF area) {
        List<Entry> values = set.getValues();
        if (values.isEmpty()) {
            return;
        }
        float[] xs = new float[values.size()];
        float[] ys = new float[values.size()];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = px(values.get(i).getX(), r, area);
            ys[i] = py(values.get(i).getY() * phaseY, r, area);
        }
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < xs.length; i++) {
            if (set.isCubic()) {
                // Control points at the horizontal midpoint give a smooth S between neighbouring
                // points, not MPAndroidChart's cubic Bézier shaped by the data set's cubic
                // intensity.
                float midX = (xs[i - 1] + xs[i]) / 2f;
                path.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(xs[xs.length - 1], area.bottom);
            fill.lineTo(xs[0], area.bottom);
            fill.close();
            fillPaint.setColor(FILL_COLOR);
            fillPaint.setAlpha(FILL_ALPHA);
            canvas.drawPath(fill, fillPaint);
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(dp(set.getLineWidth()));
        linePaint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(path, linePaint);
        linePaint.setPathEffect(null);

        float radius = dp(set.getCircleRadius());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setColor(data.getValueTextColor());
        // Every entry gets its circle and value label; MPAndroidChart skips value labels once more
        // entries are visible than the chart's maximum visible count, 100 by default.
        for (int i = 0; i < xs.length; i++) {
            fillPaint.setColor(set.getCircleColor());
            canvas.drawCircle(xs[i], ys[i], radius, fillPaint);
            if (set.isDrawCircleHoleEnabled()) {
                fillPaint.setColor(Color.WHITE);
                canvas.drawCircle(xs[i], ys[i], radius / 2f, fillPaint);
            }
            canvas.drawText(labelFormat.format(values.get(i).getY()), xs[i], ys[i] - radius - dp(4), textPaint);
        }
    }

    private void drawHighlight(Canvas canvas, float[] r, RectF area) {
        if (highlighted == null) {
            return;
        }
        for (Highlight h : highlighted) {
            ILineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null) {
                continue;
            }
            float x = px(h.getX(), r, area);
            float y = py(h.getY() * phaseY, r, area);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(HIGHLIGHT_COLOR);
            linePaint.setStrokeWidth(dp(0.5f));
            linePaint.setPathEffect(set.getDashPathEffectHighlight());
            canvas.drawLine(x, area.top, x, area.bottom, linePaint);
            canvas.drawLine(area.left, y, area.right, y, linePaint);
            linePaint.setPathEffect(null);
        }
    }

    private void drawLegend(Canvas canvas, RectF area) {
        textPaint.setTextSize(dp(11));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        float baseline = legend.isDrawInsideEnabled() ? area.top + textPaint.getFontSpacing()
                : getHeight() - getPaddingBottom() - dp(4) - textPaint.descent();
        float centerY = baseline + (textPaint.ascent() + textPaint.descent()) / 2f;
        float x = area.left;
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getLabel() == null) {
                continue;
            }
            float size = dp(set.getFormSize());
            if (legend.getForm() == Legend.LegendForm.LINE) {
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setColor(set.getColor());
                linePaint.setStrokeWidth(dp(set.getFormLineWidth()));
                linePaint.setPathEffect(set.getFormLineDashEffect());
                canvas.drawLine(x, centerY, x + size, centerY, linePaint);
                linePaint.setPathEffect(null);
            } else {
                fillPaint.setColor(set.getColor());
                if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                    canvas.drawCircle(x + size / 2f, centerY, size / 2f, fillPaint);
                } else {
                    canvas.drawRect(x, centerY - size / 2f, x + size, centerY + size / 2f, fillPaint);
                }
            }
            x += size + dp(4);
            canvas.drawText(set.getLabel(), x, baseline, textPaint);
            x += textPaint.measureText(set.getLabel()) + dp(12);
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float[] r = ranges();
        RectF area = plotArea(r);
        if (!area.contains(x, y)) {
            return null;
        }
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        List<ILineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getValues()) {
                // Picks the entry nearest by straight-line screen distance with no upper limit,
                // while MPAndroidChart ignores touches beyond its maximum highlight distance.
                float distance = (float) Math.hypot(px(e.getX(), r, area) - x, py(e.getY() * phaseY, r, area) - y);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight highlight) {
        ILineDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
        if (set != null) {
            for (Entry e : set.getValues()) {
                if (e.getX() == highlight.getX() && e.getY() == highlight.getY()) {
                    return e;
                }
            }
        }
        return null;
    }
}
