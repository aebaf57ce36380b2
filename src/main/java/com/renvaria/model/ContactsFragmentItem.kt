/*
 * Pairs a contact item name with its picture, held as a String.
 */
package com.renvaria.model

data class ContactsFragmentItem(var itemName: String, var itemPicRes: String)
