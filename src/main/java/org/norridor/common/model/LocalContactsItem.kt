package org.norridor.common.model

/** One entry of the device's address book. */
data class LocalContactsItem(val itemName: String?, val itemPhone: String?, val contactId: Long)
