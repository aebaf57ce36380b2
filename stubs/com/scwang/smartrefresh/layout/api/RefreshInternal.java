/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served by Maven Central: only the members this app calls. */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * What the layout tells a header or footer. Implementations are Views: the layout adds and moves
 * them as its children.
 */
public interface RefreshInternal {
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /** The finger left past the threshold; the layout now springs to the full height. */
    void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** The refresh or load is running. */
    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** The app finished the refresh or load; returns how many ms the layout waits before closing. */
    int onFinish(RefreshLayout refreshLayout, boolean success);
}
