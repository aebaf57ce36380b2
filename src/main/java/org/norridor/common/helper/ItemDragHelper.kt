/*
 * An ItemTouchHelper whose callback lets rows be dragged in all four directions, never swiped, and
 * passes each step to the listener.
 */
package org.norridor.common.helper

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

/**
 * Reorders a list by dragging: startDrag begins it, each step asks the listener to move the item.
 */
class ItemDragHelper(listener: OnItemDragListener) : ItemTouchHelper(object : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

    /**
     * The listener's answer becomes the callback's: true tells ItemTouchHelper that the item
     * moved.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean =
        listener.onItemMove(viewHolder.adapterPosition, target.adapterPosition)

    /**
     * With long press off, a drag starts only through startDrag.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}) {

    interface OnItemDragListener {
        fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    }
}
