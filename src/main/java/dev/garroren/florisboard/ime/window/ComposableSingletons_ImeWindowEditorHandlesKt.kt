/*
 * Provides the reset and confirm icons for the window resize editor's actions as shared composable
 * lambdas.
 */
package dev.garroren.florisboard.ime.window

import androidx.compose.runtime.Composable
import dev.garroren.florisboard.R
import dev.garroren.florisboard.ime.theme.FlorisImeUi
import org.florisboard.lib.compose.drawableRes
import org.florisboard.lib.snygg.ui.SnyggIcon

@Suppress("ktlint:standard:backing-property-naming")
internal object ComposableSingletons_ImeWindowEditorHandlesKt {
    /**
     * Both icons carry the same WindowResizeAction element name, so they take the same styling and
     * differ only in their drawable.
     */
    internal val resetActionIcon: @Composable () -> Unit = {
        SnyggIcon(
            FlorisImeUi.WindowResizeAction.elementName,
            imageVector = drawableRes(R.drawable.ic_restart_alt),
        )
    }

    internal val confirmActionIcon: @Composable () -> Unit = {
        SnyggIcon(
            FlorisImeUi.WindowResizeAction.elementName,
            imageVector = drawableRes(R.drawable.ic_check),
        )
    }
}
