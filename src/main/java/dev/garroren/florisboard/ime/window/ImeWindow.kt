/*
 * Builds the keyboard window in Compose from a layout config kept as JSON text in a preference.
 * ImeRootWindow decodes that text on each change and pairs it with an update function that encodes
 * and stores a replacement. It provides that pair and one remembered ImeWindowState through
 * composition locals, which the other composables read instead of parameters. A config change only
 * takes effect once written back, when the new text recomposes the root with a freshly decoded
 * config.
 */
package dev.garroren.florisboard.ime.window

import android.inputmethodservice.InputMethodService
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import dev.garroren.florisboard.ime.ImeUiMode
import dev.garroren.florisboard.ime.ai.AiToolbar
import dev.garroren.florisboard.ime.core.SelectSubtypePanel
import dev.garroren.florisboard.ime.keyboard.ProvideKeyboardRowBaseHeight
import dev.garroren.florisboard.ime.keyboard.Smartbar
import dev.garroren.florisboard.ime.keyboard.TextKeyboardLayout
import dev.garroren.florisboard.ime.theme.FlorisImeUi
import dev.garroren.florisboard.preferenceStore
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.florisboard.lib.snygg.ui.SnyggText
import org.florisboard.lib.snygg.ui.rememberSnyggThemeQuery

/** The keyboard window's layout, stored as JSON in keyboard.windowConfig. */
@Serializable
data class ImeWindowConfig(
    val floating: Boolean = false,
    /** off, or the side the keyboard keeps in one-handed mode: start or end. */
    val oneHandedMode: String = "off",
    val rowHeightDp: Int = 48,
    val floatingWidthDp: Int = 300,
) {
    /**
     * One Json instance shared by both functions; with ignoreUnknownKeys, stored text carrying
     * fields this class lacks still decodes, and fields missing from the text take the constructor
     * defaults.
     */
    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * Any decoding failure, such as malformed text, yields the all-default config instead of
         * throwing; for example {"floating":true} decodes to a floating window 300 dp wide with 48
         * dp rows.
         */
        fun decode(value: String): ImeWindowConfig = runCatching { json.decodeFromString(serializer(), value) }.getOrDefault(ImeWindowConfig())

        fun encode(config: ImeWindowConfig): String = json.encodeToString(serializer(), config)
    }
}

/** What the window's parts share while it is shown. */
class ImeWindowState {
    /**
     * Only MEDIA and CLIPBOARD pick their own layout in ImeInnerWindow; every other mode shows the
     * text keyboard.
     */
    var uiMode by mutableStateOf(ImeUiMode.TEXT)
    /**
     * ImeWindowResizeHandlesFloating draws nothing unless this is true, and its Done button sets
     * it back to false.
     */
    var isResizing by mutableStateOf(false)
    /**
     * Flipped by the language button of the system row; while true, the subtype panel replaces the
     * layout of every UI mode.
     */
    var showSubtypePanel by mutableStateOf(false)
    var isShifted by mutableStateOf(false)
}

/**
 * Default for reads outside ImeRootWindow, which provides its own instance; the fields are
 * snapshot state, so readers recompose on a field change while the object stays the same.
 */
val LocalImeWindowState = staticCompositionLocalOf { ImeWindowState() }

/** The window config and how to change it. */
class ImeWindowConfigAccess(val config: ImeWindowConfig, val update: (ImeWindowConfig) -> Unit)

/**
 * Default whose update ignores its argument, so changes made outside ImeRootWindow are dropped.
 */
val LocalImeWindowConfig = staticCompositionLocalOf { ImeWindowConfigAccess(ImeWindowConfig()) {} }

