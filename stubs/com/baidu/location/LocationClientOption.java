/* Stand-in for the Baidu Location SDK (com.baidu.location.LocationClientOption), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.location;

/** How {@link LocationClient} locates. */
public class LocationClientOption {

    private boolean openGps;
    private String coorType;
    private int scanSpan;

    /** Whether the GPS provider is used besides the network provider. */
    public boolean isOpenGps() {
        return openGps;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Kept only: fixes are in the WGS-84 coordinates Android gives. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes. */
    public int getScanSpan() {
        return scanSpan;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
