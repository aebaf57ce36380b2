/*
 * Pairs a view that receives loaded local contacts with a presenter that loads them.
 */
package com.renvaria.contacts

import org.norridor.common.model.LocalContactsItem

public interface LocalContactsContract {
    public interface View {
        fun onLocalContactsItemInitialized(contacesItems: List<LocalContactsItem>)
    }

    public interface Presenter {
        fun initContactsItem()
    }
}
