/*
 * Holds the composable lambdas that fill the keyboard window: the inner window, the floating
 * window body, and the media and clipboard input layouts. The floating body reuses the
 * inner-window lambda, handing it to ProvideKeyboardRowBaseHeight so the inner window renders
 * inside that provider. Its children stack in call order within the Box, so the resize handles are
 * drawn above the panel and window.
 */
package dev.garroren.florisboard.ime.window

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import dev.garroren.florisboard.ime.clipboard.ClipboardInputLayout
import dev.garroren.florisboard.ime.keyboard.ProvideKeyboardRowBaseHeight
import dev.garroren.florisboard.ime.media.MediaInputLayout

@Suppress("ktlint:standard:backing-property-naming")
internal object ComposableSingletons_ImeWindowKt {
    /**
     * Referenced by the floating body below, so both places share this one instance.
     */
    internal val innerWindowContent: @Composable () -> Unit = {
        ImeInnerWindow()
    }

    // Floating window body: one-handed panel, the inner window and the resize handles
    internal val floatingWindowContent: @Composable BoxScope.() -> Unit = {
        OneHandedPanel()
        ProvideKeyboardRowBaseHeight(innerWindowContent)
        ImeWindowResizeHandlesFloating()
    }

    internal val mediaInputContent: @Composable () -> Unit = {
        MediaInputLayout()
    }

    internal val clipboardInputContent: @Composable () -> Unit = {
        ClipboardInputLayout()
    }
}
