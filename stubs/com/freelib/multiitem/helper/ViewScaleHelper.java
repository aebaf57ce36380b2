/* Stand-in for MultiItem (com.freelib.multiitem), not served by Maven Central: only the members this app calls. */
package com.freelib.multiitem.helper;

import android.view.View;

/**
 * Scale mode of a board (zooming out the columns). The app registers its views but never starts
 * scale mode, so the views are not kept and the board stays at scale 1.
 */
public class ViewScaleHelper {

    public void setContentView(View contentView) {
    }

    public void setHorizontalView(View horizontalView) {
    }

    public void addVerticalView(View verticalView) {
    }

    public boolean isInScaleMode() {
        return false;
    }

    public float getScale() {
        return 1f;
    }
}
