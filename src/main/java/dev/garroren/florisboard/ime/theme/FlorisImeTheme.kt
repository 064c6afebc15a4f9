package dev.garroren.florisboard.ime.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/** The keyboard's elements, by the names the built-in style is looked up with. */
enum class FlorisImeUi(val elementName: String) {
    Window("window"),
    Smartbar("smartbar"),
    SmartbarActionKey("smartbar-action-key"),
    Key("key"),
    WindowResizeAction("window-resize-action"),
}

@Composable
fun FlorisImeTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = darkColorScheme(), content = content)
}
