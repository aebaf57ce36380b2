/*
 * Models a company's department tree, as parsed by Gson from JSON, and lets each node travel
 * through Android Parcels. CompanyStructure holds an optional root Data node. Each Data node nests
 * its sub-departments in children, along with its members and positions, and each Member may carry
 * its own Position list. Writing and reading are hand-written pairs: writeToParcel emits fields in
 * a fixed order and the Parcel constructor consumes them in that same order, so adding, removing
 * or reordering a field means changing both sides together. Nested objects are written by calling
 * the child's writeToParcel and read back through the child's CREATOR.
 */
package com.renvaria.core.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

/**
 * 企业架构实体
 */
data class CompanyStructure(

    /**
     * 部门信息
     */
    @SerializedName("data")
    var data: Data?

) : BaseNetworkRequest() {


    /**
     * One department node whose children list holds further Data nodes, so the tree is as deep as
     * the JSON nesting. isChecked sits in the class body rather than the primary constructor, so
     * it is left out of equals, hashCode, copy and the parcel, and a node rebuilt from a Parcel
     * always starts unchecked.
     */
    data class Data(

        @SerializedName("id")
        var id: Long?,

        @SerializedName("createDate")
        var createDate: Long?,

        @SerializedName("updateDate")
        var updateDate: Long?,

        @SerializedName("name")
        var name: String?,

        @SerializedName("description")
        var description: String?,

        @SerializedName("ownerId")
        var ownerId: Int?,

        @SerializedName("logo")
        var logo: String?,

        @SerializedName("industry")
        var industry: String?,

        @SerializedName("size")
        var size: String?,

        @SerializedName("country")
        var country: String?,

        @SerializedName("province")
        var province: String?,

        @SerializedName("city")
        var city: String?,

        @SerializedName("district")
        var district: String?,

        @SerializedName("versionId")
        var versionId: Long?,

        @SerializedName("parentId")
        var parentId: Long?,

        @SerializedName("parentIds")
        var parentIds: String?,

        /**
         * 下级部门集合，每个节点都可能包含 0~n 个子部门
         * */
        @SerializedName("children")
        var children: ArrayList<Data> = ArrayList(),

        /**
         * 该部门下的所有员工
         */
        @SerializedName("members")
        var members: ArrayList<Member>? = ArrayList(),

        /**
         * 该部门下的所有职位
         * */
        @SerializedName("positions")
        var positions: List<Position>?
    ) : Parcelable {

        /**
         * 当前部门是否被选中
         */
        var isChecked = false

        // 集合中的元素可能为 null，与写入时的标记位对应
        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : this(
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
            parcel.readString(),
            ArrayList<Data?>().apply {
                // Reads the count written by writeToParcel, then one presence flag per element. A
                // nonzero flag recursively rebuilds a child Data from the same Parcel, while a 0
                // flag adds a null entry. The children list has no outer flag because
                // writeToParcel always writes its size.
                var size = parcel.readInt()
                while (size != 0) {
                    add(parcel.readInt().takeIf { it != 0 }?.let { Data.CREATOR.createFromParcel(parcel) })
                    size--
                }
            } as ArrayList<Data>,
            parcel.readInt().takeIf { it != 0 }?.let {
                // This block runs only when the outer members flag was nonzero; otherwise members
                // stays null. It uses the same count-then-flagged-elements layout as children, so
                // two members with the second one null are read as 1, 2, 1, member fields, 0.
                ArrayList<Member?>().apply {
                    var size = parcel.readInt()
                    while (size != 0) {
                        add(parcel.readInt().takeIf { it != 0 }?.let { Member.CREATOR.createFromParcel(parcel) })
                        size--
                    }
                } as ArrayList<Member>
            },
            parcel.readInt().takeIf { it != 0 }?.let {
                // Positions use the same layout, and a 0 outer flag leaves positions null. When
                // present, the result is an ArrayList even though the property is typed as List.
                ArrayList<Position?>().apply {
                    var size = parcel.readInt()
                    while (size != 0) {
                        add(parcel.readInt().takeIf { it != 0 }?.let { Position.CREATOR.createFromParcel(parcel) })
                        size--
                    }
                } as ArrayList<Position>
            }
        ) {
        }

        /**
         * Each nullable number is written as a presence flag followed by its value only when
         * present. Strings go through writeString, which carries null by itself. The Parcel
         * constructor mirrors exactly this order and these flags.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // When id is null, takeIf yields null, both also steps are skipped and the elvis
            // writes the 0 flag. Otherwise also returns the non-null receiver, so the elvis is not
            // reached. For example, id = 5 writes 1 then 5L, and id = null writes only 0.
            id.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { writeLong(it!!) } }
                ?: parcel.writeInt(0)
            createDate.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { writeLong(it!!) } }
                ?: parcel.writeInt(0)
            updateDate.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { writeLong(it!!) } }
                ?: parcel.writeInt(0)
            parcel.writeString(name)
            parcel.writeString(description)
            // ownerId is an Int, so it is written with writeInt and read back with readInt.
            // Switching either side to a Long would shift every later field.
            ownerId.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { writeInt(it!!) } }
                ?: parcel.writeInt(0)
            parcel.writeString(logo)
            parcel.writeString(industry)
            parcel.writeString(size)
            parcel.writeString(country)
            parcel.writeString(province)
            parcel.writeString(city)
            parcel.writeString(district)
            versionId.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { writeLong(it!!) } }
                ?: parcel.writeInt(0)
            parentId.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { writeLong(it!!) } }
                ?: parcel.writeInt(0)
            parcel.writeString(parentIds)
            // children is non-null, so only its size goes first, then each element as a flag
            // followed, for 1, by the child's own fields written in place. This recursion walks
            // the whole subtree.
            children.apply {
                parcel.writeInt(size)
                forEach {
                    it.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { it!!.writeToParcel(this, 0) } }
                        ?: parcel.writeInt(0)
                }
            }
            // apply returns the non-null list, so the trailing elvis writes the outer 0 flag only
            // when members is null. An empty list writes 1 followed by size 0.
            members.takeIf { it != null }?.also {
                parcel.writeInt(1)
            }?.apply {
                parcel.writeInt(this!!.size)
                forEach {
                    it.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { it!!.writeToParcel(this, 0) } }
                        ?: parcel.writeInt(0)
                }
            } ?: parcel.writeInt(0)

            // positions uses the same outer flag, size and per-element flag sequence as members,
            // which matches the reader in the Parcel constructor.
            positions.takeIf { it != null }?.also {
                parcel.writeInt(1)
            }?.apply {
                parcel.writeInt(this!!.size)
                takeIf { it != null }?.forEach {
                    it.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { it!!.writeToParcel(this, 0) } }
                        ?: parcel.writeInt(0)
                }
            } ?: parcel.writeInt(0)
        }

        /**
         * No field holds a file descriptor, so no content flags are reported; Member and Position
         * return 0 for the same reason.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR makes Kotlin expose it as the static CREATOR field that
         * Parcelable lookup requires. createFromParcel delegates to the Parcel constructor, and
         * Data.CREATOR is also called for each nested child.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            /**
             * Returns an array of the requested length filled with nulls, for callers that
             * unparcel arrays of Data.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * One employee of a department. The properties from userName onward have no SerializedName, so
     * Gson matches them by their property names. When a constructor call leaves out positions and
     * folderPermissions, they default to null. As in Data, isChecked is outside the constructor
     * and is not parcelled.
     */
    data class Member(

        /**
         * 用户ID
         */
        @SerializedName("userId")
        var userId: Long?,

        /**
         * 职位ID
         */
        @SerializedName("positionId")
        var positionId: Int?,

        @SerializedName("executive")
        var executive: String?,

        /**
         * 用户的名称
         */
        var userName: String?,

        /**
         * 更新时间
         */
        var updateDate: Long?,

        /**
         * 头像
         */
        var avatar: String?,

        /**
         * 手机号
         */
        var mobile: String?,

        /**
         * 该用户对应的多职位集合
         */
        var positions: ArrayList<Position>? = null,

        /**
         * 文件夹权限
         */
        var folderPermissions: Int? = null

    ) : Parcelable {

        /**
         * 当前员工是否被选中
         */
        var isChecked = false

        // 集合中的元素可能为 null，与写入时的标记位对应
        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : this(
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().takeIf { it != 0 }?.let {
                // The member's own positions list uses the same layout as in Data: the outer flag
                // read just before, then a count, then a flag per element.
                ArrayList<Position?>().apply {
                    var size = parcel.readInt()
                    while (size != 0) {
                        add(parcel.readInt().takeIf { it != 0 }?.let { Position.CREATOR.createFromParcel(parcel) })
                        size--
                    }
                } as ArrayList<Position>
            },
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }
        ) {}

        /**
         * Fields are written in the order userId, positionId, executive, userName, updateDate,
         * avatar, mobile, positions, folderPermissions, and the Parcel constructor reads them in
         * that same sequence.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            userId.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { writeLong(it!!) } }
                ?: parcel.writeInt(0)
            positionId.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { writeInt(it!!) } }
                ?: parcel.writeInt(0)
            parcel.writeString(executive)
            parcel.writeString(userName)
            updateDate.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { writeLong(it!!) } }
                ?: parcel.writeInt(0)
            parcel.writeString(avatar)
            parcel.writeString(mobile)
            // The list branch writes 1, then the size, then each Position behind its own flag. A
            // null positions writes a single 0.
            positions.takeIf { it != null }?.also { parcel.writeInt(1) }?.also {
                run {
                    with(parcel) {
                        writeInt(it!!.size)
                        it.forEach {
                            it.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { it!!.writeToParcel(this, 0) } }
                                ?: parcel.writeInt(0)
                        }
                    }
                }
            } ?: parcel.writeInt(0)
            // folderPermissions is written last, so the Parcel constructor must read it last. A
            // null value writes only 0.
            folderPermissions.takeIf { it != null }?.also { parcel.writeInt(1) }
                ?.also { with(parcel) { writeInt(it!!) } }
                ?: parcel.writeInt(0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Member> {
            override fun createFromParcel(parcel: Parcel): Member {
                return Member(parcel)
            }

            override fun newArray(size: Int): Array<Member?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A job title record that appears both in a department's positions and in each member's
     * positions. It has no isChecked and holds only flat fields, so its parcel form contains no
     * nested lists.
     */
    data class Position(
        @SerializedName("id")
        var id: Int?,

        @SerializedName("createDate")
        var createDate: Long?,

        @SerializedName("updateDate")
        var updateDate: Long?,

        @SerializedName("companyId")
        var companyId: String?,

        @SerializedName("departmentId")
        var departmentId: Int?,

        @SerializedName("name")
        var name: String?,

        @SerializedName("mongodbId")
        var mongodbId: Long?
    ) : Parcelable {

        /**
         * Reads id and departmentId as Int and the two dates and mongodbId as Long, each after its
         * flag, with the two strings read directly, all in the order writeToParcel emits them.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
            parcel.readString(),
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
            parcel.readString(),
            parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() })

        /**
         * For example, a Position with only name set writes 0, 0, 0, companyId as a null string,
         * 0, the name, 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            id.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { writeInt(it!!) } }
                ?: parcel.writeInt(0)
            createDate.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { writeLong(it!!) } }
                ?: parcel.writeInt(0)
            updateDate.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { writeLong(it!!) } }
                ?: parcel.writeInt(0)
            parcel.writeString(companyId)
            departmentId.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { writeInt(it!!) } }
                ?: parcel.writeInt(0)
            parcel.writeString(name)
            mongodbId.takeIf { it != null }?.also { parcel.writeInt(1) }?.also { with(parcel) { writeLong(it!!) } }
                ?: parcel.writeInt(0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Position> {
            override fun createFromParcel(parcel: Parcel): Position {
                return Position(parcel)
            }

            override fun newArray(size: Int): Array<Position?> {
                return arrayOfNulls(size)
            }
        }
    }
}
