/*
 * Callback that receives the chosen selectable items as a list.
 */
package org.norridor.common.widget.selector;

import java.util.ArrayList;

public interface SelectedListener<T extends ISelectAble> {
    void onAddressSelected(ArrayList<T> addresses);
}
