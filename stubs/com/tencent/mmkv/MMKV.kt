// Stand-in for MMKV (com.tencent:mmkv), whose native library cannot load here: initialize only
// makes the storage folder and returns its path.
package com.tencent.mmkv

import android.content.Context
import java.io.File

object MMKV {
    /**
     * Skips MMKV's native library load.
     */
    @JvmStatic
    fun initialize(context: Context): String =
        File(context.filesDir, "mmkv").apply { mkdirs() }.absolutePath
}
