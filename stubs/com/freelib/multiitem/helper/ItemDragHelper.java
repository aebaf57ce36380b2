/* Stand-in for MultiItem (com.freelib.multiitem), not served by Maven Central: only the members this app calls. */
package com.freelib.multiitem.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.freelib.multiitem.adapter.BaseItemAdapter;
import com.freelib.multiitem.adapter.holder.BaseViewHolder;
import com.freelib.multiitem.item.ItemData;
import com.freelib.multiitem.item.ItemDrag;
import com.freelib.multiitem.listener.OnItemDragListener;

/**
 * Drags an item of one of the vertical lists (each a RecyclerView with a BaseItemAdapter) inside
 * the items of a horizontal RecyclerView. startDrag lifts the item into a floating copy; the
 * activity passes every touch event to onTouch, which moves the copy with the finger, moves the
 * data item to the list and position under the finger (scrolling the lists near their edges),
 * and on release removes the copy and calls onDragFinish.
 */
public class ItemDragHelper {

    private static final long SCROLL_INTERVAL_MS = 16;

    private final RecyclerView mHorizontalRecycler;
    private final int[] mLocation = new int[2];
    private OnItemDragListener mListener;
    private float mLastRawX, mLastRawY;
    private boolean mDragging;
    private boolean mChildrenCanceled;
    private ImageView mFloatView;
    private float mTouchOffsetX, mTouchOffsetY;
    private Object mDragItem;
    private RecyclerView mRecycler;
    private int mRecyclerPosition;
    private int mItemPosition;

    private final Runnable mAutoScroll = new Runnable() {
        @Override
        public void run() {
            if (!mDragging) return;
            if (scrollNearEdges()) moveItem();
            mHorizontalRecycler.postDelayed(this, SCROLL_INTERVAL_MS);
        }
    };

    public ItemDragHelper(RecyclerView horizontalRecycler) {
        mHorizontalRecycler = horizontalRecycler;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        mListener = listener;
    }

    /** Starts dragging the item of holder, at the last touch point seen by onTouch. */
    public boolean startDrag(BaseViewHolder holder) {
        View itemView = holder.itemView;
        if (mDragging || !(itemView.getParent() instanceof RecyclerView)) return false;
        RecyclerView recycler = (RecyclerView) itemView.getParent();
        if (!(recycler.getAdapter() instanceof BaseItemAdapter)) return false;
        int recyclerPosition = horizontalPositionOf(recycler);
        int itemPosition = holder.getAdapterPosition();
        BaseItemAdapter adapter = (BaseItemAdapter) recycler.getAdapter();
        if (recyclerPosition == RecyclerView.NO_POSITION || itemPosition == RecyclerView.NO_POSITION
                || itemPosition >= adapter.getDataList().size()) return false;
        Object item = adapter.getItem(itemPosition);
        if (item instanceof ItemDrag && !((ItemDrag) item).isCanDrag()) return false;
        if (itemView.getWidth() <= 0 || itemView.getHeight() <= 0) return false;

        Bitmap bitmap = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
        itemView.draw(new Canvas(bitmap));
        mFloatView = new ImageView(itemView.getContext());
        mFloatView.setImageBitmap(bitmap);
        itemView.getLocationOnScreen(mLocation);
        mTouchOffsetX = mLastRawX - mLocation[0];
        mTouchOffsetY = mLastRawY - mLocation[1];
        ((ViewGroup) mHorizontalRecycler.getRootView()).addView(mFloatView,
                new FrameLayout.LayoutParams(itemView.getWidth(), itemView.getHeight()));

        mDragItem = item;
        mRecycler = recycler;
        mRecyclerPosition = recyclerPosition;
        mItemPosition = itemPosition;
        if (mListener != null) {
            mListener.originalRecyclerPosition = recyclerPosition;
            mListener.originalItemPosition = itemPosition;
            mListener.dragItemData = item instanceof ItemData ? (ItemData) item : null;
            mListener.onDrawFloatView(mFloatView);
            float scale = mListener.getScale();
            mFloatView.setScaleX(mFloatView.getScaleX() * scale);
            mFloatView.setScaleY(mFloatView.getScaleY() * scale);
        }
        moveFloatView();
        mDragging = true;
        mChildrenCanceled = false;
        mHorizontalRecycler.postDelayed(mAutoScroll, SCROLL_INTERVAL_MS);
        return true;
    }

