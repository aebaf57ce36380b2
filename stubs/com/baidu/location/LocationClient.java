/* Stand-in for the Baidu Location SDK (com.baidu.location.LocationClient), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Locates through android.location.LocationManager: from {@link #start} it listens to the network
 * provider and, when the option opens GPS, the GPS provider (those that exist), and first delivers
 * the newest last known location. Each fix becomes a {@link BDLocation} (its city from
 * android.location.Geocoder, looked up off the main thread) and reaches the listeners on the main
 * thread, until {@link #stop}.
 */
public class LocationClient {

    private static final String TAG = "LocationClient";
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<>();
        List<String> existing = locationManager.getAllProviders();
        if (option.isOpenGps() && existing.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (existing.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        try {
            Location newest = null;
            for (String provider : providers) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
                // The scan span goes to Android as the minimum time between updates, so 0 (the
                // default) gives updates as often as the provider sends them. The Baidu SDK
                // instead locates only once for 0 and ignores spans under 1000 ms.
                locationManager.requestLocationUpdates(provider, option.getScanSpan(), 0, locationListener,
                        Looper.getMainLooper());
            }
            if (newest != null) {
                deliver(newest);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(locationListener);
    }

    private void deliver(final Location location) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final BDLocation bdLocation = new BDLocation();
                // Only the GPS and network kinds are made here. The Baidu SDK also reports
                // failures through error kinds; this stub sends nothing when there is no fix or no
                // permission, and its coordinates stay WGS-84 whatever coordinate type is set.
                bdLocation.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                        ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                bdLocation.latitude = location.getLatitude();
                bdLocation.longitude = location.getLongitude();
                bdLocation.radius = location.getAccuracy();
                bdLocation.direction = location.getBearing();
                bdLocation.city = city(location);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) {
                            return;
                        }
                        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                            listener.onReceiveLocation(bdLocation);
                        }
                    }
                });
            }
        });
    }

    private String city(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
        } catch (IOException e) {
            return null;
        }
    }
}
