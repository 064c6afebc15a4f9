package dev.garroren.florisboard.ime.ai

import kotlinx.serialization.Serializable

/** A notice from the backend, shown once on the Home screen with a Yes and a No answer. */
@Serializable
data class AppNotice(
    val id: String,
    val title: String = "",
    val message: String = "",
    /** Chooses the card's colours and icon: info, warning, update or promo. */
    val type: String = "info",
)
