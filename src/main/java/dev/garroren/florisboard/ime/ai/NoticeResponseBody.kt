/*
 * Describes the JSON payload sent when answering a notice; SerialName maps snake_case keys like
 * notice_id onto the Kotlin properties.
 */
package dev.garroren.florisboard.ime.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NoticeResponseBody(
    @SerialName("notice_id") val noticeId: String,
    val action: String,
    @SerialName("user_name") val userName: String,
    @SerialName("user_bio") val userBio: String,
    val device: String,
    @SerialName("app_version") val appVersion: String
)
