/* Stand-in for RichText 3.x (com.zzhoujay.richtext), not served by Maven Central: only the members this app calls. */
package com.zzhoujay.richtext;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.File;

/**
 * Renders HTML into a TextView through android.text.Html, with clickable links. Images are shown
 * as Html's placeholders: this stand-in loads none, so the cache dir is only kept.
 */
public class RichText {

    private static File cacheDir;

    private final String source;

    private RichText(String source) {
        this.source = source;
    }

    /** Keeps the cache folder (the app's cache dir + "/richText"). */
    public static void initCacheDir(Context context) {
        cacheDir = new File(context.getCacheDir(), "richText");
    }

    /** Prepares the HTML (null counts as empty) for {@link #into(TextView)}. */
    public static RichText fromHtml(String source) {
        return new RichText(source != null ? source : "");
    }

    /** Forgets the cache folder; no loads are pending, so nothing else is held. */
    public static void recycle() {
        cacheDir = null;
    }

    @SuppressWarnings("deprecation")
    public RichText into(TextView textView) {
        CharSequence text = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(source);
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }
}
