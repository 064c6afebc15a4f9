package dev.garroren.florisboard.lib

import java.util.Locale

/** A locale of the app, written as its IETF language tag. */
data class FlorisLocale(val base: Locale) {
    fun languageTag(): String = base.toLanguageTag()

    companion object {
        fun fromTag(tag: String): FlorisLocale = FlorisLocale(Locale.forLanguageTag(tag))
    }
}
