/* Stand-in for the Baidu Location SDK (com.baidu.location.BDAbstractLocationListener), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.location;

/** Receives the fixes of a {@link LocationClient} on the main thread. */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
