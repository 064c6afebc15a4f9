/*
 * Carries a notice reply; absent fields decode as unsuccessful with no notice.
 */
package dev.garroren.florisboard.ime.ai

import kotlinx.serialization.Serializable

@Serializable
internal data class NoticeApiResponse(
    val success: Boolean = false,
    val notice: AppNotice? = null,
)
