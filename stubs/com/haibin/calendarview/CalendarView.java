/* Stand-in for CalendarView 3.x (com.haibin.calendarview.CalendarView), not served by Maven Central: only the members this app calls. */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month view: a week bar and a 7-column grid of the shown month (weeks start on Sunday). Days
 * given through {@link #setSchemeDate} get a dot in their scheme colour; a tap selects a day;
 * {@link #scrollToPre}/{@link #scrollToNext} page the month. Months are 1-based.
 */
public class CalendarView extends View {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int WEEK_TEXT_COLOR = 0xFF999999;
    private static final int TODAY_TEXT_COLOR = 0xFFE53935;

    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangeListener monthChangeListener;
    private OnYearChangeListener yearChangeListener;

    private final Map<Integer, Calendar> schemes = new HashMap<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] weekNames = new String[7];
    private final float density;
    private final int selectedColor;
    private final int touchSlop;

    private final int todayYear;
    private final int todayMonth;
    private final int todayDay;
    private int shownYear;
    private int shownMonth;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    private float downX;
    private float downY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        TypedValue value = new TypedValue();
        selectedColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? value.data : 0xFF2196F3;
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            weekNames[i] = shortWeekdays[java.util.Calendar.SUNDAY + i];
        }
        java.util.Calendar now = java.util.Calendar.getInstance();
        todayYear = now.get(java.util.Calendar.YEAR);
        todayMonth = now.get(java.util.Calendar.MONTH) + 1;
        todayDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        shownYear = selectedYear = todayYear;
        shownMonth = selectedMonth = todayMonth;
        selectedDay = todayDay;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    /** Marks the given days; replaces the marks set before. */
    public void setSchemeDate(List<Calendar> dates) {
        schemes.clear();
        if (dates != null) {
            for (Calendar c : dates) {
                schemes.put(key(c.getYear(), c.getMonth(), c.getDay()), c);
            }
        }
        invalidate();
    }

    /** The selected day (today until the user picks another or the month is paged). */
    public Calendar getSelectedCalendar() {
        return calendarOf(selectedYear, selectedMonth, selectedDay);
    }

    /**
     * The smoothScroll flag is ignored and the month changes at once, with no paging animation as
     * in the library.
     */
    public void scrollToPre(boolean smoothScroll) {
        showMonth(shownMonth == 1 ? shownYear - 1 : shownYear, shownMonth == 1 ? 12 : shownMonth - 1);
    }

    public void scrollToNext(boolean smoothScroll) {
        showMonth(shownMonth == 12 ? shownYear + 1 : shownYear, shownMonth == 12 ? 1 : shownMonth + 1);
    }

    /** Shows another month and selects its first day (today in the current month), as paging does. */
    private void showMonth(int year, int month) {
        boolean yearChanged = year != shownYear;
        shownYear = year;
        shownMonth = month;
        selectedYear = year;
        selectedMonth = month;
        selectedDay = (year == todayYear && month == todayMonth) ? todayDay : 1;
        requestLayout();
        invalidate();
        if (yearChanged && yearChangeListener != null) {
            yearChangeListener.onYearChange(year);
        }
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(getSelectedCalendar(), false);
        }
    }

    private Calendar calendarOf(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        Calendar scheme = schemes.get(key(year, month, day));
        if (scheme != null) {
            c.setScheme(scheme.getScheme());
            c.setSchemeColor(scheme.getSchemeColor());
        }
        return c;
    }

    private static int key(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    /** Column (0 = Sunday) of the shown month's first day. */
    private int firstColumn() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private int rowCount() {
        return (firstColumn() + daysInMonth() + 6) / 7;
    }

    private float weekBarHeight() {
        return 32 * density;
    }

    private float rowHeight() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float natural = 48 * density;
        if (height <= 0) {
            return natural;
        }
        return Math.max(1f, (height - weekBarHeight()) / rowCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (weekBarHeight() + rowCount() * 48 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float rowHeight = rowHeight();

        textPaint.setTextSize(12 * density);
        textPaint.setColor(WEEK_TEXT_COLOR);
        textPaint.setFakeBoldText(false);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(weekNames[i], left + cellWidth * (i + 0.5f),
                    top + weekBarHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }

        int first = firstColumn();
        int days = daysInMonth();
        float radius = Math.min(cellWidth, rowHeight) * 0.4f;
        textPaint.setTextSize(15 * density);
        for (int day = 1; day <= days; day++) {
            int cell = first + day - 1;
            float cx = left + cellWidth * (cell % 7 + 0.5f);
            float cy = top + weekBarHeight() + rowHeight * (cell / 7 + 0.5f);
            boolean selected = shownYear == selectedYear && shownMonth == selectedMonth && day == selectedDay;
            boolean today = shownYear == todayYear && shownMonth == todayMonth && day == todayDay;
            Calendar scheme = schemes.get(key(shownYear, shownMonth, day));
            if (selected) {
                fillPaint.setColor(selectedColor);
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            textPaint.setColor(selected ? Color.WHITE : today ? TODAY_TEXT_COLOR : TEXT_COLOR);
            textPaint.setFakeBoldText(today);
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            if (scheme != null) {
                fillPaint.setColor(selected ? Color.WHITE : scheme.getSchemeColor());
                canvas.drawCircle(cx, cy + radius * 0.65f, 2.5f * density, fillPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a tap that stays within the touch slop selects a day; a swipe does nothing
                // here, while the library's pager turns the month on a horizontal swipe.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    performClick();
                    selectAt(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void selectAt(float x, float y) {
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float gridTop = getPaddingTop() + weekBarHeight();
        if (cellWidth <= 0 || y < gridTop || x < getPaddingLeft()) {
            return;
        }
        int column = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - gridTop) / rowHeight());
        if (column > 6) {
            return;
        }
        int day = row * 7 + column - firstColumn() + 1;
        if (day < 1 || day > daysInMonth()) {
            return;
        }
        selectedYear = shownYear;
        selectedMonth = shownMonth;
        selectedDay = day;
        invalidate();
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(getSelectedCalendar(), true);
        }
    }
}
