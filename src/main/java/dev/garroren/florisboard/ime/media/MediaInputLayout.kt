/*
 * Shows a fixed grid of emoji and commits the tapped one through the editor instance. The bottom
 * row either goes back to letters by setting the window state's UI mode or deletes backwards.
 */
package dev.garroren.florisboard.ime.media

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import dev.garroren.florisboard.editorInstance
import dev.garroren.florisboard.ime.ImeUiMode
import dev.garroren.florisboard.ime.keyboard.Key
import dev.garroren.florisboard.ime.window.LocalImeWindowState

private val EMOJIS = listOf(
    "😀", "😂", "😊", "😍", "😎", "🤔", "😢", "😡",
    "👍", "👎", "👏", "🙏", "💪", "👋", "🤝", "✌️",
    "❤️", "🔥", "⭐", "🎉", "✅", "❌", "💯", "🚀",
)

/** An emoji grid; a tap commits the emoji. */
@Composable
fun MediaInputLayout() {
    val editorInstance by LocalContext.current.editorInstance()
    val state = LocalImeWindowState.current
    Column(Modifier.fillMaxWidth()) {
        // The 24 entries in chunks of 8 give three full rows. A count not divisible by 8 would
        // leave a shorter last row with wider keys, since every key has weight 1.
        for (row in EMOJIS.chunked(8)) {
            Row(Modifier.fillMaxWidth()) {
                // Each entry is committed as a whole string, including multi-character ones such
                // as "✌️".
                for (emoji in row) Key(emoji) { editorInstance.commitText(emoji) }
            }
        }
        Row(Modifier.fillMaxWidth()) {
            Key("ABC", "Back to letters") { state.uiMode = ImeUiMode.TEXT }
            Key("⌫", "Backspace") { editorInstance.deleteBackwards() }
        }
    }
}
