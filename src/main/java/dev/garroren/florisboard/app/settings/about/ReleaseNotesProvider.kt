/*
 * Supplies the app's release notes from a fixed list in code. Each call builds a new list,
 * currently holding one entry with a version, a date label and its change lines.
 */
package dev.garroren.florisboard.app.settings.about

/**
 * The date is free display text and is never parsed. The changes are kept in the order they are
 * written.
 */
data class ReleaseNote(val version: String, val date: String, val changes: List<String>)

/** The app's release notes, newest first. */
object ReleaseNotesProvider {
    /**
     * Builds a new read-only list on every call. Newest-first order rests only on the order of the
     * literals below.
     */
    fun getReleaseNotes(): List<ReleaseNote> = listOf(
        ReleaseNote(
            version = "1.0.0",
            date = "March 2026",
            changes = listOf(
                "Smart word predictions powered by on-device AI",
                "Context-aware autocorrect that learns your style",
                "Intelligent next-word suggestions",
                "New AI Keys branding and app icon",
                "Northwind-branded space bar",
                "Clean Material You interface with dynamic theming",
                "Glide typing for faster input",
                "Clipboard manager with pinned items",
                "Customizable themes and layouts",
                "Multi-language support",
                "All AI processing happens on-device",
                "No keystrokes sent to external servers",
                "No data collection or tracking",
            ),
        ),
    )
}
