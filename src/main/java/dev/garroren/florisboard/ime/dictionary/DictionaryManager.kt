package dev.garroren.florisboard.ime.dictionary

import android.content.Context

/** Holds the app's user dictionary database. */
class DictionaryManager(context: Context) {
    val florisUserDictionaryDatabase by lazy { FlorisUserDictionaryDatabase.new(context) }
}
