/*
 * Shows a dimmed single-line AI completion over the keyboard and lets a tap insert it. The
 * composable collects the manager's ghost text and the editor's active content as state. Each
 * change to the text before the cursor restarts an effect. For a logged-in user with the feature
 * on, that effect waits, then requests a suggestion, or clears it when the text is blank. Tapping
 * the overlay asks the manager to accept the suggestion and commits the string it returns.
 */
package dev.garroren.florisboard.ime.ai

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.garroren.florisboard.aiManager
import dev.garroren.florisboard.editorInstance
import kotlinx.coroutines.delay

@Composable
fun GhostTextOverlay(
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val aiManager by context.aiManager()
    val editorInstance by context.editorInstance()

    val ghostText by aiManager.ghostText.collectAsState()
    val activeContent by editorInstance.activeContentFlow.collectAsState()

    // Fetch ghost text whenever text changes, the user is logged in and ghost text is enabled
    LaunchedEffect(activeContent.textBeforeSelection) {
        if (aiManager.credentialStore.isLoggedIn() && aiManager.credentialStore.ghostTextEnabled) {
            val text = activeContent.textBeforeSelection
            if (text.isNotBlank()) {
                // LaunchedEffect cancels this block when its key changes, so a request only goes
                // out after 600 ms with no further typing.
                delay(600) // debounce
                aiManager.requestGhostText(text)
            } else {
                aiManager.clearGhostText()
            }
        }
    }

    // Nothing is composed while the suggestion is empty or whitespace, so the overlay takes no
    // taps then.
    if (ghostText.isNotBlank()) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .clickable {
                    val accepted = aiManager.acceptGhostText()
                    // An empty or blank result from accept is not committed to the editor.
                    if (accepted.isNotBlank()) {
                        editorInstance.commitText(accepted)
                    }
                }
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                text = ghostText,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
