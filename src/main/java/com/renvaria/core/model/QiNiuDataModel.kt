/*
 * Groups a file's name, size, MIME type, optional checksum, storage keys and URLs.
 */
package com.renvaria.core.model

/**
 * Unlike the models around it, it is a plain class with no Gson annotations.
 */
class QiNiuDataModel(
    val name: String,
    val size: Long,
    val md5: String?,
    val mimeType: String,
    val cdnBucket: String?,
    val cdnKey: String?,
    val url: String,
    val downloadUrl: String
)
