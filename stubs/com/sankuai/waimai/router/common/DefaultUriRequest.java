/* Stand-in for WMRouter 1.x (com.sankuai.waimai.router.common.DefaultUriRequest), not served by Maven Central: only the members this app calls. */
package com.sankuai.waimai.router.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.sankuai.waimai.router.Router;
import com.sankuai.waimai.router.core.UriRequest;

import java.util.ArrayList;

/** A request that carries Intent extras and an optional request code for startActivityForResult. */
public class DefaultUriRequest extends UriRequest {

    final Bundle extras = new Bundle();
    Integer requestCode;

    public DefaultUriRequest(Context context, String uri) {
        super(context, Uri.parse(uri));
    }

    /** Starts the activity for a result when the request's context is an Activity. */
    public DefaultUriRequest activityRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public DefaultUriRequest putExtra(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    /** A null value puts nothing, so the receiver reads its default. */
    public DefaultUriRequest putExtra(String key, Long value) {
        if (value != null) {
            extras.putLong(key, value);
        }
        return this;
    }

    /** A null value puts nothing, so the receiver reads its default. */
    public DefaultUriRequest putExtra(String key, Double value) {
        if (value != null) {
            extras.putDouble(key, value);
        }
        return this;
    }

    public DefaultUriRequest putExtra(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public DefaultUriRequest putExtra(String key, Parcelable value) {
        extras.putParcelable(key, value);
        return this;
    }

    public DefaultUriRequest putExtra(String key, ArrayList<? extends Parcelable> value) {
        extras.putParcelableArrayList(key, value);
        return this;
    }

    public void start() {
        Router.startUri(this);
    }
}
