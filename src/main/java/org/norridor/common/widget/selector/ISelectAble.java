/*
 * Data an item needs to appear in a selector: an id, a display name and an extra argument.
 */
package org.norridor.common.widget.selector;

public interface ISelectAble {
    int getId();

    String getName();

    Object getArg();
}
