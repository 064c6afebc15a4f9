/*
 * Builds the letter keyboard out of Key boxes whose height comes from a composition local fed by
 * the window config. Letter taps commit through the editor instance and clear the one-shot shift
 * flag kept in the window state. The bottom row either switches the window state's UI mode to
 * clipboard or media, or commits a space or runs enter. Key widths are weights, so each row splits
 * the full width by ratio.
 */
package dev.garroren.florisboard.ime.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.garroren.florisboard.editorInstance
import dev.garroren.florisboard.ime.ImeUiMode
import dev.garroren.florisboard.ime.theme.FlorisImeUi
import dev.garroren.florisboard.ime.window.LocalImeWindowConfig
import dev.garroren.florisboard.ime.window.LocalImeWindowState
import org.florisboard.lib.snygg.ui.SnyggText
import org.florisboard.lib.snygg.ui.rememberSnyggThemeQuery

/**
 * The default that applies to any Key outside ProvideKeyboardRowBaseHeight.
 */
val LocalKeyboardRowBaseHeight = compositionLocalOf { 48.dp }

/** Gives the keyboard rows inside [content] the row height of the window config. */
@Composable
fun ProvideKeyboardRowBaseHeight(content: @Composable () -> Unit) {
    // rowHeightDp is turned into Dp here, so a change in the window config resizes every key row
    // at once.
    CompositionLocalProvider(LocalKeyboardRowBaseHeight provides LocalImeWindowConfig.current.config.rowHeightDp.dp, content = content)
}

/** One key: [label] shown, [description] read by accessibility services where the label is a symbol. */
@Composable
fun RowScope.Key(label: String, description: String? = null, weight: Float = 1f, onClick: () -> Unit) {
    val style = rememberSnyggThemeQuery(FlorisImeUi.Key.elementName)
    // Padding comes before clip, background and clickable. The 2dp gap around each key therefore
    // stays unpainted and does not take taps.
    Box(
        Modifier.weight(weight).height(LocalKeyboardRowBaseHeight.current).padding(2.dp)
            .clip(RoundedCornerShape(6.dp)).background(style.background())
            .clickable(onClick = onClick)
            .semantics { if (description != null) contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        SnyggText(FlorisImeUi.Key.elementName, text = label)
    }
}

/** The TEXT layout: QWERTY letters with shift, backspace, space, enter and the clipboard and media keys. */
@Composable
fun TextKeyboardLayout() {
    val editorInstance by LocalContext.current.editorInstance()
    val state = LocalImeWindowState.current
    Column(Modifier.fillMaxWidth()) {
        // Index 2 is the third row, the only one with shift on the left and backspace on the
        // right.
        for ((index, row) in listOf("qwertyuiop", "asdfghjkl", "zxcvbnm").withIndex()) {
            Row(Modifier.fillMaxWidth()) {
                // Weight 1.5 against 1 for letters gives the third row 7 + 2 × 1.5 = 10 units.
                // That matches the 10 letters of the top row, so its letter keys have the same
                // width.
                if (index == 2) Key("⇧", "Shift", 1.5f) { state.isShifted = !state.isShifted }
                for (letter in row) {
                    // Computed during composition, so the labels and the committed text change
                    // case together when isShifted flips.
                    val text = if (state.isShifted) letter.uppercase() else letter.toString()
                    Key(text) {
                        editorInstance.commitText(text)
                        // Shift lasts for one letter.
                        state.isShifted = false
                    }
                }
                if (index == 2) Key("⌫", "Backspace", 1.5f) { editorInstance.deleteBackwards() }
            }
        }
        Row(Modifier.fillMaxWidth()) {
            // The weights 1.5 + 1.5 + 5 + 2 give 10 units, the same total as the top letter row.
            Key("📋", "Clipboard", 1.5f) { state.uiMode = ImeUiMode.CLIPBOARD }
            Key("☺", "Emojis", 1.5f) { state.uiMode = ImeUiMode.MEDIA }
            // Space does not clear shift.
            Key(" ", "Space", 5f) { editorInstance.commitText(" ") }
            Key("⏎", "Enter", 2f) { editorInstance.performEnter() }
        }
    }
}
