/* Stand-in for the Baidu Location SDK (com.baidu.location.BDLocation), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.location;

/** One location fix, made by {@link LocationClient} from an android.location.Location. */
public class BDLocation {

    double latitude;
    double longitude;
    float radius;
    float direction;
    String city;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** Bearing in degrees. */
    public float getDirection() {
        return direction;
    }

    /** The locality that android.location.Geocoder gives for the fix, or null. */
    public String getCity() {
        return city;
    }
}
