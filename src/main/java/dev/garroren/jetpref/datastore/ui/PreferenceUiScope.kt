package dev.garroren.jetpref.datastore.ui

import androidx.compose.foundation.layout.ColumnScope
import dev.garroren.jetpref.datastore.model.PreferenceModel

/** The column a settings screen's content is placed in. */
class PreferenceUiScope<T : PreferenceModel>(columnScope: ColumnScope) : ColumnScope by columnScope
