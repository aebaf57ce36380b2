/*
 * Customises drag and drop for a multi-item RecyclerView. The floating copy of the dragged item is
 * shrunk, tilted and faded, and the drag uses the ViewScaleHelper's zoom while it is in scale
 * mode. When a drop ends, the given RecyclerView scrolls to the drop position and an optional
 * OnDragFinishListener receives the positions before and after the drag, along with the item's
 * data.
 */
package com.renvaria.widget

import android.support.v7.widget.RecyclerView
import android.view.View
import com.freelib.multiitem.helper.ViewScaleHelper
import com.freelib.multiitem.item.ItemData
import com.freelib.multiitem.listener.OnItemDragListener

class OnBaseDragListener(private val scaleHelper: ViewScaleHelper,
                         private val recyclerView: RecyclerView) : OnItemDragListener() {

    private var onDragFinishListener: OnDragFinishListener? = null

    fun interface OnDragFinishListener {
        fun onDragFinish(
                /** 拖动前，放过项原始所在的RecyclerView 的位置  */
                originalRecyclerPosition: Int,
                /** 拖动前，放过项原始所在的Item view 位置，可能跟RecyclerView不一致，  */
                originalItemPosition: Int,
                /** 拖动后，放过项现在所在的RecyclerView 的位置  */
                newRecyclerPosition: Int,
                /** 拖动后，放过项现在所在的Item view 位置  */
                newItemPosition: Int,
                /** 放过项的数据  */
                dragItemData: ItemData)
    }

    fun setOnDragFinishListener(onDragFinishListener: OnDragFinishListener) {
        this.onDragFinishListener = onDragFinishListener
    }

    override fun onDrawFloatView(floatView: View) {
        floatView.run {
            scaleX = 0.8f
            scaleY = 0.8f
            rotation = 1.2f
            alpha = .9f
        }
    }

    override fun getScale(): Float {
        return if (scaleHelper.isInScaleMode) {
            scaleHelper.scale
        } else super.getScale()
    }

    override fun onDragFinish(rv: RecyclerView, itemRecyclerPos: Int, itemPos: Int) {
        super.onDragFinish(rv, itemRecyclerPos, itemPos)
        // Scrolls the constructor's recyclerView, not the rv passed in, to the new position before
        // the listener is notified.
        recyclerView.smoothScrollToPosition(itemRecyclerPos)

        // The original positions and dragItemData come from state held by the base listener.
        onDragFinishListener?.onDragFinish(originalRecyclerPosition,
                originalItemPosition, itemRecyclerPos, itemPos, dragItemData)
    }
}
