/*
 * Contract for supplying selectable items for a given tag and selected index, which are handed
 * back through DataReceiver.send.
 */
package org.norridor.common.widget.selector;

import java.util.List;

public interface DataProvider {

    void provideData(int tag, int selectedIndex, DataReceiver receiver);

    interface DataReceiver<T extends ISelectAble> {
        void send(List<T> datas);
    }
}
