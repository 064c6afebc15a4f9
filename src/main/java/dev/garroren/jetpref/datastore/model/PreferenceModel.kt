package dev.garroren.jetpref.datastore.model

import android.content.SharedPreferences

/**
 * Base of every preference model: declares its preferences through the factory functions below and
 * lists them in [declaredPreferenceEntries]. The [dev.garroren.jetpref.datastore.runtime.DataStore]
 * that builds the model hands it the storage its preferences read and write.
 */
abstract class PreferenceModel {
    /** Identifies a preference by the type of its value and its storage key. */
    data class TypedKey(val type: String, val key: String)

    abstract val declaredPreferenceEntries: Map<TypedKey, PreferenceData<*>>

    internal lateinit var storage: SharedPreferences

    protected fun boolean(key: String, default: Boolean) =
        PreferenceData(this, "boolean", key, default, { it.toString() }, { it.toBooleanStrict() })

    protected fun int(key: String, default: Int) =
        PreferenceData(this, "int", key, default, { it.toString() }, { it.toInt() })

    protected fun float(key: String, default: Float) =
        PreferenceData(this, "float", key, default, { it.toString() }, { it.toFloat() })

    protected fun string(key: String, default: String) =
        PreferenceData(this, "string", key, default, { it }, { it })

    protected inline fun <reified E : Enum<E>> enum(key: String, default: E) =
        PreferenceData(this, "enum", key, default, { it.name }, { enumValueOf<E>(it) })
}
