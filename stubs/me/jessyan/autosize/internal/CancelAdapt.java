/* Stand-in for AndroidAutoSize (me.jessyan.autosize), not served by Maven Central: only the members this app calls. */
package me.jessyan.autosize.internal;

/** Marker for an activity that opts out of screen adaptation; there is no adaptation here. */
public interface CancelAdapt {
}
