/* Stand-in for LitePal 2.x (org.litepal.crud.LitePalSupport), not served by Maven Central: only the members this app calls. */
package org.litepal.crud;

/**
 * Base class of a stored model: its declared non-static fields are the columns of a table named
 * after the class. The row id is kept here, so save() after a save or a find updates that row.
 */
public class LitePalSupport {

    long baseObjId;

    /** Inserts the object, or updates its row once it has one. */
    public boolean save() {
        return LitePalDatabase.save(this);
    }

    /** Removes the object's row; returns the number of rows removed. */
    public int delete() {
        return LitePalDatabase.delete(this);
    }
}
