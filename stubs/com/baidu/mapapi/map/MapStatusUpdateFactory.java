/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapStatusUpdateFactory), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 21;
    /** Width in pixels of the whole world (360 degrees of longitude) at zoom 0. */
    private static final double WORLD_PIXELS = 256;

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(status.target != null ? status.target : current.target,
                        Float.isNaN(status.zoom) ? current.zoom : status.zoom);
            }
        };
    }

    public static MapStatusUpdate newLatLng(final LatLng target) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(target, current.zoom);
            }
        };
    }

    /**
     * Centers the box and, once the map has a size, zooms so that the box fits inside the padding
     * (degrees taken as flat, which is close enough at the scale of a box that fits a screen).
     */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingLeft,
                                                  final int paddingTop, final int paddingRight,
                                                  final int paddingBottom) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                LatLng center = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                        (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
                double latitudeSpan = bounds.northeast.latitude - bounds.southwest.latitude;
                double longitudeSpan = (bounds.northeast.longitude - bounds.southwest.longitude)
                        * Math.cos(Math.toRadians(center.latitude));
                double span = Math.max(latitudeSpan, longitudeSpan);
                int pixels = Math.min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom);
                if (span <= 0 || pixels <= 0) {
                    return new MapStatus(center, current.zoom);
                }
                double zoom = Math.log(pixels * 360 / (WORLD_PIXELS * span)) / Math.log(2);
                return new MapStatus(center, (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
            }
        };
    }
}
