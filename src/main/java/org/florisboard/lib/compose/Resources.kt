package org.florisboard.lib.compose

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource

/** The string resource [id] with each `{name}` placeholder replaced by its value. */
@Composable
fun stringRes(@StringRes id: Int, vararg args: Pair<String, Any?>): String =
    args.fold(stringResource(id)) { text, (name, value) -> text.replace("{$name}", value.toString()) }

@Composable
fun drawableRes(@DrawableRes id: Int): ImageVector = ImageVector.vectorResource(id)

/** Draws the bitmap or vector drawable [id]. */
@Composable
fun FlorisCanvasIcon(@DrawableRes id: Int, modifier: Modifier = Modifier, contentDescription: String? = null) {
    Image(painterResource(id), contentDescription, modifier)
}
