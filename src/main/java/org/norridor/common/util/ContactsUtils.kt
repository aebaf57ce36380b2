package org.norridor.common.util

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.ContactsContract
import org.norridor.common.model.LocalContactsItem

/** Reads the device's address book. */
object ContactsUtils {

    fun getContactsInfo(context: Context): List<LocalContactsItem> {
        val items = ArrayList<LocalContactsItem>()
        context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)?.use {
            while (it.moveToNext()) {
                items.add(LocalContactsItem(it.getString(1), it.getString(2), it.getLong(0)))
            }
        }
        return items
    }

    fun getPhotoByte(context: Context, contactId: Long): Bitmap? {
        val uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
        return try {
            ContactsContract.Contacts.openContactPhotoInputStream(context.contentResolver, uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
    }
}
