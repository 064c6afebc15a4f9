/*
 * Partitions clipboard items into pinned and unpinned, then splits the unpinned ones by age, using
 * one clock reading taken at construction.
 */
package dev.garroren.florisboard.ime.clipboard

import dev.garroren.florisboard.ime.clipboard.provider.ClipboardItem

data class ClipboardHistory(val all: List<ClipboardItem>) {
    private val now = System.currentTimeMillis()
    val pinned = all.filter { it.isPinned }
    val unpinned = all.filter { !it.isPinned }
    val recent = unpinned.filter { now - it.creationTimestampMs < RECENT_TIMESPAN_MS }
    /**
     * An item exactly five minutes old lands here, not in recent.
     */
    val other = unpinned.filter { now - it.creationTimestampMs >= RECENT_TIMESPAN_MS }

    companion object {
        val EMPTY = ClipboardHistory(emptyList())

        private const val RECENT_TIMESPAN_MS = 5 * 60 * 1000
    }
}
