package dev.garroren.florisboard.ime.ai

import kotlinx.serialization.Serializable

/** One message of a chat completion request: its role (system, user, assistant) and text. */
@Serializable
data class ChatMessage(
    val role: String,
    val content: String,
)
