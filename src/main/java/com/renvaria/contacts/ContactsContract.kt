package com.renvaria.contacts

import android.content.Context

import com.renvaria.model.ContactsItem

/**
 * Extends the base contract with a locally built item list and a failure callback.
 */
interface ContactsContract {
    interface View : BaseContactsContract.View {
        fun onContactsItemInitialized(contactsItems: ArrayList<ContactsItem>)
        fun onGetCompanyContactsFailure()
    }

    interface Presenter : BaseContactsContract.Presenter {
        fun initContactsItem(context: Context)
    }
}
