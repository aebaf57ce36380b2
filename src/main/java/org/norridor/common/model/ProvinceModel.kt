/*
 * Gson-parsed province, city and area names nested as lists, with provinces shown in a picker by
 * name.
 */
package org.norridor.common.model

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class ProvinceModel(@SerializedName("data") var data:ArrayList<Data>){
    data class Data(@SerializedName("name") var name:String,
                    @SerializedName("city") var city:ArrayList<City>):IPickerViewData{
        /**
         * The picker displays the province name itself as each item's text.
         */
        override fun getPickerViewText(): String {
            return name
        }
    }
    data class City(@SerializedName("name") var name:String,
                    @SerializedName("area") var area:ArrayList<String>)
}
