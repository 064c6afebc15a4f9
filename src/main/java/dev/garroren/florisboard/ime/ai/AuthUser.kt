/*
 * Describes an account as kotlinx.serialization data; absent keys decode to zero or empty.
 */
package dev.garroren.florisboard.ime.ai

import kotlinx.serialization.Serializable

@Serializable
data class AuthUser(
    val id: Int = 0,
    val email: String = "",
    val name: String = ""
)
