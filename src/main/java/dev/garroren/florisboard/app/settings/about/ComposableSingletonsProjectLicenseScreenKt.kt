/*
 * Supplies the project licence screen as a content value for FlorisScreen, showing the licence
 * text read from the app's assets.
 */
package dev.garroren.florisboard.app.settings.about

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.garroren.florisboard.R
import dev.garroren.florisboard.lib.compose.FlorisScreenScope
import org.florisboard.lib.android.readText
import org.florisboard.lib.compose.stringRes

internal object ComposableSingletonsProjectLicenseScreenKt {
    /** The project's licence text, shipped in the assets. */
    val projectLicenseScreen: @Composable FlorisScreenScope.() -> Unit = {
        title = stringRes(R.string.about__project_license__title)
        content {
            val context = LocalContext.current
            // remember reads the asset once each time the screen enters composition rather than on
            // every recomposition; the file must exist at license/apache-2.0.txt in the assets.
            val text = remember { context.assets.readText("license/apache-2.0.txt") }
            Text(text, Modifier.padding(16.dp), fontSize = 12.sp)
        }
    }
}
