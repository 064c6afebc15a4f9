/*
 * Holds the composable pieces used by the system UI as fields of one object, so each block is
 * created once and the same instance is handed out on every use. The two Material icons pass a
 * null content description, so accessibility services treat them as decorative. The reset content
 * is declared on RowScope, so its icon and label sit side by side in the caller's row.
 */
package dev.garroren.florisboard.ime.window

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import dev.garroren.florisboard.R
import org.florisboard.lib.compose.drawableRes
import org.florisboard.lib.compose.stringRes
import org.florisboard.lib.snygg.ui.SnyggIcon
import org.florisboard.lib.snygg.ui.SnyggText

@Suppress("ktlint:standard:backing-property-naming")
internal object ComposableSingletons_ImeSystemUiKt {
    internal val keyboardArrowDownIcon: @Composable () -> Unit = {
        Icon(Icons.Default.KeyboardArrowDown, contentDescription = null)
    }

    internal val languageIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Language, contentDescription = null)
    }

    // Content of the reset button: icon followed by its label
    internal val resetButtonContent: @Composable RowScope.() -> Unit = {
        SnyggIcon(imageVector = drawableRes(R.drawable.ic_restart_alt))
        SnyggText(text = stringRes(R.string.action__reset))
    }
}
