/* Stand-in for the Baidu Search SDK (com.baidu.mapapi.AddressSearch), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Not a Baidu class: the android.location.Geocoder lookups behind GeoCoder and PoiSearch. Each
 * lookup runs off the main thread; its places come back as PoiInfo on the main thread.
 */
public final class AddressSearch {

    public interface Callback {
        /** pois is null unless error is NO_ERROR. */
        void onResult(SearchResult.ERRORNO error, List<PoiInfo> pois);
    }

    private static final double METRES_PER_DEGREE = 111320;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AddressSearch");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Geocoder geocoder;
    private static Context geocoderContext;

    private AddressSearch() {
    }

    /** The places at a point (Geocoder.getFromLocation). */
    public static void fromLocation(final LatLng location, final int maxResults, Callback callback) {
        run(callback, new Lookup() {
            @Override
            public List<Address> find(Geocoder geocoder) throws IOException {
                return geocoder.getFromLocation(location.latitude, location.longitude, maxResults);
            }
        });
    }

    /**
     * The places named by a text (Geocoder.getFromLocationName); with a center, only those within
     * the box of radius metres around it.
     */
    public static void fromName(final String name, final int maxResults, final LatLng center, final int radius,
                                Callback callback) {
        run(callback, new Lookup() {
            @Override
            public List<Address> find(Geocoder geocoder) throws IOException {
                if (center == null) {
                    return geocoder.getFromLocationName(name, maxResults);
                }
                // The radius becomes a box, not Baidu's circle. For example, 1000 m spans about
                // 0.009 degrees of latitude, and the longitude span grows by 1/cos(latitude), so
                // the box's corners lie about 1.41 times the radius away.
                double latitudeSpan = radius / METRES_PER_DEGREE;
                double longitudeSpan = radius / (METRES_PER_DEGREE * Math.cos(Math.toRadians(center.latitude)));
                return geocoder.getFromLocationName(name, maxResults,
                        center.latitude - latitudeSpan, center.longitude - longitudeSpan,
                        center.latitude + latitudeSpan, center.longitude + longitudeSpan);
            }
        });
    }

    /** The one Geocoder of the app's context that the lookups use. */
    public static synchronized Geocoder geocoder() {
        if (SDKInitializer.context == null) {
            throw new IllegalStateException("SDKInitializer.initialize(Context) was not called");
        }
        if (geocoder == null || SDKInitializer.context != geocoderContext) {
            geocoder = new Geocoder(SDKInitializer.context);
            geocoderContext = SDKInitializer.context;
        }
        return geocoder;
    }

    private interface Lookup {
        List<Address> find(Geocoder geocoder) throws IOException;
    }

    private static void run(final Callback callback, final Lookup lookup) {
        final Geocoder geocoder = geocoder();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                SearchResult.ERRORNO error;
                List<PoiInfo> pois = null;
                try {
                    List<Address> addresses = Geocoder.isPresent() ? lookup.find(geocoder) : null;
                    if (addresses == null) {
                        error = SearchResult.ERRORNO.NETWORK_ERROR;
                    } else if (addresses.isEmpty()) {
                        error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    } else {
                        error = SearchResult.ERRORNO.NO_ERROR;
                        pois = new ArrayList<>();
                        for (Address address : addresses) {
                            pois.add(poi(address));
                        }
                    }
                } catch (IOException e) {
                    error = SearchResult.ERRORNO.NETWORK_ERROR;
                }
                final SearchResult.ERRORNO resultError = error;
                final List<PoiInfo> resultPois = pois;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(resultError, resultPois);
                    }
                });
            }
        });
    }

    private static PoiInfo poi(Address address) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (lines.length() > 0) {
                lines.append(", ");
            }
            lines.append(address.getAddressLine(i));
        }
        PoiInfo poi = new PoiInfo();
        poi.address = lines.toString();
        poi.name = address.getFeatureName() != null ? address.getFeatureName() : poi.address;
        if (address.hasLatitude() && address.hasLongitude()) {
            poi.location = new LatLng(address.getLatitude(), address.getLongitude());
        }
        // Baidu gives each place a uid assigned by its server. Here the uid is built from the name
        // and coordinates, so two results with the same name at the same point share one uid.
        poi.uid = poi.name + "@" + (poi.location == null ? "" : poi.location.latitude + "," + poi.location.longitude);
        return poi;
    }
}
