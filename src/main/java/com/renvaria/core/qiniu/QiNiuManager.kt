/*
 * Builds one shared Qiniu UploadManager for chunked, resumable uploads to a single upload host
 * read from string resources. Progress records for interrupted uploads go to a folder under
 * external storage, and each record is keyed by the upload key plus the file path.
 */
package com.renvaria.core.qiniu

import android.os.Environment
import com.qiniu.android.common.FixedZone
import com.renvaria.core.R
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.KeyGenerator
import com.qiniu.android.storage.Recorder
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.persistent.FileRecorder
import java.io.File
import org.norridor.net.http.Net

object QiNiuManager {

    /**
     * Built lazily, so Net.context must be ready before the first access; every later access
     * reuses the same manager.
     */
    val uploadManager by lazy {
        val tempPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "Tilifang" + File.separator + "QiNiuTemp"
        val recorder: Recorder? = try {
            //持久化操作为分片上传中使用
            FileRecorder(tempPath)
        } catch (e: Exception) {
            // If the record folder cannot be used, no recorder is passed on, so chunked uploads
            // keep no progress records.
            null
        }

        val keyGenerator = object : KeyGenerator {
            override fun gen(key: String?, file: File?): String {
                // Example: key a.jpg and file /x/y.jpg give a.jpg_._gpj.y/x/; a null key is
                // appended as the text null.
                val sb = StringBuilder().append(key)
                sb.append("_._")
                sb.append(StringBuffer(file?.absolutePath ?: "").reverse()) //用文件绝对路径的倒序拼接到key后作为记录标识
                return sb.toString()
            }

        }

        // The SDK's upload statistics stay off: it would send them to the vendor's log host.
        com.qiniu.android.collect.Config.isRecord = false

        //创建上传对象
        UploadManager(with(Configuration.Builder()) {
            chunkSize(512 * 1024)  // 分片上传时，每片的大小
            // Example: a 3 MB file is over this 1 MB threshold, so it is sent as six 512 KB
            // chunks.
            putThreshhold(1024 * 1024) // 启用分片上传阀值
            connectTimeout(10)  // 连接超时
            useHttps(false)  // the upload host setting is this machine's stand-in, over http
            responseTimeout(60) // 服务器响应超时
            recorder(recorder, keyGenerator)
            // Only one host is given, so every upload goes to that host.
            zone(FixedZone(arrayOf(Net.context.getString(R.string.qiniu_upload_host))))
            build()
        })
    }
}
