/*
 * Builds the two shortcut entries, organizational structure and then the phone address book, and
 * hands them straight back to the view, whose click handler depends on that order.
 */
package com.renvaria.contacts

import android.content.Context

import com.renvaria.R
import com.renvaria.model.ContactsItem

class ContactsPresenter(private val view: ContactsContract.View)
    : BaseContactsPresenter(view), ContactsContract.Presenter {
    override fun initContactsItem(context: Context) {
        val contactsItems = arrayListOf(
                ContactsItem(context.getString(R.string.organizational_structure), R.drawable.ic_organization_structure),
                ContactsItem(context.getString(R.string.mobile_phone_address_book), R.drawable.ic_mobile_phone_address_book)
        )
        view.onContactsItemInitialized(contactsItems)
    }
}
