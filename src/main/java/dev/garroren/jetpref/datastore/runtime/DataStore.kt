package dev.garroren.jetpref.datastore.runtime

import android.content.Context
import dev.garroren.jetpref.datastore.model.PreferenceModel
import kotlin.reflect.KProperty

/**
 * Builds a preference model on first use and keeps its values in the SharedPreferences file [name],
 * so values set through one store are read by any later store over the same context and name.
 */
class DataStore<T : PreferenceModel>(context: Context, name: String, factory: () -> T) {
    private val model: T by lazy {
        factory().also { it.storage = context.getSharedPreferences(name, Context.MODE_PRIVATE) }
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = model
}
