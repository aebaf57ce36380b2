/*
 * Integer codes for a list layout mode: unknown, horizontal, vertical, or grid with items in both
 * directions.
 */
package org.norridor.common.widget;

public final class RVItemDecorationConst {

    /**
     * 未定义模式
     */
    public static final int MODE_UNKNOWN = -1;

    /**
     * 水平列表模式
     */
    public static final int MODE_HORIZONTAL = 0;

    /**
     * 垂直列表模式
     */
    public static final int MODE_VERTICAL = 1;

    /**
     * 表格模式（垂直和水平排列）
     */
    public static final int MODE_GRID = 2;
}
