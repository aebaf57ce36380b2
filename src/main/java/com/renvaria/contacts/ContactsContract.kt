package com.renvaria.contacts

import android.content.Context

import com.renvaria.model.ContactsItem

/**
 * Extends the base contract with a locally built item list.
 */
interface ContactsContract {
    interface View : BaseContactsContract.View {
        fun onContactsItemInitialized(contactsItems: ArrayList<ContactsItem>)
    }

    interface Presenter : BaseContactsContract.Presenter {
        fun initContactsItem(context: Context)
    }
}
