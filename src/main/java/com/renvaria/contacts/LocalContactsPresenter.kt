/*
 * Reads the device contacts through ContactsUtils in the calling thread and passes the whole list
 * to the view in one call.
 */
package com.renvaria.contacts

import co.rendara.base.application.BaseApplication

import org.norridor.common.util.ContactsUtils

class LocalContactsPresenter(val view: LocalContactsContract.View) : LocalContactsContract.Presenter {

    override fun initContactsItem() {
        view.onLocalContactsItemInitialized(ContactsUtils.getContactsInfo(BaseApplication.context))
    }
}
