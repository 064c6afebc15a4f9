/*
 * Draws the keyboard's clipboard panel as a scrollable list three key rows tall, above a key that
 * returns to the text layout. It collects the manager's history flow and asks the manager to load
 * it once when the panel enters composition. Each row sends paste, pin or unpin, and delete back
 * to the manager. The manager's writes republish the history, which redraws this list.
 */
package dev.garroren.florisboard.ime.clipboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.garroren.florisboard.clipboardManager
import dev.garroren.florisboard.ime.ImeUiMode
import dev.garroren.florisboard.ime.clipboard.provider.ItemType
import dev.garroren.florisboard.ime.keyboard.Key
import dev.garroren.florisboard.ime.keyboard.LocalKeyboardRowBaseHeight
import dev.garroren.florisboard.ime.window.LocalImeWindowState
import org.florisboard.lib.snygg.ui.SnyggText

/** The clipboard history as pinned, recent and other items; a tap pastes an item. */
@Composable
fun ClipboardInputLayout() {
    val clipboardManager by LocalContext.current.clipboardManager()
    val history by clipboardManager.history.collectAsState()
    val state = LocalImeWindowState.current
    // Runs once per entry into composition. Until the load publishes, the list shows the flow's
    // current value, which starts empty.
    LaunchedEffect(Unit) { clipboardManager.loadHistory() }
    Column(Modifier.fillMaxWidth()) {
        // The height is fixed at three base row heights and scrolls inside, so a long history does
        // not grow the keyboard.
        Column(Modifier.fillMaxWidth().height(LocalKeyboardRowBaseHeight.current * 3).verticalScroll(rememberScrollState())) {
            // Sections come in a fixed order. The split into pinned, recent and other comes from
            // ClipboardHistory, not from here.
            for ((title, items) in listOf("Pinned" to history.pinned, "Recent" to history.recent, "Other" to history.other)) {
                // Empty sections get no header.
                if (items.isEmpty()) continue
                SnyggText(modifier = Modifier.padding(horizontal = 8.dp), text = title)
                for (item in items) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // An image shows its first MIME type, for example "Image: image/png". A
                        // text item with null text shows an empty label.
                        val label = if (item.type == ItemType.IMAGE) "Image: ${item.mimeTypes.firstOrNull().orEmpty()}" else item.text.orEmpty()
                        // weight(1f) gives the label all the width the two icon buttons leave,
                        // keeping them at the row's end.
                        Row(Modifier.weight(1f).clickable { clipboardManager.paste(item) }.padding(8.dp)) {
                            androidx.compose.material3.Text(label, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        }
                        // Toggles by the item's current flag. The icon follows the same flag once
                        // the republished history redraws the row.
                        IconButton(onClick = { if (item.isPinned) clipboardManager.unpin(item) else clipboardManager.pin(item) }) {
                            Icon(if (item.isPinned) Icons.Filled.PushPin else Icons.Outlined.PushPin, if (item.isPinned) "Unpin" else "Pin")
                        }
                        IconButton(onClick = { clipboardManager.delete(item) }) { Icon(Icons.Default.Delete, "Delete") }
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth()) {
            // Setting uiMode to TEXT replaces this panel with the letters layout.
            Key("ABC", "Back to letters") { state.uiMode = ImeUiMode.TEXT }
        }
    }
}
