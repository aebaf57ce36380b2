/* Stand-in for the Baidu Location SDK (com.baidu.location.BDLocation), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.location;

/** One location fix, made by {@link LocationClient} from an android.location.Location. */
public class BDLocation {

    /** Kinds of fix; a result of any other kind carries no position. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;

    int locType;
    double latitude;
    double longitude;
    float radius;
    float direction;
    String city;

    public int getLocType() {
        return locType;
    }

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