    /** Returns true while a drag runs: the event is then the helper's and should go no further. */
    public boolean onTouch(MotionEvent event) {
        mLastRawX = event.getRawX();
        mLastRawY = event.getRawY();
        if (!mDragging) return false;
        if (!mChildrenCanceled) {
            // The views that saw the press (and the long click) get no more of this gesture.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            mHorizontalRecycler.dispatchTouchEvent(cancel);
            cancel.recycle();
            mChildrenCanceled = true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloatView();
                moveItem();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void finishDrag() {
        mDragging = false;
        mHorizontalRecycler.removeCallbacks(mAutoScroll);
        ViewParent parent = mFloatView.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(mFloatView);
        mFloatView = null;
        if (mListener != null) mListener.onDragFinish(mRecycler, mRecyclerPosition, mItemPosition);
        mDragItem = null;
        mRecycler = null;
    }

    private void moveFloatView() {
        mHorizontalRecycler.getRootView().getLocationOnScreen(mLocation);
        mFloatView.setX(mLastRawX - mLocation[0] - mTouchOffsetX);
        mFloatView.setY(mLastRawY - mLocation[1] - mTouchOffsetY);
    }

    /** Moves the dragged data item to the list and position under the finger. */
    private void moveItem() {
        mHorizontalRecycler.getLocationOnScreen(mLocation);
        View column = mHorizontalRecycler.findChildViewUnder(mLastRawX - mLocation[0], mLastRawY - mLocation[1]);
        if (column == null) return;
        int recyclerPosition = mHorizontalRecycler.getChildAdapterPosition(column);
        RecyclerView target = findRecycler(column);
        if (recyclerPosition == RecyclerView.NO_POSITION || target == null
                || !(target.getAdapter() instanceof BaseItemAdapter) || isBusy(target) || isBusy(mRecycler)) return;
        BaseItemAdapter targetAdapter = (BaseItemAdapter) target.getAdapter();
        int size = targetAdapter.getDataList().size();
        target.getLocationOnScreen(mLocation);
        float y = mLastRawY - mLocation[1];
        View under = target.findChildViewUnder(mLastRawX - mLocation[0], y);
        int position;
        if (under != null) {
            position = target.getChildAdapterPosition(under);
        } else if (target.getChildCount() == 0 || y < 0) {
            position = 0;
        } else if (y > target.getChildAt(target.getChildCount() - 1).getBottom()) {
            position = size;
        } else {
            return; // between two items
        }
        if (position == RecyclerView.NO_POSITION) return;

        if (target == mRecycler) {
            position = Math.min(position, size - 1);
            if (position == mItemPosition || position < 0) return;
            if (mDragItem instanceof ItemDrag && !((ItemDrag) mDragItem).isCanMove()) return;
            targetAdapter.getDataList().remove(mItemPosition);
            targetAdapter.getDataList().add(position, mDragItem);
            targetAdapter.notifyItemMoved(mItemPosition, position);
        } else {
            if (mDragItem instanceof ItemDrag && !((ItemDrag) mDragItem).isCanChangeRecycler()) return;
            position = Math.min(position, size);
            ((BaseItemAdapter) mRecycler.getAdapter()).removeDataItem(mItemPosition);
            targetAdapter.addDataItem(position, mDragItem);
            mRecycler = target;
            mRecyclerPosition = recyclerPosition;
        }
        mItemPosition = position;
    }

    /** Scrolls the horizontal list, and the list under the finger, when the finger is near their edges. */
    private boolean scrollNearEdges() {
        boolean scrolled = false;
        float step = 12 * mHorizontalRecycler.getResources().getDisplayMetrics().density;
        mHorizontalRecycler.getLocationOnScreen(mLocation);
        float x = mLastRawX - mLocation[0];
        float edge = mHorizontalRecycler.getWidth() / 8f;
        if (x < edge && mHorizontalRecycler.canScrollHorizontally(-1)) {
            mHorizontalRecycler.scrollBy((int) -step, 0);
            scrolled = true;
        } else if (x > mHorizontalRecycler.getWidth() - edge && mHorizontalRecycler.canScrollHorizontally(1)) {
            mHorizontalRecycler.scrollBy((int) step, 0);
            scrolled = true;
        }
        if (mRecycler != null) {
            mRecycler.getLocationOnScreen(mLocation);
            float y = mLastRawY - mLocation[1];
            edge = mRecycler.getHeight() / 8f;
            if (y < edge && mRecycler.canScrollVertically(-1)) {
                mRecycler.scrollBy(0, (int) -step);
                scrolled = true;
            } else if (y > mRecycler.getHeight() - edge && mRecycler.canScrollVertically(1)) {
                mRecycler.scrollBy(0, (int) step);
                scrolled = true;
            }
        }
        return scrolled;
    }

    private static boolean isBusy(RecyclerView recycler) {
        return recycler.hasPendingAdapterUpdates()
                || (recycler.getItemAnimator() != null && recycler.getItemAnimator().isRunning());
    }

    /** Position in the horizontal list of the item that holds recycler. */
    private int horizontalPositionOf(View recycler) {
        View child = recycler;
        ViewParent parent = recycler.getParent();
        while (parent instanceof View && parent != mHorizontalRecycler) {
            child = (View) parent;
            parent = parent.getParent();
        }
        return parent == mHorizontalRecycler ? mHorizontalRecycler.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
