package dev.garroren.florisboard.ime.core

import dev.garroren.florisboard.app.FlorisPreferenceModel
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** A language the keyboard can be switched to; the subtypes are stored as a JSON list. */
@Serializable
data class Subtype(val id: String, val languageTag: String, val name: String) {
    companion object {
        fun all(model: FlorisPreferenceModel): List<Subtype> =
            Json.decodeFromString(ListSerializer(serializer()), model.localization.subtypes.get())

        /** The subtype whose id is active, else the first one. */
        fun active(model: FlorisPreferenceModel): Subtype = all(model).let { list ->
            list.find { it.id == model.localization.activeSubtypeId.get() } ?: list.first()
        }
    }
}
