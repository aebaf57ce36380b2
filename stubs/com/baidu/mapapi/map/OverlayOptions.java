/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.OverlayOptions), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.map;

/** Describes an overlay for {@link BaiduMap#addOverlay}. */
public abstract class OverlayOptions {

    OverlayOptions() {
    }

    abstract Overlay createOverlay();
}
