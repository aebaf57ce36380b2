package org.norridor.common.util

import java.io.File

/** Lets folders through, and files whose extension is one of the given types (all when none). */
class FileFilter(private val types: Array<String>?) : java.io.FileFilter {

    constructor(types: List<String>?) : this(types?.toTypedArray())

    override fun accept(file: File): Boolean {
        if (file.isDirectory) return true
        val types = types ?: return true
        if (types.isEmpty()) return true
        return types.any { file.name.endsWith(".${it.trimStart('.')}", ignoreCase = true) }
    }
}
