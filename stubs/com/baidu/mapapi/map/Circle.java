/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.Circle), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A filled circle of a radius in metres around a point. */
public final class Circle extends Overlay {

    private final LatLng center;
    private final int radius;
    final int fillColor;
    final Stroke stroke;

    Circle(LatLng center, int radius, int fillColor, Stroke stroke) {
        this.center = center;
        this.radius = radius;
        this.fillColor = fillColor;
        this.stroke = stroke;
    }

    public LatLng getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }
}
