/* Stand-in for AVLoadingIndicatorView (com.wang.avi), not served by Maven Central: only the members this app calls. */
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc in the theme's accent colour. XML attributes other than the View's own are
 * accepted and ignored.
 */
public class AVLoadingIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 360f);
    private float mAngle;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue accent = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT;
        mPaint.setColor(found ? accent.data : 0xff999999);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(a -> {
            mAngle = (float) a.getAnimatedValue();
            invalidate();
        });
    }

    /**
     * Shows and hides at once, unlike the library, where show() waits a short delay before
     * appearing and hide() keeps a just-shown indicator up for a minimum time.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    private void updateAnimation() {
        // Null while the View constructor applies an XML visibility, before this class's fields are set.
        if (mAnimator == null) return;
        boolean spin = isAttachedToWindow() && isShown();
        if (spin && !mAnimator.isStarted()) mAnimator.start();
        else if (!spin) mAnimator.cancel();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float stroke = Math.max(2f, Math.min(w, h) / 10f);
        mPaint.setStrokeWidth(stroke);
        float size = Math.min(w, h) - stroke;
        float left = getPaddingLeft() + (w - size) / 2f, top = getPaddingTop() + (h - size) / 2f;
        mOval.set(left, top, left + size, top + size);
        canvas.drawArc(mOval, mAngle, 270f, false, mPaint);
    }
}
