/*
 * Payment data mapped by Gson and passed between Android components through generated Parcelable
 * code.
 */
package org.norridor.common.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PayModel(
    @SerializedName("id")var id:Int?,
    @SerializedName("total")var total:Double?,
    @SerializedName("orderNo") var orderNo:String?,
    @SerializedName("isOrder") var isOrder:Boolean? = false,
    @SerializedName("orderModel") var orderModel:OrderModel? = null) : Parcelable{

    /**
     * Must itself be Parcelable because the enclosing parcel writes it as a field.
     */
    @Parcelize
    data class OrderModel(@SerializedName("position") var position:Int?): Parcelable
}
