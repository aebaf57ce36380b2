/*
 * Presenter for the personal-data screen. Each public modify method forwards one changed field to
 * a shared private helper. The helper sends a partial user-info JSON body to the server and, on
 * success, reports back to the view. Only the field being changed is non-null in the model, and
 * the rest stay null. The view is held from construction and is called only from the success
 * callback.
 */
package com.renvaria.mine

import co.rendara.base.application.BaseApplication

import com.renvaria.R
import com.renvaria.core.entity.UserInfoRequest
import com.renvaria.core.model.UserInfoModel
import com.renvaria.core.service.Service

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class PersonalDataPresenter(private val view: PersonalDataContract.View):PersonalDataContract.Presenter {

    override fun modifyAddress(address: String?) {
        // A null address is sent as an empty string, so the address branch of the success callback
        // still runs.
        modifyUserInfo(address = address ?: "")
    }

    override fun modifyRegion(province: String, city: String, area: String) {
        modifyUserInfo(province = province, city = city, area = area)
    }

    override fun modifyDescription(description: String?) {
        modifyUserInfo(description = description ?: "")
    }

    override fun modifyBirthday(birthday: Date) {
        modifyUserInfo(birthday = birthday)
    }

    override fun modifySex(sex: Int) {
        modifyUserInfo(sex = sex)
    }

    override fun modifyUserName(userName: String) {
        modifyUserInfo(userName = userName)
    }

    private fun modifyUserInfo(userName: String?=null, sex: Int?=null, birthday:Date?=null, description: String?=null, province: String?=null, city: String?=null, area: String?=null, address: String?=null) {
        // The birthday travels as epoch milliseconds via Date.time, for example 1970-01-01T00:00Z
        // becomes 0, while the captured Date is kept for the reply.
        val userInfoModel = UserInfoModel(userId = null,
                userName = userName,
                sex = sex,
                birthday = birthday?.time,
                description = description,
                province = province,
                city = city,
                area = area,
                address = address)

        val requestBody = RequestBodyHelper.createJsonBody(userInfoModel)
        Net.getService<Service>(Service::class.java)
                .setUserInfo(requestBody)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<UserInfoRequest>() {
                    override fun onSuccess(t: UserInfoRequest) {
                        // The first non-null argument in this order picks the callback. Since each
                        // caller sets one field, only that branch runs.
                        if(userName!=null){
                            view.onModifyUserNameSuccess(userName)
                        }else if(sex!=null){
                            // Sex code 1 is shown as the male string, and any other value, such as
                            // 0 or 2, is shown as female.
                            view.onModifySexSuccess(if (sex == 1) BaseApplication.getContext().getString(R.string.male) else BaseApplication.getContext().getString(R.string.female))
                        }else if(birthday!=null){
                            // The view gets the date back as yyyy-MM-dd text formatted with the
                            // China locale, not the millisecond value that was sent.
                            view.onModifyBirthdaySuccess(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(birthday))
                        }else if(description!=null){
                            view.onModifyDescriptionSuccess(description)
                        }else if(province!=null&&city!=null&&area!=null){
                            // The region is reported only when all three parts are non-null, and
                            // modifyRegion always supplies all three.
                            view.onModifyRegionSuccess(province, city, area)
                        }else if(address!=null){
                            view.onModifyAddressSuccess(address)
                        }
                    }
                })
    }
}
