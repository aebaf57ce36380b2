/*
 * Pairs a contact item name with its picture, held as an Int.
 */
package com.renvaria.model

data class ContactsItem(var itemName: String, var itemPicRes: Int)
