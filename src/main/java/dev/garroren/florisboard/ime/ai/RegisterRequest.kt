/*
 * Carries a new account's name, email and password as a serializable payload.
 */
package dev.garroren.florisboard.ime.ai

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val name: String,
    val email: String,
    val password: String
)
