/*
 * Maps a JSON model list through kotlinx.serialization; an absent data field gives an empty list.
 */
package dev.garroren.florisboard.ime.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ModelsResponse(
    val data: List<ModelInfo> = emptyList(),
) {
    /**
     * Only id must be present; owned_by defaults to empty.
     */
    @Serializable
    data class ModelInfo(
        val id: String,
        @SerialName("owned_by") val ownedBy: String = "",
    )
}
