/*
 * Serializable data holder pairing an email string with a password string.
 */
package dev.garroren.florisboard.ime.ai

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
)
