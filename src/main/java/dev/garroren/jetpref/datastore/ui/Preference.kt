/*
 * Draws one settings row in Material 3 styling that reacts to clicks across its full width; when
 * null, the icon and summary add nothing to the layout.
 */
package dev.garroren.jetpref.datastore.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** One clickable settings row: icon, title and summary. */
@Composable
fun PreferenceUiScope<*>.Preference(
    icon: ImageVector? = null,
    title: String,
    summary: String? = null,
    onClick: () -> Unit = {},
) {
    // The clickable modifier comes before padding, so the padded area is part of the touch target.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            // With no content description, accessibility services read only the row's texts.
            Icon(icon, contentDescription = null, modifier = Modifier.padding(end = 16.dp))
        }
        Column {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            if (summary != null) {
                // The summary takes the theme's on-surface-variant colour, set apart from the
                // title.
                Text(summary, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
