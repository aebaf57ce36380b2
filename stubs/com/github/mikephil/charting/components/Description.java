/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served by Maven Central: only the members this app calls. */
package com.github.mikephil.charting.components;

/** The chart's description label; this app only switches it off, and it is not drawn. */
public class Description extends ComponentBase {
}
