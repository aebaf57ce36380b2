/* Stand-in for LitePal 2.x (org.litepal.LitePal), not served by Maven Central: only the members this app calls. */
package org.litepal;

import android.content.Context;

import org.litepal.crud.LitePalDatabase;

/** Entry point: {@link #initialize} once from the Application, then query with {@link #where}. */
public final class LitePal {

    private LitePal() {
    }

    public static void initialize(Context context) {
        LitePalDatabase.initialize(context);
    }

    /** The first string is an SQL condition with ? placeholders, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }
}
