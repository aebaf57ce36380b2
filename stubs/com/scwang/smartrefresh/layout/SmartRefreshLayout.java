/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served by Maven Central: only the members this app calls. */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content child laid out in XML. A child that is a RefreshHeader or RefreshFooter is
 * used as such; otherwise a plain state text is added. Pulling down past the header's height
 * while the content is at its top calls onRefresh; pulling up past the footer's height while
 * the content is at its end calls onLoadMore (unless no more data is set). finishRefresh and
 * finishLoadMore close the header or footer again.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;

    private View mContent;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private RefreshState mState = RefreshState.None;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    private boolean mFinishing;

    /** Offset of the content: above 0 the header shows, below 0 the footer. */
    private float mSpinner;
    private float mDownX, mDownY, mDragStartY;
    private boolean mDragging;
    private boolean mDragDown;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mHeader == null && child instanceof RefreshHeader) mHeader = (RefreshHeader) child;
            else if (mFooter == null && child instanceof RefreshFooter) mFooter = (RefreshFooter) child;
            else if (mContent == null) mContent = child;
        }
        // When the XML gives no header or footer, this stub adds a plain line of state text, while
        // the library builds its header and footer from its default creators, which have their own
        // look and timing.
        if (mHeader == null) {
            StateText header = new StateText(getContext(), true);
            addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mHeader = header;
        }
        if (mFooter == null) {
            StateText footer = new StateText(getContext(), false);
            addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mFooter = footer;
        }
        mFooter.setNoMoreData(mNoMoreData);
    }

    //<editor-fold desc="RefreshLayout">

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // With no delay given, the refresh here closes at once, whereas the library's no-argument
        // finishRefresh waits until the header has shown for a short minimum time.
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    private RefreshLayout finishRefresh(int delayed, boolean success) {
        postDelayed(() -> {
            if (mFinishing || (mState != RefreshState.Refreshing && mState != RefreshState.RefreshReleased)) return;
            mFinishing = true;
            int wait = mHeader.onFinish(this, success);
            postDelayed(() -> animateSpinner(0, () -> setState(RefreshState.None)), Math.max(wait, 0));
        }, Math.max(delayed, 0));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, false);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, false);
    }

    /** noMoreData true also sets no more data once the footer has closed; false leaves it as it is. */
    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        postDelayed(() -> {
            if (mFinishing || (mState != RefreshState.Loading && mState != RefreshState.LoadReleased)) {
                if (noMoreData) setNoMoreData(true);
                return;
            }
            mFinishing = true;
            int wait = mFooter.onFinish(this, success);
            postDelayed(() -> animateSpinner(0, () -> {
                setState(RefreshState.None);
                if (noMoreData) setNoMoreData(true);
            }), Math.max(wait, 0));
        }, Math.max(delayed, 0));
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter != null) mFooter.setNoMoreData(noMoreData);
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        return setNoMoreData(false);
    }

    //</editor-fold>

    //<editor-fold desc="state and movement">

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) return;
        mState = state;
        if (state == RefreshState.None) mFinishing = false;
        mHeader.onStateChanged(this, old, state);
        mFooter.onStateChanged(this, old, state);
    }

    private int headerHeight() {
        int h = ((View) mHeader).getMeasuredHeight();
        return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private int footerHeight() {
        int h = ((View) mFooter).getMeasuredHeight();
        return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private void moveSpinner(float spinner) {
        mSpinner = spinner;
        if (mContent != null) mContent.setTranslationY(spinner);
        ((View) mHeader).setTranslationY(Math.max(spinner, 0));
        ((View) mFooter).setTranslationY(Math.min(spinner, 0));
    }

    private void animateSpinner(float to, Runnable end) {
        if (mAnimator != null) mAnimator.cancel();
        ValueAnimator animator = ValueAnimator.ofFloat(mSpinner, to);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> moveSpinner((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animation) mAnimator = null;
                if (!canceled && end != null) end.run();
            }
        });
        mAnimator = animator;
        animator.start();
    }

    /**
     * Here loading starts only after a release past the footer's height, whereas the library by
     * default also starts it on its own when the content scrolls to its end (auto load more).
     */
    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            int height = headerHeight();
            setState(RefreshState.RefreshReleased);
            mHeader.onReleased(this, height, height * 3);
            animateSpinner(height, () -> {
                setState(RefreshState.Refreshing);
                mHeader.onStartAnimator(this, height, height * 3);
                if (mRefreshListener != null) mRefreshListener.onRefresh(this);
            });
        } else if (mState == RefreshState.ReleaseToLoad) {
            int height = footerHeight();
            setState(RefreshState.LoadReleased);
            mFooter.onReleased(this, height, height * 3);
            animateSpinner(-height, () -> {
                setState(RefreshState.Loading);
                mFooter.onStartAnimator(this, height, height * 3);
                if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore(this);
            });
        } else {
            animateSpinner(0, () -> setState(RefreshState.None));
        }
    }

    //</editor-fold>

    //<editor-fold desc="touch">

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) tryStartDrag(ev);
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return mEnableRefresh || mEnableLoadMore;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) tryStartDrag(ev);
                if (mDragging) drag(ev.getY() - mDragStartY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void tryStartDrag(MotionEvent ev) {
        if (mState != RefreshState.None || mContent == null) return;
        float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) return;
        float x = mDownX - mContent.getLeft() - mContent.getTranslationX();
        float y = mDownY - mContent.getTop() - mContent.getTranslationY();
        if (dy > 0 && mEnableRefresh && !canScroll(mContent, x, y, -1)) {
            mDragDown = true;
        } else if (dy < 0 && mEnableLoadMore && !canScroll(mContent, x, y, 1)) {
            mDragDown = false;
        } else {
            return;
        }
        mDragging = true;
        mDragStartY = ev.getY();
        if (mAnimator != null) mAnimator.cancel();
        ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
    }

    private void drag(float dy) {
        if (mDragDown) {
            int height = headerHeight();
            // The pull follows the finger linearly at DRAG_RATE and stops at three header heights.
            // The library instead damps the pull past the header's height and by default stops it
            // at 2.5 heights. Example with a 60 px header: a 200 px drag gives 200 * 0.5 = 100,
            // which is at least 60, so the state is ReleaseToRefresh.
            float spinner = Math.max(0, Math.min(dy * DRAG_RATE, height * 3));
            moveSpinner(spinner);
            setState(spinner >= height ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            int height = footerHeight();
            float spinner = Math.min(0, Math.max(dy * DRAG_RATE, -height * 3));
            moveSpinner(spinner);
            setState(!mNoMoreData && -spinner >= height ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
    }

    /**
     * Whether the view under (x, y) or one of its ancestors below the layout can still scroll in
     * the direction (-1 up, 1 down). A nested refresh layout that handles the pull counts as one.
     */
    private boolean canScroll(View view, float x, float y, int direction) {
        if (view.canScrollVertically(direction)) return true;
        if (view instanceof SmartRefreshLayout && view != this) {
            SmartRefreshLayout nested = (SmartRefreshLayout) view;
            if (direction < 0 ? nested.mEnableRefresh : nested.mEnableLoadMore) return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != VISIBLE) continue;
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                    return canScroll(child, cx, cy, direction);
                }
            }
        }
        return false;
    }

    //</editor-fold>

    //<editor-fold desc="measure and layout">

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (mContent != null && mContent.getVisibility() != GONE) {
            measureChildWithMargins(mContent, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            width += mContent.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height += mContent.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
        int innerWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        for (View edge : new View[]{(View) mHeader, (View) mFooter}) {
            if (edge == null) continue;
            int lpHeight = edge.getLayoutParams().height;
            edge.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    lpHeight >= 0 ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop();
        if (mContent != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            int cl = left + lp.leftMargin, ct = top + lp.topMargin;
            mContent.layout(cl, ct, cl + mContent.getMeasuredWidth(), ct + mContent.getMeasuredHeight());
        }
        View header = (View) mHeader;
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        View footer = (View) mFooter;
        if (footer != null) {
            int bottom = getMeasuredHeight() - getPaddingBottom();
            footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
        }
        if (mHeader != null && mFooter != null) moveSpinner(mSpinner);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    //</editor-fold>

    /** Header or footer used when the XML gives none: one line of text naming the state. */
    private static class StateText extends TextView implements RefreshHeader, RefreshFooter {

        private final boolean mIsHeader;
        private boolean mNoMoreData;

        StateText(Context context, boolean isHeader) {
            super(context);
            mIsHeader = isHeader;
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            setGravity(Gravity.CENTER);
            showState(RefreshState.None);
        }

        private void showState(RefreshState state) {
            if (mIsHeader) {
                switch (state) {
                    case ReleaseToRefresh: setText("Release to refresh"); break;
                    case RefreshReleased:
                    case Refreshing: setText("Refreshing..."); break;
                    case None:
                    case PullDownToRefresh: setText("Pull down to refresh"); break;
                    default: break;
                }
            } else if (mNoMoreData) {
                setText("No more data");
            } else {
                switch (state) {
                    case ReleaseToLoad: setText("Release to load more"); break;
                    case LoadReleased:
                    case Loading: setText("Loading..."); break;
                    case None:
                    case PullUpToLoad: setText("Pull up to load more"); break;
                    default: break;
                }
            }
        }

        @Override
        public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
            showState(newState);
        }

        @Override
        public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        }

        @Override
        public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        }

        @Override
        public int onFinish(RefreshLayout refreshLayout, boolean success) {
            if (mIsHeader) setText(success ? "Refresh complete" : "Refresh failed");
            else if (!mNoMoreData) setText(success ? "Load complete" : "Load failed");
            return 400;
        }

        @Override
        public boolean setNoMoreData(boolean noMoreData) {
            mNoMoreData = noMoreData;
            if (!mIsHeader) showState(RefreshState.None);
            return true;
        }
    }
}
