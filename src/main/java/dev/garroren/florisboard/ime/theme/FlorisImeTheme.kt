package dev.garroren.florisboard.ime.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import org.florisboard.lib.snygg.ui.rememberSnyggThemeQuery

/** The keyboard's elements, by the names the built-in style is looked up with. */
enum class FlorisImeUi(val elementName: String) {
    Window("window"),
    Smartbar("smartbar"),
    SmartbarActionKey("smartbar-action-key"),
    Key("key"),
    WindowResizeAction("window-resize-action"),
}

/** Untinted icons and texts in the keyboard take the window's foreground colour. */
@Composable
fun FlorisImeTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = darkColorScheme()) {
        CompositionLocalProvider(LocalContentColor provides rememberSnyggThemeQuery(FlorisImeUi.Window.elementName).foreground(), content = content)
    }
}
