/*
 * Defines the What's New page as two stored composable lambdas. One lays out a release header and
 * four headed feature lists in a padded column. The other sets the screen title and passes the
 * first lambda to the scope's content. Both lambdas are properties of a singleton object, so each
 * is created once and the same instance is reused wherever they are referenced.
 */
package dev.garroren.florisboard.app.settings.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import dev.garroren.florisboard.app.FlorisPreferenceModel
import dev.garroren.florisboard.lib.compose.FlorisScreenScope
import dev.garroren.jetpref.datastore.ui.PreferenceUiScope

/**
 * Suppresses the class-naming inspection, which would otherwise flag this object's name.
 */
@Suppress("ClassName")
internal object ComposableSingletonsWhatsNewScreenKt {
    // Content of the "What's New" screen: release header followed by the feature sections.
    val whatsNewContent: @Composable PreferenceUiScope<FlorisPreferenceModel>.() -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The version line uses the theme's primary color at 20sp bold, and the line below
            // uses the muted onSurfaceVariant color at 13sp, so the version reads as the heading.
            Text("Version 1.0.0", color = MaterialTheme.colorScheme.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text("March 2026", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            // Equal 16dp gaps on both sides of the divider set the header apart from the first
            // section.
            Spacer(Modifier.height(16.dp))
            HorizontalDivider()
            Spacer(Modifier.height(16.dp))

            // Each ReleaseSection call gets a heading and its bullet strings, and the enclosing
            // Column stacks the sections in call order.
            ReleaseSection("AI-Powered Typing", listOf(
                "Smart word predictions powered by on-device AI",
                "Context-aware autocorrect that learns your style",
                "Intelligent next-word suggestions",
            ))

            ReleaseSection("Fresh Design", listOf(
                "New AI Keys branding and app icon",
                "Northwind-branded space bar",
                "Clean Material You interface with dynamic theming",
            ))

            ReleaseSection("Keyboard Features", listOf(
                "Glide typing for faster input",
                "Clipboard manager with pinned items",
                "Customizable themes and layouts",
                "Multi-language support",
            ))

            ReleaseSection("Privacy & Security", listOf(
                "All AI processing happens on-device",
                "No keystrokes sent to external servers",
                "No data collection or tracking",
            ))
        }
    }

    /**
     * The title is set on the scope, then content receives the stored whatsNewContent lambda
     * rather than an inline block, so the lambda is reused.
     */
    val whatsNewScreen: @Composable FlorisScreenScope.() -> Unit = {
        title = "What's New"
        content(whatsNewContent)
    }
}
