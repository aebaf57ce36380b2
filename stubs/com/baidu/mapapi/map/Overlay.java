/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.Overlay), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.map;

/** Something drawn on a map; kept by the map until {@link #remove}. */
public abstract class Overlay {

    BaiduMap map;
    boolean visible = true;

    Overlay() {
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
