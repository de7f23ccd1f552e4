/*
 * Writes one line per open file descriptor of the current process, each as name, modification time
 * and resolved target path, then a closing total count line.
 */
package com.zenberix.livecore.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

object FDChecker {
    @Throws(IOException::class)
    fun saveFDtoFile(file: String) {
        val stream = FileOutputStream(file)
        var count = 0
        // orEmpty turns a null listing into zero entries, so the file then holds only "total fd
        // count: 0".
        for (fdHandle in File("/proc/self/fd").listFiles().orEmpty()) {
            count++
            stream.write(String.format("%s -> %s -> %s\n",
                    fdHandle.name,
                    Date(fdHandle.lastModified()).toString(),
                    fdHandle.canonicalPath).toByteArray())
        }
        stream.write("total fd count: $count\n".toByteArray())
        stream.close()
    }
}
