package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

/** The project just created. */
class ProjectCreation(@SerializedName("data") var data: ProjectDetails?) : BaseNetworkRequest()
