/*
 * Renders a fixed privacy policy page inside FlorisScreen: a heading, an update line, a divider,
 * then eight headed paragraphs. The page body is a padded, left-aligned Column. Each paragraph
 * comes from PolicySection, which emits its texts and spacers directly into that Column with no
 * container of its own. So the call order of the sections fixes their order on screen, and
 * PolicySection depends on a vertical parent to stack its parts.
 */
@file:JvmName("PrivacyPolicyScreenKt")

package dev.garroren.florisboard.app.settings.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import dev.garroren.florisboard.lib.compose.FlorisScreen

@Composable
fun PrivacyPolicyScreen() {
    // The block sets the scope's title and registers the page body through content. This title is
    // a separate string from the in-page heading Text, so editing one leaves the other unchanged.
    FlorisScreen {
        title = "Privacy Policy"

        content {
            // The padding is 20dp horizontally and 16dp vertically, with Alignment.Start, keeping
            // every paragraph left-aligned. These are the same values as on the What's New page,
            // so the two pages line up.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text("Privacy Policy", color = MaterialTheme.colorScheme.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text("Last updated: March 2026", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                // Gaps of 16dp above and below the divider separate the header from the first
                // section.
                Spacer(Modifier.height(16.dp))
                Divider()
                Spacer(Modifier.height(16.dp))

                // Sections appear in call order. Each one ends with its own 16dp spacer, so after
                // the last section there is 16dp of space plus the Column's 16dp bottom padding.
                PolicySection(
                    "Data Collection",
                    "AI Keys collects ZERO personal data. We have no analytics, no tracking, no telemetry, and no data collection of any kind. We do not collect, store, or transmit any information about you or your usage.",
                )

                PolicySection(
                    "On-Device Processing",
                    "All AI processing (word predictions, autocorrect, next-word suggestions) happens entirely on your device. Your keystrokes, text input, and typing patterns are never sent to any external server, cloud service, or third party.",
                )

                PolicySection(
                    "Network Access",
                    "AI Keys requests network permission solely for the purpose of downloading AI models on first install. After the initial model download, the app does not make any network requests related to your typing data.",
                )

                PolicySection(
                    "Third-Party Services",
                    "AI Keys does not integrate with any third-party analytics, advertising, or data collection services. The open-source projects this app is built upon are used in accordance with their respective licenses.",
                )

                PolicySection(
                    "Open Source",
                    "AI Keys is released under the GNU General Public License v3 (GPL-v3). The complete source code is available for audit at GitHub. We encourage you to review the code that processes your typing data.",
                )

                PolicySection(
                    "Children's Privacy",
                    "AI Keys does not knowingly collect any information from children under the age of 13, or any age. As stated above, we collect no data from any users.",
                )

                PolicySection(
                    "Changes to This Policy",
                    "If we make any changes to this privacy policy, such changes will be reflected on this page. Since we collect no data, changes are unlikely and would primarily concern app updates.",
                )

                PolicySection(
                    "Contact",
                    "If you have any questions about this privacy policy, you can contact us through the GitHub repository at https://code.example/northwind/florisboard",
                )
            }
        }
    }
}

/**
 * Emits four siblings: the title at 16sp semibold, a 6dp gap, the body at 14sp, and a trailing
 * 16dp gap that separates it from the next section. Outside a Column, these parts would follow the
 * layout rules of whatever parent receives them instead of stacking.
 */
@Composable
internal fun PolicySection(title: String, body: String) {
    Text(title, color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(6.dp))
    // A 20sp line height gives the long, wrapping paragraphs looser line spacing than the 14sp
    // text size alone.
    Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, lineHeight = 20.sp)
    Spacer(Modifier.height(16.dp))
}
