/*
 * A LinearLayout that fills itself from an Adapter. It adds item views in order while their
 * measured sizes along the orientation still leave room for the ellipsis view, then adds the
 * ellipsis view in place of the rest. Setting adapter or calling refreshLayout removes all
 * children and rebuilds them. The space limit is the layout's current width or height, so a
 * rebuild before layout sees 0. Click listeners are attached as each view is created, so they must
 * be set before the adapter is set or the layout is refreshed.
 */
package com.renvaria.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * 自动省略的线性布局
 */
class EllipsisLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    var adapter: Adapter? = null
        //添加数据源
        set(value) {
            field = value;
            // This clears old children and builds new ones right away.
            refreshLayout()
        }

    //点击数据事件回调
    var onItemClickListener: OnItemClickListener? = null

    //点击省略事件回调
    var onEllipsisClickListener: OnEllipsisClickListener? = null

    //对加载的数据进行过滤的方法
    var filterAction: ((Int) -> Boolean)? = null

    /**
     * 刷新列表
     */
    private fun refreshList() {
        if (adapter != null) {
            //动态生成VIew
            if (orientation == LinearLayout.HORIZONTAL) {
                val availSize = width
                val ellipsisView = getEllipsisView()
                // The ellipsis view is created and measured up front, so its size is reserved
                // during the whole loop even if it is never added.
                val ellipsisSize = getChildSize(ellipsisView)

                var total = 0
                val itemCount = adapter?.getItemCount() ?: 0
                for (i in 0 until itemCount) {
                    // Positions that filterAction rejects are skipped and add nothing to the
                    // running total.
                    if (filterAction == null || filterAction!!(i)) {
                        val itemView = getChildView(i)

                        val itemSize = getChildSize(itemView)

                        total += itemSize.width
                        // Example: width 300, ellipsis 40, items 100 wide. The totals 100 and 200
                        // stay within 260, the third item reaches 300 > 260, so the ellipsis is
                        // added and the loop stops. If the overflowing item is at the last
                        // position, that item is added instead of the ellipsis.
                        if (total > availSize - ellipsisSize.width) {
                            if (i == itemCount - 1) {
                                addView(itemView)
                            } else {
                                addView(ellipsisView)
                            }
                            break
                        }
                        addView(itemView)
                    }
                }
            } else {
                //垂直方向的操作
                val availSize = height
                // Mirrors the horizontal pass, using the layout height and the measured heights
                // plus vertical margins.
                val ellipsisView = getEllipsisView()
                val ellipsisSize = getChildSize(ellipsisView)

                var total = 0
                val itemCount = adapter?.getItemCount() ?: 0
                for (i in 0 until itemCount) {
                    if (filterAction == null || filterAction!!(i)) {
                        val itemView = getChildView(i)

                        val itemSize = getChildSize(itemView)

                        total += itemSize.height
                        if (total > availSize - ellipsisSize.height) {
                            if (i == itemCount - 1) {
                                addView(itemView)
                            } else {
                                addView(ellipsisView)
                            }
                            break
                        }
                        addView(itemView)
                    }
                }
            }

        }
    }

    /**
     * 获取item内容
     */
    private fun getChildView(position: Int): View {
        // The adapter is asked for a new view for each position on every refresh, and the click
        // handler captures that position.
        val view = adapter!!.getView(position, this)
        if (null != onItemClickListener) {
            view.setOnClickListener {
                onItemClickListener?.onItemClick(it, position)
            }
        }
        return view
    }

    /**
     * 获取省略视图
     */
    private fun getEllipsisView(): View {
        val view = adapter!!.getEllipsisView(this)
        if (null != onEllipsisClickListener) {
            view.setOnClickListener {
                onEllipsisClickListener?.onEllipsisClick(it)
            }
        }
        return view
    }


    /**
     * Measures with spec 0 (UNSPECIFIED mode) and returns the measured size plus margins. The cast
     * requires the child's layoutParams to be LinearLayout.LayoutParams; if they are null or of
     * another type, the cast throws.
     */
    private fun getChildSize(child: View?, widthMeasureSpec: Int = 0, heightMeasureSpec: Int = 0): Size {
        child?.measure(widthMeasureSpec, heightMeasureSpec)
        val params = child?.layoutParams as LinearLayout.LayoutParams
        return Size(child.measuredWidth + params.leftMargin + params.rightMargin, child.measuredHeight + params.topMargin + params.bottomMargin)
    }

    /**
     * 对外方法
     */
    fun refreshLayout() {
        // Children are cleared first so that repeated refreshes replace the views rather than
        // appending to them.
        removeAllViews()
        refreshList()
    }

    /**
     * Each refresh calls getItemCount once, getEllipsisView once, and getView only for positions
     * that pass the filter, up to the point of overflow.
     */
    interface Adapter {

        fun getItemCount(): Int

        //获取省略视图
        fun getEllipsisView(parent: ViewGroup): View

        //显示正常数据
        fun getView(position: Int, parent: ViewGroup): View
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    interface OnEllipsisClickListener {
        fun onEllipsisClick(view: View)
    }

}
