/*
 * Decodes the JSON raw resource of used libraries into Library records and shows each one as a
 * name line followed by an artifact and licence line. The resource must hold an object with a
 * libraries array whose entries have string fields name, artifact and license.
 */
package dev.garroren.florisboard.app.settings.about

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import dev.garroren.florisboard.R
import dev.garroren.florisboard.lib.compose.FlorisScreenScope
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.florisboard.lib.compose.stringRes

/**
 * All three fields are required strings; with the default Json configuration a missing field or an
 * unknown key makes decoding throw a SerializationException.
 */
@Serializable
internal data class Library(val name: String, val artifact: String, val license: String)

@Serializable
internal data class Libraries(val libraries: List<Library>)

internal object ComposableSingletonsThirdPartyLicensesScreenKt {
    /** The libraries the build uses, with their licences, from R.raw.aboutlibraries. */
    val thirdPartyLicensesScreen: @Composable FlorisScreenScope.() -> Unit = {
        title = stringRes(R.string.about__third_party_licenses__title)
        content {
            val context = LocalContext.current
            // remember reads and decodes the resource once per entry into composition; use closes
            // the reader even if reading fails.
            val libraries = remember {
                val json = context.resources.openRawResource(R.raw.aboutlibraries).bufferedReader().use { it.readText() }
                Json.decodeFromString(Libraries.serializer(), json).libraries
            }
            // A plain loop composes every entry at once rather than lazily.
            for (library in libraries) {
                Text(library.name, Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp), style = MaterialTheme.typography.titleSmall)
                Text(
                    "${library.artifact} — ${library.license}",
                    Modifier.padding(horizontal = 16.dp),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
