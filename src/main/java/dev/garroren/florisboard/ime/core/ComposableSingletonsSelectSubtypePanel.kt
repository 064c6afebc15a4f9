/*
 * Holds a reusable composable header for a row scope that shows the select-subtype panel's
 * localized title across the full available width.
 */
package dev.garroren.florisboard.ime.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import dev.garroren.florisboard.R

import org.florisboard.lib.compose.stringRes
import org.florisboard.lib.snygg.ui.SnyggText

/**
 * The clickable modifier is created with enabled set to false, so its empty handler never runs.
 */
internal val headerLambda: @Composable RowScope.() -> Unit = {
    SnyggText(
        modifier = Modifier.fillMaxWidth().clickable(enabled = false) { },
        text = stringRes(R.string.select_subtype_panel__header),
    )
}
