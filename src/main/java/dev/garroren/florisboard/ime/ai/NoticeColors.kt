package dev.garroren.florisboard.ime.ai

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Gradient colors and icon of a notice */
internal data class NoticeColors(
    val gradient: List<Color>,
    val icon: ImageVector,
)
