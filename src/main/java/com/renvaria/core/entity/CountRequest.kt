/*
 * Gson-mapped network body whose nullable "data" field holds one integer count.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

class CountRequest (@SerializedName("data") var count:Int?) : BaseNetworkRequest()
