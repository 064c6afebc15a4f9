/*
 * Builds a fixed, text-only privacy policy page for the settings "about" area with Compose. Two
 * lambda properties work together. The first fills a padded, full-width column with a heading, a
 * muted subtitle, a divider, a run of titled sections and a faded footer. The second runs against
 * the screen scope: it sets the screen title and passes the first lambda to content. Because the
 * content lambda has a PreferenceUiScope receiver, it is handed to content instead of being called
 * directly. Nothing here reads or writes preference values, so the page shows the same text on
 * every render.
 */
package dev.garroren.florisboard.app.settings.about

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import dev.garroren.florisboard.app.FlorisPreferenceModel
import dev.garroren.florisboard.lib.compose.FlorisScreenScope
import dev.garroren.jetpref.datastore.ui.PreferenceUiScope

/**
 * The holder object has no state of its own. The nested object groups the screen's lambdas, so
 * each lambda is created once, when that object is first accessed, and is reused on every later
 * recomposition.
 */
object ComposableSingletons {

    /**
     * privacyPolicyScreen refers to privacyPolicyContent only inside its lambda body. The
     * reference is therefore resolved when the screen runs, not while this object's properties are
     * being initialized.
     */
    object PrivacyPolicyScreenKt {

        // ===== Privacy policy content =====

        @Suppress("ktlint:standard:property-naming")
        internal val privacyPolicyContent:
            @Composable PreferenceUiScope<FlorisPreferenceModel>.() -> Unit = {
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 16.dp),
                ) {
                // The heading is 20sp bold in onSurface, while the subtitle is 13sp and the footer
                // 12sp in the muted variant color. The text levels therefore stand apart by both
                // size and color.
                Text(
                        text = "Privacy Policy",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                )
                    // This 4dp gap keeps the subtitle close to the heading. The 16dp gaps around
                    // the divider below set the header apart from the body.
                    Spacer(modifier = Modifier.height(4.dp))
                    // onSurfaceVariant is read from MaterialTheme, so the subtitle follows the
                    // active light or dark color scheme instead of using a fixed color.
                    Text(
                        text = "Last updated: March 2026",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp,
                    )
                    // Equal 16dp spacers on each side place the divider midway between the header
                    // and the first section.
                    Spacer(modifier = Modifier.height(16.dp))
                    HorizontalDivider()
                    Spacer(modifier = Modifier.height(16.dp))

                    // Each section gets a title and a body. The body is built by joining string
                    // literals with + into a single string. It contains no line breaks of its own,
                    // so wrapping is left to layout.
                    PolicySection(
                        title = "Introduction",
                        body = "AI Keys by Examplesoft (\"we\", \"our\", or \"us\") is committed to protecting " +
                            "your privacy. This Privacy Policy explains how our keyboard application " +
                            "handles your information when you use the AI Keys app.",
                    )

                    // Sections appear top to bottom in the order they are called inside the
                    // Column, so reordering these calls reorders the page.
                    PolicySection(
                        title = "Data Collection",
                        body = "AI Keys does not collect, store, or transmit any personal data. We do not " +
                            "collect keystrokes, typed text, passwords, or any other input you enter using " +
                            "the keyboard. All AI-powered features, including word predictions and " +
                            "autocorrect, run entirely on your device.",
                    )

                    PolicySection(
                        title = "On-Device Processing",
                        body = "All text processing, predictions, and AI features operate locally on your " +
                            "device. No data is sent to external servers for processing. Your typing data " +
                            "never leaves your device.",
                    )

                    PolicySection(
                        title = "Personal Dictionary",
                        body = "If you use the personal dictionary feature, all learned words and phrases " +
                            "are stored locally on your device. This data is not synchronized or " +
                            "transmitted to any external service.",
                    )

                    PolicySection(
                        title = "Clipboard Access",
                        body = "The clipboard manager feature stores clipboard history locally on your " +
                            "device. This data is not shared with us or any third party. You can clear " +
                            "your clipboard history at any time from the app settings.",
                    )

                    PolicySection(
                        title = "Third-Party Services",
                        body = "AI Keys does not integrate with or send data to any third-party analytics, " +
                            "advertising, or tracking services. We do not use crash reporting tools that " +
                            "transmit data externally.",
                    )

                    PolicySection(
                        title = "Permissions",
                        body = "AI Keys requests only the permissions necessary for keyboard functionality. " +
                            "The input method permission is required for the keyboard to function. Optional " +
                            "permissions like microphone (for voice input) are only used when explicitly " +
                            "activated by you.",
                    )

                    PolicySection(
                        title = "Children's Privacy",
                        body = "AI Keys does not knowingly collect any personal information from children. " +
                            "Since the app does not collect data from any user, it is safe for users of " +
                            "all ages.",
                    )

                    PolicySection(
                        title = "Changes to This Policy",
                        body = "We may update this Privacy Policy from time to time. Any changes will be " +
                            "reflected in the app with an updated revision date. Continued use of the app " +
                            "after changes constitutes acceptance of the updated policy.",
                    )

                    PolicySection(
                        title = "Contact Us",
                        body = "If you have any questions about this Privacy Policy, please contact us at " +
                            "support@examplesoft.example.",
                    )

                    // The gap before the footer is 8dp, half of the 16dp gaps around the divider,
                    // so the footer sits closer to the last section.
                    Spacer(modifier = Modifier.height(8.dp))
                    // copy(alpha = 0.7f) keeps the variant color but makes it 70% opaque. The
                    // footer therefore looks fainter than the subtitle, which uses the same color
                    // at full opacity.
                    Text(
                        text = "© 2026 Examplesoft. All rights reserved.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                        fontSize = 12.sp,
                    )
                }
        }

        // ===== Main screen composable =====

        @Suppress("ktlint:standard:property-naming")
        internal val privacyPolicyScreen:
            @Composable FlorisScreenScope.() -> Unit = {
                title = "Privacy Policy"

                content(privacyPolicyContent)
            }
    }
}
