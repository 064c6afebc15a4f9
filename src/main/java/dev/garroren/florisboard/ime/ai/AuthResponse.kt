/*
 * Holds an authentication reply for kotlinx.serialization, nesting an optional AuthUser.
 */
package dev.garroren.florisboard.ime.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val success: Boolean = false,
    val message: String = "",
    @SerialName("api_key") val apiKey: String = "",
    val user: AuthUser? = null,
    @SerialName("session_token") val sessionToken: String = "",
    @SerialName("user_id") val userId: Int = 0,
    @SerialName("needs_verification") val needsVerification: Boolean = false,
    val error: String = ""
)
