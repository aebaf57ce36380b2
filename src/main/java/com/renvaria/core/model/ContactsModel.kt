/*
 * Holds one contact in mutable form that can be built from a contacts response entry or from a
 * bare User, and turned back into a response entry. Its index key reads and writes the linked
 * user's name when a user is attached, and the contact's own name otherwise.
 */
package com.renvaria.core.model

import com.renvaria.core.entity.User
import com.renvaria.core.response.ContactsResponse
import org.norridor.common.indexablerv.IndexableEntity

data class ContactsModel(
    var userId: Long?,
    var name: String? = null,
    var avatar: String? = null,
    var updateDate: Long? = null,
    var id: Long? = null,
    var createDate: Long? = null,
    var compStringId: Int? = null,
    var email: String? = null,
    var workers: String? = null,
    var mobile: String? = null,
    var status: Int? = null,
    var manager: String? = null,
    var sex: String? = null,
    var birthdate: String? = null,
    var position: String? = null,
    var user: User? = null,
) : IndexableEntity {
    /**
     * Copies all sixteen fields in order. A null data gives a model with every field null, so its
     * index key is "".
     */
    constructor(data: ContactsResponse.Data?) : this(
        data?.userId,
        data?.name,
        data?.avatar,
        data?.updateDate,
        data?.id,
        data?.createDate,
        data?.compStringId,
        data?.email,
        data?.workers,
        data?.mobile,
        data?.status,
        data?.manager,
        data?.sex,
        data?.birthdate,
        data?.position,
        data?.user,
    )

    /**
     * Fills only the fields User shares and leaves user at its null default, so the index key
     * comes from name; userId stays null while id takes the user's id.
     */
    constructor(data: com.renvaria.core.entity.User?) : this(
        null,
        data?.name,
        data?.avatar,
        data?.updateDate,
        data?.id,
        data?.createDate,
        null,
        data?.email,
        null,
        data?.mobile,
        null,
        null,
        null,
        null,
        null,
    )

    fun toContactsResponse(): ContactsResponse.Data {
        // Passes fields in the same order the Data constructor reads them, so a round trip keeps
        // every value, including the same user reference.
        return ContactsResponse.Data(
            userId,
            name,
            avatar,
            updateDate,
            id,
            createDate,
            compStringId,
            email,
            workers,
            mobile,
            status,
            manager,
            sex,
            birthdate,
            position,
            user,
        )
    }

    // Index by the linked user's name when present, otherwise by the contact's own name
    override fun getFieldIndexBy(): String = if (user == null) name ?: "" else user!!.name ?: ""

    /**
     * Follows the same rule as getFieldIndexBy, so with a user attached this renames that User
     * object; a null written here reads back as "".
     */
    override fun setFieldIndexBy(indexField: String?) {
        if (user == null) {
            name = indexField
        } else {
            user!!.name = indexField
        }
    }

    override fun setFieldPinyinIndexBy(pinyin: String?) {
    }
}
