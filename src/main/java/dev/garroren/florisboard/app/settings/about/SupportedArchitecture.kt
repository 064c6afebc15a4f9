package dev.garroren.florisboard.app.settings.about

import android.content.Context
import android.os.Build
import java.io.File

object SupportedArchitecture {
    /** The ABIs the device runs, most preferred first. */
    fun getSupportedInfo(context: Context): List<String> = Build.SUPPORTED_ABIS.toList()

    /** The ABI whose native libraries the app was installed with; null when it has none. */
    fun getInstalledInfo(context: Context): String? {
        val libDir = context.applicationInfo.nativeLibraryDir?.let(::File) ?: return null
        if (libDir.list().isNullOrEmpty()) return null
        return Build.SUPPORTED_ABIS.firstOrNull()
    }
}
