/*
 * Sets up a pie chart and a line chart inside a scrolling layout and fills both with randomly
 * generated values. onLoadData styles the pie chart, fills it at once through setPieChartData and
 * animates it, then styles the line chart and its axes. The line chart stays empty until a scroll
 * event finds it within the scroll view's window bounds; setLineData then runs once and the chart
 * animates. While a finger is down on either chart, that chart claims touch events from the
 * NestedScrollView, so dragging or rotating it does not scroll the page. Every view lookup goes
 * through requireView(), so all of this needs the fragment's view to exist.
 */
package com.renvaria.desk.project

import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.renvaria.R
import java.util.ArrayList

class StatisticsFragment : BaseProjectFragment(), OnChartValueSelectedListener {
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_project_statistics, container, false)
    }

    /**
     * Chart setup happens here after the base class step. The pie chart is styled and filled
     * before its animation starts. The line chart only gets listeners and styling here; its data
     * comes later from the scroll listener.
     */
    override fun onLoadData() {
        super.onLoadData()
        dismissLoadingView()
        // With percent values on, each slice is labeled by its share of the total instead of its
        // raw value. For entries 30, 50 and 20, the slices read 30, 50 and 20 percent once
        // PercentFormatter adds the sign.
        requireView().findViewById<PieChart>(R.id.pieChart).setUsePercentValues(true)
        requireView().findViewById<PieChart>(R.id.pieChart).getDescription().setEnabled(false)
        // Extra padding is given in left, top, right, bottom order, so the top gets twice the
        // space of the other sides.
        requireView().findViewById<PieChart>(R.id.pieChart).setExtraOffsets(5f, 10f, 5f, 5f)
                requireView().findViewById<PieChart>(R.id.pieChart).setDragDecelerationFrictionCoef(0.95f)

        requireView().findViewById<PieChart>(R.id.pieChart).setDrawHoleEnabled(true)
        requireView().findViewById<PieChart>(R.id.pieChart).setHoleColor(Color.WHITE)
        requireView().findViewById<PieChart>(R.id.pieChart).setTransparentCircleColor(Color.WHITE)
        // An alpha of 110 out of 255 makes the ring between the hole and the slices partly
        // see-through.
        requireView().findViewById<PieChart>(R.id.pieChart).setTransparentCircleAlpha(110)

        // Both radii are percentages of the pie radius, so the translucent ring is the band
        // between 58 and 61.
        requireView().findViewById<PieChart>(R.id.pieChart).setHoleRadius(58f)
        requireView().findViewById<PieChart>(R.id.pieChart).setTransparentCircleRadius(61f)

        requireView().findViewById<PieChart>(R.id.pieChart).setDrawCenterText(true)

        requireView().findViewById<PieChart>(R.id.pieChart).setRotationAngle(0f)
        // enable rotation of the chart by touch
        requireView().findViewById<PieChart>(R.id.pieChart).setRotationEnabled(true)
        requireView().findViewById<PieChart>(R.id.pieChart).setHighlightPerTapEnabled(true)

        // add a selection listener
        requireView().findViewById<PieChart>(R.id.pieChart).setOnChartValueSelectedListener(this)
        // Data is set before animateY below, because the animation plays over the chart's current
        // data. Three slices match the three colors added in setPieChartData.
        setPieChartData(3, 100f)

        requireView().findViewById<PieChart>(R.id.pieChart).animateY(1400, Easing.EasingOption.EaseInOutQuad)
        // The same variable is reused later for the line chart's legend, which is why it is a var.
        var l = requireView().findViewById<PieChart>(R.id.pieChart).getLegend()
        l.setEnabled(false)



        requireView().findViewById<PieChart>(R.id.pieChart).entryLabelColor = Color.WHITE
        // Any action other than ACTION_UP sets the disallow flag, so the scroll view cannot take
        // over a drag while the pie is being rotated; ACTION_UP clears the flag. Returning false
        // leaves the event unconsumed, so the chart's own touch handling still runs.
        requireView().findViewById<PieChart>(R.id.pieChart).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                //拦截NestedScrollView的touch事件
                requireView().findViewById<NestedScrollView>(R.id.scrollView).requestDisallowInterceptTouchEvent(event.action != MotionEvent.ACTION_UP)
                return false
            }
        });
        requireView().findViewById<PieChart>(R.id.pieChart).setEntryLabelTextSize(12f)

        // Same touch handling as the pie chart, so the line chart can drag and pinch-zoom without
        // the page scrolling.
        requireView().findViewById<LineChart>(R.id.lineChart).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                //拦截NestedScrollView的touch事件
                requireView().findViewById<NestedScrollView>(R.id.scrollView).requestDisallowInterceptTouchEvent(event.action != MotionEvent.ACTION_UP)
                return false
            }
        });
        // Selections on both charts arrive at this fragment, whose callbacks do nothing.
        requireView().findViewById<LineChart>(R.id.lineChart).setOnChartValueSelectedListener(this)

        requireView().findViewById<LineChart>(R.id.lineChart).setDrawGridBackground(false)
        requireView().findViewById<LineChart>(R.id.lineChart).getDescription().setEnabled(false)

        // enable touch gestures
        requireView().findViewById<LineChart>(R.id.lineChart).setTouchEnabled(true)

        // enable scaling and dragging
        requireView().findViewById<LineChart>(R.id.lineChart).setDragEnabled(true)
        requireView().findViewById<LineChart>(R.id.lineChart).setScaleEnabled(true)

        // if disabled, scaling can be done on x- and y-axis separately
        requireView().findViewById<LineChart>(R.id.lineChart).setPinchZoom(true)
        // The run blocks only group styling steps. xAxis and yAxis are nullable vars assigned
        // inside them and used with !! afterwards.
        var xAxis: XAxis? = null
        run {   // // X-Axis Style // //
            xAxis = requireView().findViewById<LineChart>(R.id.lineChart).getXAxis()

            // vertical grid lines
            xAxis!!.enableGridDashedLine(10f, 5f, 0f)
        }

        var yAxis: YAxis? = null
        run {
            // // Y-Axis Style // //
            yAxis = requireView().findViewById<LineChart>(R.id.lineChart).getAxisLeft()
            yAxis!!.removeAllLimitLines()

            // horizontal grid lines
            yAxis!!.enableGridDashedLine(10f, 10f, 0f)
        }

        xAxis!!.position = XAxis.XAxisPosition.BOTTOM

        yAxis = requireView().findViewById<LineChart>(R.id.lineChart).getAxisLeft()

        // Forcing 12 labels spreads them evenly from the axis minimum to the maximum. With
        // setLineData's x values 1 to 12, that gives an interval of (12 - 1) / 11 = 1, one label
        // per point.
        xAxis!!.setLabelCount(12, true);

        yAxis!!.setDrawZeroLine(false)
        yAxis!!.setXOffset(10f)

        // draw limit lines behind data instead of on top
        yAxis!!.setDrawLimitLinesBehindData(true)

        // axis range
        yAxis!!.setAxisMinimum(0f)

        requireView().findViewById<LineChart>(R.id.lineChart).getAxisRight().setEnabled(false)
        l = requireView().findViewById<LineChart>(R.id.lineChart).getLegend()

        // modify the legend ...
        l.setForm(Legend.LegendForm.LINE)
        l.setDrawInside(false)


        // load the line chart data the first time the chart scrolls into view
        val scrollBounds=Rect()
        val bounds=Rect()
        // isInit is a local captured by the listener, so the one-time check belongs to this
        // listener instance only.
        var isInit=false
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                if (!isInit){
                    // Both rectangles are built in window coordinates from getLocationInWindow
                    // plus measured size, so they can be compared directly. For example, a scroll
                    // view at y 200 measuring 1600 high spans y 200 to 1800, and a chart whose top
                    // is at 1750 overlaps it.
                    val scrollLocation = intArrayOf(0,0)
                    requireView().findViewById<NestedScrollView>(R.id.scrollView).getLocationInWindow(scrollLocation)
                    scrollBounds.left=scrollLocation[0]
                    scrollBounds.top=scrollLocation[1]
                    scrollBounds.right=scrollLocation[0]+requireView().findViewById<NestedScrollView>(R.id.scrollView).getMeasuredWidth()
                    scrollBounds.bottom=scrollLocation[1]+requireView().findViewById<NestedScrollView>(R.id.scrollView).getMeasuredHeight()
                    val location = intArrayOf(0,0)
                    requireView().findViewById<LineChart>(R.id.lineChart).getLocationInWindow(location)
                    bounds.left=location[0];
                    bounds.top=location[1];
                    bounds.right=location[0]+requireView().findViewById<LineChart>(R.id.lineChart).getMeasuredWidth();
                    bounds.bottom=location[1]+requireView().findViewById<LineChart>(R.id.lineChart).getMeasuredHeight();
                    // Rect.intersects is true only when the rectangles share area, so a chart
                    // whose top edge sits exactly at the scroll view's bottom does not count yet.
                    if(Rect.intersects(scrollBounds,bounds)){
                        // The flag is set first, so later scroll events skip the bounds work and
                        // the data is generated only once.
                        isInit=true
                        setLineData(12, 100f)
                        requireView().findViewById<LineChart>(R.id.lineChart).animateY(2500)
                    }
                }
            }
        });
    }

    /**
     * Required by OnChartValueSelectedListener; tapping a value on either chart has no further
     * effect here.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {

    }

    override fun onNothingSelected() {

    }


    /**
     * Each value is random in [range / 5, range + range / 5). With range 100 that is 20 up to just
     * under 120, so with three slices the smallest share is about 20 / (20 + 120 + 120), near 7.7
     * percent.
     */
    private fun setPieChartData(count: Int, range: Float) {
        val entries = java.util.ArrayList<PieEntry>()
        for (i in 0 until count) {
            entries.add(PieEntry((Math.random() * range + range / 5).toFloat()))
        }

        // The null label has no visible effect because the pie legend is disabled in onLoadData.
        val dataSet = PieDataSet(entries, null)
        dataSet.setDrawIcons(false)
        dataSet.setSliceSpace(3f)
        dataSet.setSelectionShift(5f)

        // slice colors
        val colors = java.util.ArrayList<Int>()
        // Colors pair with slices by index. Each call uses context!!, so this needs the fragment
        // to be attached.
        colors.add(ContextCompat.getColor(context!!, R.color.color_AAD772))
        colors.add(ContextCompat.getColor(context!!, R.color.color_FFC800))
        colors.add(ContextCompat.getColor(context!!, R.color.color_FF6379))

        dataSet.setColors(colors)

        val data = PieData(dataSet)
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(10f)
        data.setValueTextColor(Color.WHITE)
        requireView().findViewById<PieChart>(R.id.pieChart).setData(data)

        // undo all highlights
        requireView().findViewById<PieChart>(R.id.pieChart).highlightValues(null)

        requireView().findViewById<PieChart>(R.id.pieChart).invalidate()
    }

    /**
     * Builds count points at x = 1 to count, each with y random in [3, range + 3). With count 12
     * and range 100, x runs from 1 to 12 and y from 3 to just under 103.
     */
    private fun setLineData(count: Int, range: Float) {
        val values = ArrayList<Entry>()
        for (i in 0 until count) {
            val `val` = (Math.random() * range).toFloat() + 3
            values.add(Entry(i.toFloat() + 1, `val`))
        }
        var set1: LineDataSet
        // If the chart already holds a data set, the first one keeps its styling and only its
        // values are replaced. Both notify calls are made so the data object recomputes its bounds
        // and the chart recalculates its axes.
        if (requireView().findViewById<LineChart>(R.id.lineChart).getData() != null &&
                requireView().findViewById<LineChart>(R.id.lineChart).getData()!!.dataSetCount > 0) {
            set1 = requireView().findViewById<LineChart>(R.id.lineChart).getData()!!.getDataSetByIndex(0) as LineDataSet
            set1!!.values = values
            requireView().findViewById<LineChart>(R.id.lineChart).getData()!!.notifyDataChanged()
            requireView().findViewById<LineChart>(R.id.lineChart).notifyDataSetChanged()
        } else {
            // create a dataset and give it a type
            set1 = LineDataSet(values, "DataSet 1")

            set1.setDrawIcons(false)

            // draw dashed line
            set1.enableDashedLine(10f, 5f, 0f)

            // black lines and points
            set1.setColor(Color.BLACK)
            set1.setCircleColor(Color.BLACK)

            // line thickness and point size
            set1.setLineWidth(1f)
            set1.setCircleRadius(3f)

            // draw points as solid circles
            set1.setDrawCircleHole(false)

            // customize legend entry
            set1.setFormLineWidth(1f)
            set1.setFormLineDashEffect(DashPathEffect(floatArrayOf(10f, 5f), 0f))
            set1.setFormSize(15f)

            // text size of values
            set1.setValueTextSize(9f)

            // draw selection line as dashed
            set1.enableDashedHighlightLine(10f, 5f, 0f)

            // set the filled area
            set1.setDrawFilled(true)
            // These settings follow the earlier ones, so they are the ones in effect: circles are
            // drawn with holes, and the line runs as cubic Bezier curves through the points.
            set1.setFormLineWidth(1f)

            set1.setDrawCircleHole(true)
            set1.setLineWidth(1f)
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER)

            val dataSets = java.util.ArrayList<ILineDataSet>()
            dataSets.add(set1) // add the data sets

            // create a data object with the data sets
            val data = LineData(dataSets)

            // set data
            requireView().findViewById<LineChart>(R.id.lineChart).setData(data)
        }
    }
}
