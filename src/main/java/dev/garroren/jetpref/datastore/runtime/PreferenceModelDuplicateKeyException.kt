package dev.garroren.jetpref.datastore.runtime

/** Thrown while building a model in which several preferences share a storage key. */
class PreferenceModelDuplicateKeyException(
    val modelName: String,
    val duplicates: Map<String, List<String>>,
) : IllegalStateException(
    "Preference model $modelName declares duplicate keys: " +
        duplicates.entries.joinToString { (key, paths) -> "\"$key\" by ${paths.joinToString()}" },
)
