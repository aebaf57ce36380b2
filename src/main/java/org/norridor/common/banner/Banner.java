/*
 * A FrameLayout that pages through a list of items with a ViewPager, making each page's view
 * through the image loader, and draws one dot per item along the bottom edge. The setters only
 * store settings and return this for chaining. start reads them all, installs a fresh pager
 * adapter, rebuilds the dots and restarts the timed turns. A listener added in the constructor
 * keeps the white dot on the current page. A main-thread Handler reposts turnPage every delayTime
 * ms until the view is detached.
 */
package org.norridor.common.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.norridor.common.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of images in a ViewPager with a row of dots, optionally turning by itself.
 * Style 1 shows the dots; indicator gravity 5 = left, 6 = centre, 7 = right.
 */
public class Banner<T> extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    /**
     * Bound to the main looper, so turnPage changes the pager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoaderInterface imageLoader;
    private List<T> images = new ArrayList<>();
    private int bannerStyle = 1;
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // With one item or none, the loop stops and is not posted again until start runs.
            if (images.size() > 1) {
                // Wraps to the first page after the last: with 3 items, page 2 goes to page 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size());
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(10);
        addView(indicator, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step with swipes as well as with timed turns.
                updateIndicator(position);
            }
        });
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setIndicatorGravity(int type) {
        // Any type other than 5 or 7 centres the dots.
        int horizontal = type == 5 ? Gravity.START : type == 7 ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | horizontal;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setImages(List<T> images) {
        // The list is copied, so later changes to the caller's list show only after setImages and
        // start run again. Null gives no pages.
        this.images = images == null ? new ArrayList<T>() : new ArrayList<>(images);
        return this;
    }

    public Banner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Replaces only the previous caller listener. The dot-updating listener from the
        // constructor stays.
        if (pageChangeListener != null) viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = listener;
        viewPager.addOnPageChangeListener(listener);
        return this;
    }

    @SuppressWarnings("unchecked")
    public Banner start() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A new view is made for each page as the pager instantiates it, so imageLoader
                // must be set before start.
                View page = imageLoader.createImageView(getContext());
                imageLoader.displayImage(images.get(position), page);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        indicator.removeAllViews();
        // Dots show only in style 1, and only with more than one item.
        indicator.setVisibility(bannerStyle == 1 && images.size() > 1 ? VISIBLE : GONE);
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(7), dp(7));
            params.setMargins(dp(3), 0, dp(3), 0);
            indicator.addView(dot, params);
        }
        // The new dots have no background yet, and this gives each one its colour, marking the
        // first as current.
        updateIndicator(0);
        // Removing any pending turn first keeps repeated start calls from running two loops at
        // once.
        handler.removeCallbacks(turnPage);
        if (autoPlay) handler.postDelayed(turnPage, delayTime);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so no turn is posted to a detached view. Only start posts it again.
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The current dot is opaque white and the rest are white at alpha 0x88 of 0xFF.
            dot.setColor(i == selected ? Color.WHITE : 0x88FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        // Truncates: 7dp at density 2.75 is 19.25, giving 19px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