@Composable
fun ImeRootWindow() {
    val prefs by LocalContext.current.preferenceStore()
    val model by prefs
    val configText by model.keyboard.windowConfig.observeAsState()
    // Built anew on each recomposition from the current text; update persists a whole replacement
    // config, which comes back through the observed text rather than being held here.
    val access = ImeWindowConfigAccess(ImeWindowConfig.decode(configText)) { model.keyboard.windowConfig.set(ImeWindowConfig.encode(it)) }
    val config = access.config
    // Remembering keeps one ImeWindowState across recompositions, so flags such as isResizing or
    // showSubtypePanel survive config changes.
    CompositionLocalProvider(LocalImeWindowState provides remember { ImeWindowState() }, LocalImeWindowConfig provides access) {
        Column(
            Modifier.fillMaxWidth().background(rememberSnyggThemeQuery(FlorisImeUi.Window.elementName).background()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (config.floating) {
                Box(Modifier.width(config.floatingWidthDp.dp), content = ComposableSingletons_ImeWindowKt.floatingWindowContent)
            } else {
                // Docked: the keyboard box takes the remaining width, and with "end" the panel
                // comes first so the keyboard sits at the end; "off" adds no panel.
                Row(Modifier.fillMaxWidth()) {
                    if (config.oneHandedMode == "end") OneHandedPanel()
                    Box(Modifier.weight(1f)) { ProvideKeyboardRowBaseHeight(ComposableSingletons_ImeWindowKt.innerWindowContent) }
                    if (config.oneHandedMode == "start") OneHandedPanel()
                }
            }
            ImeSystemUiRow()
        }
    }
}

/** The smartbar, then the layout of the UI mode (or the subtype panel while it is open). */
@Composable
fun ImeInnerWindow() {
    val state = LocalImeWindowState.current
    Column(Modifier.fillMaxWidth()) {
        AiToolbar()
        Smartbar()
        // The subtype panel is checked first, so while it is open it wins over the UI mode.
        when {
            state.showSubtypePanel -> SelectSubtypePanel()
            state.uiMode == ImeUiMode.MEDIA -> ComposableSingletons_ImeWindowKt.mediaInputContent()
            state.uiMode == ImeUiMode.CLIPBOARD -> ComposableSingletons_ImeWindowKt.clipboardInputContent()
            else -> TextKeyboardLayout()
        }
    }
}

/** In one-handed mode: moves the keyboard to the other side, or leaves the mode. Nothing otherwise. */
@Composable
fun OneHandedPanel(modifier: Modifier = Modifier) {
    val access = LocalImeWindowConfig.current
    val config = access.config
    // Returns before emitting anything, so in off mode the panel takes no width.
    if (config.oneHandedMode == "off") return
    Column(modifier.width(48.dp), verticalArrangement = Arrangement.Center) {
        // Swaps the side: "start" becomes "end" and any other value becomes "start"; copy keeps
        // the other fields of the config read in this composition.
        IconButton(onClick = { access.update(config.copy(oneHandedMode = if (config.oneHandedMode == "start") "end" else "start")) }) {
            Icon(Icons.Default.SwapHoriz, contentDescription = "Move to other side")
        }
        IconButton(onClick = { access.update(config.copy(oneHandedMode = "off")) }) {
            Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = "Leave one-handed mode")
        }
    }
}

/** While resizing the floating window: handles that drag its width and key height, reset and confirm. */
@Composable
fun ImeWindowResizeHandlesFloating() {
    val state = LocalImeWindowState.current
    if (!state.isResizing) return
    val access = LocalImeWindowConfig.current
    val config = access.config
    val density = LocalDensity.current
    // Pixel deltas become whole dp through toInt, dropping each event's fraction: 5 px at density
    // 2 is 2.5 dp and adds 2; the width is then clamped to 200..600.
    val widthDrag = rememberDraggableState { delta ->
        val dp = with(density) { delta.toDp().value.toInt() }
        access.update(config.copy(floatingWidthDp = (config.floatingWidthDp + dp).coerceIn(200, 600)))
    }
    val heightDrag = rememberDraggableState { delta ->
        val dp = with(density) { delta.toDp().value.toInt() }
        // Vertical drags work alike, downward being positive, with rows clamped to 32..80 dp.
        access.update(config.copy(rowHeightDp = (config.rowHeightDp + dp).coerceIn(32, 80)))
    }
    Row(
        Modifier.fillMaxWidth().background(rememberSnyggThemeQuery(FlorisImeUi.WindowResizeAction.elementName).background()).padding(4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Default.SwapHoriz, "Resize width",
            Modifier.size(40.dp).draggable(widthDrag, Orientation.Horizontal),
        )
        Icon(
            Icons.Default.SwapVert, "Resize height",
            Modifier.size(40.dp).draggable(heightDrag, Orientation.Vertical),
        )
        // Restores only the two size fields to the constructor defaults, 48 and 300, keeping
        // floating and the one-handed mode as they are.
        TextButton(onClick = { access.update(config.copy(rowHeightDp = ImeWindowConfig().rowHeightDp, floatingWidthDp = ImeWindowConfig().floatingWidthDp)) }) {
            ComposableSingletons_ImeWindowEditorHandlesKt.resetActionIcon()
            SnyggText(FlorisImeUi.WindowResizeAction.elementName, text = "Reset size")
        }
        TextButton(onClick = { state.isResizing = false }) {
            ComposableSingletons_ImeWindowEditorHandlesKt.confirmActionIcon()
            SnyggText(FlorisImeUi.WindowResizeAction.elementName, text = "Done")
        }
    }
}

/** The system row: hide the keyboard, switch the language, reset the window. */
@Composable
fun ImeSystemUiRow() {
    val context = LocalContext.current
    val state = LocalImeWindowState.current
    val access = LocalImeWindowConfig.current
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The safe cast makes the click do nothing when the context is not an input method
        // service; otherwise the keyboard asks to hide itself with no flags.
        IconButton(
            onClick = { (context as? InputMethodService)?.requestHideSelf(0) },
            modifier = Modifier.semantics { contentDescription = "Hide keyboard" },
            content = ComposableSingletons_ImeSystemUiKt.keyboardArrowDownIcon,
        )
        IconButton(
            onClick = { state.showSubtypePanel = !state.showSubtypePanel },
            modifier = Modifier.semantics { contentDescription = "Switch language" },
            content = ComposableSingletons_ImeSystemUiKt.languageIcon,
        )
        // Unlike Reset size, this replaces the whole config with defaults: docked, one-handed mode
        // off, 48 dp rows and a 300 dp floating width.
        TextButton(onClick = { access.update(ImeWindowConfig()) }, content = ComposableSingletons_ImeSystemUiKt.resetButtonContent)
    }
}
