/*
 * Renders the release history. WhatsNewScreen asks ReleaseNotesProvider for the notes and emits
 * one ReleaseSection per note, in the order the list is returned, inside a column that scrolls
 * vertically. ReleaseSection draws a heading, one bullet line per change, and then trailing space
 * before the next section.
 */
package dev.garroren.florisboard.app.settings.about

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import dev.garroren.florisboard.R
import dev.garroren.florisboard.lib.compose.FlorisScreen
import org.florisboard.lib.compose.stringRes

/**
 * "What's new" screen — shows the changes of each release.
 */
@Composable
fun WhatsNewScreen() = FlorisScreen {
    title = stringRes(R.string.about__whats_new__title)

    content {
        // Padding comes after verticalScroll in the modifier chain. So the 16dp sits inside the
        // scrolled content and scrolls away with it, instead of staying fixed at the edges.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(vertical = 16.dp),
        ) {
            for (note in ReleaseNotesProvider.getReleaseNotes()) {
                // The heading puts a bullet between version and date, with two spaces on each
                // side, giving "v  •  d".
                ReleaseSection(
                    title = "${note.version}  •  ${note.date}",
                    items = note.changes,
                )
            }
        }
    }
}

@Composable
internal fun ReleaseSection(title: String, items: List<String>) {
    Text(
        text = title,
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
    )
    Spacer(Modifier.height(8.dp))
    // An empty changes list emits no bullets. That leaves the heading followed by 8dp and then
    // 12dp of space, a 20dp gap in total.
    for (item in items) {
        Text(
            text = "•  $item",
            modifier = Modifier.padding(start = 8.dp, bottom = 6.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
        )
    }
    // The caller adds no spacing between sections, so this trailing gap is what separates one
    // section from the next.
    Spacer(Modifier.height(12.dp))
}
