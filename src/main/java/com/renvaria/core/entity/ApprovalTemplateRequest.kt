package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

/** The team's approval templates. */
class ApprovalTemplateRequest(@SerializedName("data") var data: List<ApprovalTemplate>?) : BaseNetworkRequest()
