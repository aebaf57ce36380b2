/*
 * Callback for fetching a UserInfoRequest; its onFailure carries no code or message.
 */
package com.renvaria.core.http

import com.renvaria.core.entity.UserInfoRequest

interface OnUserInfoCallback {

    fun onSuccess(userInfoRequest: UserInfoRequest)

    fun onFailure()

}
