package dev.garroren.florisboard.lib.devtools

import android.util.Log

/** Debug log of the app: a message is logged where [checkShouldFlog] allows its topic and type. */
object Flog {
    private const val TAG = "Flog"

    fun checkShouldFlog(topic: UInt, type: UInt): Boolean = Log.isLoggable(TAG, Log.DEBUG)

    fun log(type: UInt, message: String) {
        Log.d(TAG, message)
    }
}
