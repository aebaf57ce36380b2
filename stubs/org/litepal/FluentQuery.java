/* Stand-in for LitePal 2.x (org.litepal.FluentQuery), not served by Maven Central: only the members this app calls. */
package org.litepal;

import org.litepal.crud.LitePalDatabase;

import java.util.Arrays;

/** A query built by {@link LitePal#where}. */
public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** The first stored row that matches, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        String selection = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return LitePalDatabase.findFirst(modelClass, selection, args);
    }
}
