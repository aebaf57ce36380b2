/*
 * Gson-mapped network body whose "data" object carries one float value named "time".
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class DurtionTime(@SerializedName("data") var data:Data?) : BaseNetworkRequest(){
    /**
     * Both data and time are nullable, so reading the value takes a null-safe chain such as
     * data?.time.
     */
    data class Data(@SerializedName("time") var time:Float?)
}
