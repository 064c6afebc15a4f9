/*
 * Renders an AI toolbar for the keyboard: a horizontally scrolling row of action chips, with a
 * preview panel above it that shows progress while a request streams and the finished text
 * afterwards. What it shows comes from the AI manager's flows (toolbar visibility, login state,
 * streaming flag and streamed text) and from three remembered local values: the running action,
 * the captured input and whether a selection existed. A chip tap reads the editor content, picks
 * and trims the input, and starts the action. Insert, Replace, Dismiss and Close then write to the
 * editor or clear the manager's result, and each resets the local action. Colors fall back through
 * the smartbar, window, key and action-key theme styles, and a private shimmer bar animates while
 * a request is processing.
 */
package dev.garroren.florisboard.ime.ai

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.garroren.florisboard.aiManager
import dev.garroren.florisboard.editorInstance
import dev.garroren.florisboard.ime.theme.FlorisImeUi
import org.florisboard.lib.snygg.ui.rememberSnyggThemeQuery

/**
 * Scrollable AI action chips + inline result preview.
 */
@Composable
fun AiToolbar(modifier: Modifier = Modifier) {
    // The context serves two purposes: looking up the manager and editor helpers, and showing
    // toasts from the chip and error callbacks.
    val context = LocalContext.current
    val aiManager by context.aiManager()
    val editorInstance by context.editorInstance()
    // Each collectAsState turns a manager flow into Compose state, so any change to these four
    // values recomposes the toolbar.
    val showToolbar by aiManager.showAiToolbar.collectAsState()
    val isLoggedIn by aiManager.isLoggedInState.collectAsState()
    val isProcessing by aiManager.isStreaming.collectAsState()
    val resultText by aiManager.streamingText.collectAsState()
    // Holds the action whose request is running or whose result is on screen, and is null
    // otherwise. It drives the selected chip and the "AI is …" label, and Dismiss, Insert,
    // Replace, Close and the error callback all set it back to null.
    var activeAction by remember { mutableStateOf<AiAction?>(null) }
    // Holds the text that Replace overwrites when there was no selection. It is set on every chip
    // tap that has non-blank input, and while it is blank the Replace button is hidden.
    var capturedInputText by remember { mutableStateOf("") }
    // Records whether a non-blank selection existed at the time of the chip tap. Replace uses it
    // to choose between writing over the current selection and first selecting the captured text
    // before the cursor.
    var hadSelection by remember { mutableStateOf(false) }

    // Four theme queries feed the color fallback chain below; only their background and foreground
    // colors are read.
    val sbStyle = rememberSnyggThemeQuery(elementName = FlorisImeUi.Smartbar.elementName)
    val wdStyle = rememberSnyggThemeQuery(elementName = FlorisImeUi.Window.elementName)
    val keyStyle = rememberSnyggThemeQuery(elementName = FlorisImeUi.Key.elementName)
    val aKeyStyle = rememberSnyggThemeQuery(elementName = FlorisImeUi.SmartbarActionKey.elementName)

    // Fall back through the theme styles wherever a color is left unspecified.
    val panelBg = sbStyle.background().takeUnless { it == Color.Unspecified || it.alpha == 0f } ?: wdStyle.background()
    val panelFg = sbStyle.foreground().takeUnless { it == Color.Unspecified } ?: wdStyle.foreground()
    // Each color falls back one level: chip to panel, then action key to chip. An unset action-key
    // background therefore resolves key → smartbar → window.
    val chipBg = keyStyle.background().takeUnless { it == Color.Unspecified } ?: panelBg
    val chipFg = keyStyle.foreground().takeUnless { it == Color.Unspecified } ?: panelFg
    val aBg = aKeyStyle.background().takeUnless { it == Color.Unspecified } ?: chipBg
    val aFg = aKeyStyle.foreground().takeUnless { it == Color.Unspecified } ?: chipFg

    // The whole toolbar appears only when both the manager's show flag and the login state are
    // true, and it expands from and collapses toward its bottom edge.
    AnimatedVisibility(
        visible = showToolbar && isLoggedIn,
        enter = expandVertically(expandFrom = Alignment.Bottom),
        exit = shrinkVertically(shrinkTowards = Alignment.Bottom),
    ) {
        Surface(modifier = modifier.fillMaxWidth(), color = panelBg, tonalElevation = 0.dp, shadowElevation = 0.dp) {
            // animateContentSize smooths the height change as the preview panel above the chip row
            // opens and closes.
            Column(modifier = Modifier.animateContentSize().padding(horizontal = 6.dp, vertical = 3.dp)) {
                // Result/processing preview — inline, only during action flow
                AnimatedVisibility(
                    visible = isProcessing || resultText.isNotBlank(),
                    enter = expandVertically(),
                    exit = shrinkVertically(),
                ) {
                    // The preview is visible while streaming or once the result has non-whitespace
                    // text, so a blank or whitespace-only result keeps it hidden.
                    Surface(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
                        shape = RoundedCornerShape(10.dp),
                        color = chipBg,
                        tonalElevation = 0.dp,
                    ) {
                        Column(modifier = Modifier.padding(start = 12.dp, end = 12.dp, top = 10.dp, bottom = 6.dp)) {
                            // The processing branch is checked first, so text that streams in is
                            // not shown until streaming ends and the else branch renders it.
                            if (isProcessing) {
                                Row(
                                    modifier = Modifier.padding(vertical = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(16.dp),
                                        strokeWidth = 2.dp,
                                        color = aFg,
                                    )
                                    Spacer(Modifier.width(10.dp))
                                    Column {
                                        // Falls back to a generic word when streaming is on but no
                                        // action is recorded in this composable.
                                        val actionLabel = activeAction?.label ?: "processing"
                                        Text(
                                            text = "AI is $actionLabel…",
                                            color = aFg,
                                            style = MaterialTheme.typography.labelMedium,
                                            fontWeight = FontWeight.Medium,
                                        )
                                        Spacer(Modifier.height(4.dp))
                                        // Two placeholder bars at 90% and 60% of the available
                                        // width suggest lines of pending text.
                                        ShimmerLine(fraction = 0.9f, shimmerColor = panelFg)
                                        Spacer(Modifier.height(3.dp))
                                        ShimmerLine(fraction = 0.6f, shimmerColor = panelFg)
                                    }
                                }
                            } else {
                                // The result is capped at 80dp tall and scrolls inside that
                                // height, so a long answer cannot push the chip row off the
                                // keyboard.
                                Text(
                                    text = resultText,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .heightIn(max = 80.dp)
                                        .verticalScroll(rememberScrollState()),
                                    color = panelFg,
                                    style = MaterialTheme.typography.bodySmall,
                                    lineHeight = 18.sp,
                                )
                                Spacer(Modifier.height(6.dp))
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                                ) {
                                    // Dismiss discards the result and resets the action without
                                    // touching the editor.
                                    TextButton(
                                        onClick = {
                                            aiManager.clearStreamingResult()
                                            activeAction = null
                                        },
                                        modifier = Modifier.height(32.dp),
                                    ) {
                                        Text("Dismiss", color = panelFg.copy(alpha = 0.7f), fontSize = 12.sp)
                                    }
                                    // Replace only appears after a chip tap has captured input.
                                    if (capturedInputText.isNotBlank()) {
                                        OutlinedButton(
                                            onClick = {
                                                val content = editorInstance.expectedContent() ?: editorInstance.activeContentFlow.value
                                                val sel = content.selection
                                                if (hadSelection && sel.isValid && sel.length > 0) {
                                                    // When a selection existed at tap time and a
                                                    // non-empty valid one still exists, the committed
                                                    // result is written over that selection.
                                                    editorInstance.commitText(resultText)
                                                } else {
                                                    // Select the captured input right before the cursor so it gets replaced
                                                    val cursorPos = sel.start
                                                    // The selection length is clamped to the cursor
                                                    // position so the start never goes negative. For
                                                    // example, with the cursor at 20 and 12 captured
                                                    // characters, the code selects 8..20; with 30
                                                    // captured characters but the cursor at 5, it
                                                    // selects 0..5.
                                                    val inputLen = capturedInputText.length.coerceAtMost(cursorPos)
                                                    val selectStart = cursorPos - inputLen
                                                    // The selection must be set before the commit,
                                                    // because the commit writes over whatever is
                                                    // selected at that moment.
                                                    editorInstance.setSelection(selectStart, cursorPos)
                                                    editorInstance.commitText(resultText)
                                                }
                                                aiManager.clearStreamingResult()
                                                activeAction = null
                                            },
                                            modifier = Modifier.height(32.dp),
                                            shape = RoundedCornerShape(8.dp),
                                        ) {
                                            Icon(
                                                imageVector = Icons.Default.SwapHoriz,
                                                contentDescription = null,
                                                modifier = Modifier.size(14.dp),
                                                tint = panelFg,
                                            )
                                            Spacer(Modifier.width(4.dp))
                                            Text("Replace", color = panelFg, fontSize = 12.sp)
                                        }
                                    }
                                    // Insert commits the result without first changing the
                                    // selection, then clears the result and the active action just
                                    // as Replace does.
                                    Button(
                                        onClick = {
                                            editorInstance.commitText(resultText)
                                            aiManager.clearStreamingResult()
                                            activeAction = null
                                        },
                                        modifier = Modifier.height(32.dp),
                                        shape = RoundedCornerShape(8.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = aBg),
                                    ) {
                                        Text("Insert", color = aFg, fontSize = 12.sp)
                                    }
                                }
                            }
                        }
                    }
                }

                // Action chip row
                Row(
                    modifier = Modifier.fillMaxWidth().height(38.dp).horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Close stops any running request, discards its text, hides the toolbar and
                    // resets the local action, so reopening the toolbar starts clean.
                    IconButton(
                        onClick = {
                            aiManager.cancelStreaming()
                            aiManager.clearStreamingResult()
                            aiManager.dismissAiToolbar()
                            activeAction = null
                        },
                        modifier = Modifier.size(30.dp),
                    ) {
                        Icon(Icons.Default.Close, "Close", modifier = Modifier.size(18.dp), tint = panelFg.copy(alpha = 0.7f))
                    }

                    // One chip is shown for every AiAction entry, in declaration order.
                    AiAction.entries.forEach { action ->
                        val isActiveAction = isProcessing && activeAction == action
                        FilterChip(
                            selected = isActiveAction,
                            onClick = {
                                if (!isProcessing) {
                                    val content = editorInstance.expectedContent() ?: editorInstance.activeContentFlow.value
                                    // isNotBlank means a whitespace-only selection counts as no
                                    // selection, which sends Replace down the select-before-cursor
                                    // path.
                                    hadSelection = content.selectedText.isNotBlank()
                                    // The input source is chosen in order: the selected text, then
                                    // the text before the selection, then the whole text, each
                                    // step taken only when the previous one is blank.
                                    val source = content.selectedText
                                        .ifBlank { content.textBeforeSelection }
                                        .ifBlank { content.text }
                                    // The model receives the input trimmed at both ends, and an
                                    // input that is empty after trimming stops with a toast
                                    // instead of starting a request.
                                    val input = source.trim()
                                    if (input.isBlank()) {
                                        Toast.makeText(context, "Type some text first", Toast.LENGTH_SHORT).show()
                                    } else {
                                        // Replace selects this many characters before the
                                        // cursor, so whitespace typed after the input counts.
                                        capturedInputText = source.trimStart()
                                        activeAction = action
                                        // The success callback is empty because the result reaches
                                        // the UI through the streamingText flow observed above.
                                        aiManager.executeAction(action, input, {}, { error ->
                                            activeAction = null
                                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                                        })
                                    }
                                }
                            },
                            label = {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // On the active chip, a small spinner takes the place of the
                                    // action icon, and its label turns medium weight.
                                    if (isActiveAction) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(12.dp),
                                            strokeWidth = 1.5.dp,
                                            color = aFg,
                                        )
                                    } else {
                                        Icon(action.icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = chipFg)
                                    }
                                    Spacer(Modifier.width(4.dp))
                                    Text(action.label, color = chipFg, fontSize = 12.sp, fontWeight = if (isActiveAction) FontWeight.Medium else FontWeight.Normal, maxLines = 1)
                                }
                            },
                            modifier = Modifier.height(30.dp),
                            enabled = !isProcessing,
                            shape = RoundedCornerShape(8.dp),
                            colors = FilterChipDefaults.filterChipColors(
                                containerColor = chipBg,
                                disabledContainerColor = chipBg.copy(alpha = 0.4f),
                                selectedContainerColor = aBg,
                            ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a rounded bar, 10dp tall, that fills the given fraction of the available width. A lighter
 * band sweeps across it from left to right once every 1200ms, in linear time, and then restarts.
 */
@Composable
private fun ShimmerLine(fraction: Float, shimmerColor: Color = Color.Gray) {
    val transition = rememberInfiniteTransition(label = "shimmer")
    // The offset is in pixels, not dp. At 600ms it is 150, so the gradient runs from x=150 to
    // x=450 with its faint center at x=300. Outside that span, the default clamp tile mode extends
    // the 0.6-alpha edge color.
    val offset by transition.animateFloat(
        initialValue = -300f,
        targetValue = 600f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "shimmerOffset",
    )
    // The gradient is only 300px wide, so on a wider bar the band shows as a narrow lighter stripe
    // moving over a uniform base color.
    Box(
        modifier = Modifier
            .fillMaxWidth(fraction)
            .height(10.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(
                Brush.linearGradient(
                    colors =
                        listOf(
                            shimmerColor.copy(alpha = 0.6f),
                            shimmerColor.copy(alpha = 0.2f),
                            shimmerColor.copy(alpha = 0.6f),
                        ),
                    start = Offset(offset, 0f),
                    end = Offset(offset + 300f, 0f),
                ),
            ),
    )
}
