/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapStatusUpdate), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.map;

/** A change of the map's status, made by {@link MapStatusUpdateFactory}. */
public abstract class MapStatusUpdate {

    MapStatusUpdate() {
    }

    /** The status after the change, for a map of the given size in pixels (0 before layout). */
    abstract MapStatus apply(MapStatus current, int width, int height);
}
