/*
 * Draws the bar above the keys from three sources. The AI manager is reached by the first button,
 * which toggles its toolbar. The NLP manager's live candidate list fills the middle in equal
 * shares, with the ghost text overlay drawn over the same box. The window config's floating and
 * one-handed flags are flipped by the trailing buttons, which hand a changed copy to
 * access.update. The resize button appears only while floating, and it toggles a flag in the
 * window state, not in the config.
 */
package dev.garroren.florisboard.ime.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material.icons.filled.PanTool
import androidx.compose.material.icons.filled.PictureInPicture
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import dev.garroren.florisboard.aiManager
import dev.garroren.florisboard.ime.ai.GhostTextOverlay
import dev.garroren.florisboard.ime.theme.FlorisImeUi
import dev.garroren.florisboard.ime.window.LocalImeWindowConfig
import dev.garroren.florisboard.ime.window.LocalImeWindowState
import dev.garroren.florisboard.nlpManager
import org.florisboard.lib.snygg.ui.SnyggText
import org.florisboard.lib.snygg.ui.rememberSnyggThemeQuery

/** The row above the keys: the AI key, the suggestions with the ghost text over them, and the window keys. */
@Composable
fun Smartbar() {
    val context = LocalContext.current
    val aiManager by context.aiManager()
    val nlpManager by context.nlpManager()
    // Recomposes whenever the candidate list changes; an empty list leaves the middle blank but
    // still sized.
    val candidates by nlpManager.activeCandidates.collectAsState()
    val access = LocalImeWindowConfig.current
    val config = access.config
    val state = LocalImeWindowState.current
    // One tint, taken from the action key style, is shared by all four icons.
    val tint = rememberSnyggThemeQuery(FlorisImeUi.SmartbarActionKey.elementName).foreground()
    Row(
        Modifier.fillMaxWidth().height(40.dp).background(rememberSnyggThemeQuery(FlorisImeUi.Smartbar.elementName).background()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = { aiManager.toggleAiToolbar() }) { Icon(Icons.Default.AutoAwesome, "AI tools", tint = tint) }
        // Weight 1 gives the middle all the width the fixed-size buttons leave.
        Box(Modifier.weight(1f).fillMaxHeight()) {
            Row(Modifier.fillMaxHeight(), verticalAlignment = Alignment.CenterVertically) {
                for (candidate in candidates) {
                    // Each candidate has weight 1, so three candidates take a third each. A tap
                    // hands the candidate to the NLP manager, which replaces the current word.
                    Box(Modifier.weight(1f).fillMaxHeight().clickable { nlpManager.acceptCandidate(candidate) }, contentAlignment = Alignment.Center) {
                        SnyggText(FlorisImeUi.Smartbar.elementName, Modifier.padding(horizontal = 4.dp), candidate.text)
                    }
                }
            }
            // Placed after the row in the same Box, so it draws on top of the candidates.
            GhostTextOverlay()
        }
        // The config is never changed in place; a copy with floating flipped goes through
        // access.update.
        IconButton(onClick = { access.update(config.copy(floating = !config.floating)) }) {
            Icon(Icons.Default.PictureInPicture, "Floating keyboard", tint = tint)
        }
        // Only toggles between "off" and "start". Any other value, e.g. "end", also becomes "off".
        IconButton(onClick = { access.update(config.copy(oneHandedMode = if (config.oneHandedMode == "off") "start" else "off")) }) {
            Icon(Icons.Default.PanTool, "One-handed mode", tint = tint)
        }
        // Hidden when docked. isResizing keeps its value if floating is turned off during a
        // resize.
        if (config.floating) {
            IconButton(onClick = { state.isResizing = !state.isResizing }) { Icon(Icons.Default.OpenInFull, "Resize keyboard", tint = tint) }
        }
    }
}
