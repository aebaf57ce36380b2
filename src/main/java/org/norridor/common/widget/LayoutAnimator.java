/*
 * Builds an animator that changes a view's layout height frame by frame, from start to end pixels,
 * by writing each animated int into the view's layout params.
 */
package org.norridor.common.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helper for layout animate.
 */
public class LayoutAnimator {

    /**
     * The animator is returned unstarted, so the caller sets a duration and calls start. The view
     * must already have layout params.
     */
    public static Animator ofHeight(View v, int start, int end) {
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        LayoutHeightUpdateListener updateListener = new LayoutHeightUpdateListener(v);
        va.addUpdateListener(updateListener);
        return va;
    }

    public static class LayoutHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private final View mView;

        public LayoutHeightUpdateListener(View v) {
            this.mView = v;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ViewGroup.LayoutParams layoutParams = this.mView.getLayoutParams();
            layoutParams.height = (Integer) animation.getAnimatedValue();
            // Reassigning the params makes the view request a layout, so the new height takes
            // effect.
            this.mView.setLayoutParams(layoutParams);
        }
    }
}
