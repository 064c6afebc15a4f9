/*
 * Holds the IME root window content as object fields, so one lambda instance is reused, both plain
 * and wrapped in the keyboard theme.
 */
package dev.garroren.florisboard.ime.window

import androidx.compose.runtime.Composable
import dev.garroren.florisboard.ime.theme.FlorisImeTheme

@Suppress("ktlint:standard:backing-property-naming")
internal object ComposableSingletons_ImeRootViewKt {
    /**
     * The themed lambda below passes this same instance to FlorisImeTheme.
     */
    internal val imeRootWindowContent: @Composable () -> Unit = {
        ImeRootWindow()
    }

    // Wraps the root window in the keyboard theme
    internal val themedImeRootWindowContent: @Composable () -> Unit = {
        FlorisImeTheme(imeRootWindowContent)
    }
}
