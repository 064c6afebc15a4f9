/*
 * Lists every stored subtype as a tappable row under a shared header and puts a check mark on the
 * active one. A tap writes that subtype's id as the active id and hides the panel through the
 * window state.
 */
package dev.garroren.florisboard.ime.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import dev.garroren.florisboard.ime.window.LocalImeWindowState
import dev.garroren.florisboard.preferenceStore
import org.florisboard.lib.snygg.ui.SnyggText

/** Lists the subtypes under the header; a tap makes one active and closes the panel. */
@Composable
fun SelectSubtypePanel() {
    val prefs by LocalContext.current.preferenceStore()
    val model by prefs
    // Observed, so the check mark moves as soon as the active id changes.
    val activeId by model.localization.activeSubtypeId.observeAsState()
    val state = LocalImeWindowState.current
    Column(Modifier.fillMaxWidth().padding(8.dp)) {
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), content = headerLambda)
        // Subtype.all decodes the stored JSON again on each recomposition, and a malformed list
        // throws here.
        for (subtype in Subtype.all(model)) {
            SnyggText(
                modifier = Modifier.fillMaxWidth().clickable {
                    model.localization.activeSubtypeId.set(subtype.id)
                    // Cleared after the id is written, so one tap both selects and closes.
                    state.showSubtypePanel = false
                }.padding(12.dp),
                text = if (subtype.id == activeId) "✓ ${subtype.name}" else subtype.name,
            )
        }
    }
}
