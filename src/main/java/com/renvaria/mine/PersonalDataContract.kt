/*
 * Pairs the profile screen with its presenter: Presenter receives the user's edits and View
 * receives the confirmed values to display. Sex goes in as an Int code and birthday as a Date, but
 * both come back as display strings.
 */
package com.renvaria.mine

import java.util.Date

interface PersonalDataContract {
    interface View {
        fun onModifyUserNameSuccess(userName: String)
        fun onModifySexSuccess(sex: String)
        fun onModifyBirthdaySuccess(birthday: String)
        fun onModifyDescriptionSuccess(description: String)
        fun onModifyRegionSuccess(province: String, city: String, area: String)
        fun onModifyAddressSuccess(address: String)
    }

    interface Presenter {
        fun modifyUserName(userName: String)
        fun modifySex(sex: Int)
        fun modifyBirthday(birthday: Date)
        fun modifyDescription(description: String?)
        fun modifyRegion(province: String, city: String, area: String)
        fun modifyAddress(address: String?)
    }
}
