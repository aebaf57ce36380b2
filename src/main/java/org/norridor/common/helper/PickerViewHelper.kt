/*
 * Builds a three-level cascading options picker from a bundled JSON asset and reports the chosen
 * texts through OnAreaSelectListener. The shared isChina flag is read on every call and picks the
 * asset. The province asset is used as it is. The location asset first has missing levels filled
 * in and is then mapped into the same province/city/area shape. Lists for the second and third
 * columns are built index-parallel to the first column, and the selection callback indexes into
 * them with the three positions the picker reports.
 */
package org.norridor.common.helper

import android.content.Context
import android.graphics.Color
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import org.norridor.common.model.LocationModel
import org.norridor.common.model.ProvinceModel

object PickerViewHelper {

    /**
     * Mutable and global to the object; set it before calling initAreaPickerView, because a picker
     * that was already built keeps the data it loaded.
     */
    var isChina = true

    fun initAreaPickerView(context: Context, listener: OnAreaSelectListener? = null): OptionsPickerView<Any> {
        var provinceModel: ProvinceModel? = null
        var locationModel: LocationModel? = null
        if (isChina) {
            provinceModel = Gson().fromJson(JsonHelper.getJsonString(context, "province.json"), ProvinceModel::class.java)
        } else {
            locationModel = Gson().fromJson(JsonHelper.getJsonString(context, "location.json"), LocationModel::class.java)
            // Countries without states or areas get a single entry named after the country itself
            locationModel!!.data.forEach { data ->
                val state = data.state
                if (state == null) {
                    data.state = arrayListOf(LocationModel.State(arrayListOf(LocationModel.Area(data.code, data.name)), data.name))
                } else {
                    state.forEach {
                        val area = it!!.area
                        if (area == null) {
                            it.area = arrayListOf(LocationModel.Area(data.code, data.name))
                        }
                    }
                }
            }
        }

        val options2Items = ArrayList<ArrayList<String>>()
        val options3Items = ArrayList<ArrayList<ArrayList<String>>>()

        // Only one of the two models is non-null here, so the elvis takes the province data as it
        // is or the converted location data; the conversion requires every state entry, area entry
        // and area name to be non-null.
        val options1Items = (provinceModel?.data
                ?: locationModel?.data?.mapTo(ArrayList<ProvinceModel.Data>()) { data ->
                    val dataName = data.name
                    val dataList = data.state!!.mapTo(ArrayList<ProvinceModel.City>()) { state ->
                        val cityName = state!!.name
                        val cityList = state.area!!.mapTo(ArrayList<String>()) { it?.name!! }
                        ProvinceModel.City(cityName, cityList)
                    }
                    ProvinceModel.Data(dataName, dataList)
                })!!

//        新建一个三级(省/市/区)列表。三个 List<T>的长度（个数）都是一样的。
//        比如options1Items有两个值，options2Items和options3Items的长度则也都是两个。
//        但options2Items和options3Items的每个item是个数组，而且长度也要与options1Items每个item的城市数一样。
//        比如options1Items[0] = 中国，options2Items[0] = [北京，上海，广州深圳], options3Items[0][0] = [朝阳，昌平], options3Items[0][1] = [黄浦，徐汇]……以此类推

        options1Items.forEach { data ->

            val arrayListOptions2 = ArrayList<String>()
            val arrayListOptions3 = ArrayList<ArrayList<String>>()
            data.city.forEach { city ->
                arrayListOptions2.add(city.name)
                val options3Items01 = ArrayList<String>()
                // A missing or empty area list still gets one blank entry, so every city has a
                // third-column list to index; for example, a city with areas [a1, a2] adds [a1,
                // a2], and a city with none adds [""].
                if (city.area == null || city.area.isEmpty()) {
                    options3Items01.add("")
                } else {
                    options3Items01.addAll(city.area)
                }
                arrayListOptions3.add(options3Items01)
            }
            options2Items.add(arrayListOptions2)
            options3Items.add(arrayListOptions3)
        }

        val pvOptions = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, options2, options3, _ ->
            //返回的分别是三个级别的选中位置
            if (listener != null) {
                // options1 indexes the first column, options2 the chosen city within it and
                // options3 the chosen area within that city; the parallel lists built above make
                // these direct indexes.
                val tx1 = options1Items[options1].pickerViewText
                val tx2 = options2Items[options1][options2]
                val tx3 = options3Items[options1][options2][options3]

                listener.onSelected(tx1, tx2, tx3)
            }
        }).setCancelColor(Color.LTGRAY).build<Any>()

        pvOptions.setPicker(options1Items.toList(), options2Items.toList(), options3Items.toList())
        return pvOptions

    }

    interface OnAreaSelectListener {
        fun onSelected(province: String?, city: String?, area: String?)
    }

}
