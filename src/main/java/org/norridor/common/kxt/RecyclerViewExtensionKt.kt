/*
 * Creates an ItemDragHelper, attaches it, and returns it to the caller.
 */
package org.norridor.common.kxt

import android.support.v7.widget.RecyclerView
import org.norridor.common.helper.ItemDragHelper

/**
 * 快捷创建拖动处理方案
 */
fun RecyclerView.setOnItemDragListener(onItemDragListener: ItemDragHelper.OnItemDragListener): ItemDragHelper {
    val dragHelper = ItemDragHelper(onItemDragListener)
    dragHelper.attachToRecyclerView(this)
    return dragHelper
}
