/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.Stroke), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.map;

/** The outline of a circle. */
public final class Stroke {

    final int strokeWidth;
    final int color;

    public Stroke(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;
    }
}
