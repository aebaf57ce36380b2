package org.norridor.common.model

import java.io.Serializable

/**
 * What the file picker is asked for: where to start, which file types, a size bound, one or
 * several files.
 */
class ParamEntity : Serializable {
    var path: String? = null
    var fileTypes: Array<String>? = null
    var isGreater: Boolean = true
    var fileSize: Long = 0
    var isMutilyMode: Boolean = true
    var iconStyle: Int = 0
    var isChooseMode: Boolean = true
    var maxNum: Int = 0
}
