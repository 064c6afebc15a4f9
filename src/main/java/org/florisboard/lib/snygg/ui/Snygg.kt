/*
 * Resolves keyboard element names to fixed colour pairs from one built-in map, and draws text and
 * icons in an element's foreground colour. Names absent from the map fall back to the window
 * entry, as does a null name in SnyggText and SnyggIcon.
 */
package org.florisboard.lib.snygg.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** The colours of one keyboard element, from the plain built-in style. */
class SnyggThemeQuery(private val background: Color, private val foreground: Color) {
    fun background(): Color = background
    fun foreground(): Color = foreground
}

private val builtInStyle = mapOf(
    "window" to SnyggThemeQuery(Color(0xFF212121), Color(0xFFFFFFFF)),
    "smartbar" to SnyggThemeQuery(Color(0xFF2C2C2C), Color(0xFFE0E0E0)),
    "smartbar-action-key" to SnyggThemeQuery(Color(0xFF5C6BC0), Color(0xFFFFFFFF)),
    "key" to SnyggThemeQuery(Color(0xFF424242), Color(0xFFFFFFFF)),
    "window-resize-action" to SnyggThemeQuery(Color(0xFF37474F), Color(0xFFFFD54F)),
)

/**
 * Remembered per name, so the lookup reruns only when the name changes; getValue cannot throw
 * while the map holds "window".
 */
@Composable
fun rememberSnyggThemeQuery(elementName: String): SnyggThemeQuery =
    remember(elementName) { builtInStyle[elementName] ?: builtInStyle.getValue("window") }

@Composable
fun SnyggText(elementName: String? = null, modifier: Modifier = Modifier, text: String) {
    Text(text, modifier, color = rememberSnyggThemeQuery(elementName ?: "window").foreground())
}

@Composable
fun SnyggIcon(elementName: String? = null, modifier: Modifier = Modifier, imageVector: ImageVector) {
    // Tinting replaces the icon's own colours with the element's foreground.
    Icon(imageVector, contentDescription = null, modifier = modifier, tint = rememberSnyggThemeQuery(elementName ?: "window").foreground())
}
