package dev.garroren.jetpref.datastore.model

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * One preference: its value is kept as text under [key] in the model's storage, and [default]
 * stands in while nothing is stored.
 */
class PreferenceData<V>(
    private val model: PreferenceModel,
    val type: String,
    val key: String,
    val default: V,
    private val encode: (V) -> String,
    private val decode: (String) -> V,
) {
    private val state: MutableStateFlow<V> by lazy {
        MutableStateFlow(model.storage.getString(key, null)?.let(decode) ?: default)
    }

    fun get(): V = state.value

    fun set(value: V) {
        model.storage.edit().putString(key, encode(value)).apply()
        state.value = value
    }

    @Composable
    fun observeAsState(): State<V> = state.collectAsState()
}
