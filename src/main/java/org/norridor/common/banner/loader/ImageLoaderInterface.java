package org.norridor.common.banner.loader;

import android.content.Context;
import android.view.View;

/** Makes and fills the view of one banner page. */
public interface ImageLoaderInterface<T> {

    View createImageView(Context context);

    void displayImage(T path, View imageView);
}
