/*
 * Builds the version-info settings page. The content block reads build-time constants from
 * BuildConfig and architecture details from SupportedArchitecture, which needs the current
 * context, and passes each label and value pair to VersionRow. VersionRow draws one pair as a
 * full-width row, so the rows appear in the fixed order of the calls below.
 */
package dev.garroren.florisboard.app.settings.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import dev.garroren.florisboard.BuildConfig
import dev.garroren.florisboard.R
import dev.garroren.florisboard.lib.compose.FlorisScreen
import org.florisboard.lib.compose.stringRes

/**
 * Displays version and build info.
 */
@Composable
fun VersionInfoScreen() = FlorisScreen {
    title = stringRes(R.string.about__version_info__title)

    content {
        val context = LocalContext.current
        val versionName = BuildConfig.VERSION_NAME
        val versionCode = BuildConfig.VERSION_CODE
        val packageName = BuildConfig.APPLICATION_ID
        val buildType = BuildConfig.BUILD_TYPE
        val commitHash = BuildConfig.COMMIT_HASH
        // Both lookups run inside content because they need LocalContext. Nothing here is
        // remembered, so they run again whenever this block recomposes.
        val supported = SupportedArchitecture.getSupportedInfo(context)
        val installed = SupportedArchitecture.getInstalledInfo(context)

        // FlorisScreen's column scrolls, and keeps every row reachable when the screen is shorter
        // than the list; a scroll of its own here would be measured with no height bound.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
        ) {
            VersionRow(stringRes(R.string.about__version_name), versionName)
            VersionRow(stringRes(R.string.about__version_code), versionCode.toString())
            VersionRow(stringRes(R.string.about__package_name), packageName)
            VersionRow(stringRes(R.string.about__build_type), buildType)
            VersionRow(stringRes(R.string.about__commit_hash), commitHash)
            // An empty list joins to an empty string, so ifEmpty swaps in a dash. Two entries join
            // as "a, b". A null installed value gets the same dash on the next row.
            VersionRow(stringRes(R.string.about__supported_abis), supported.joinToString(", ").ifEmpty { "—" })
            VersionRow(stringRes(R.string.about__installed_abi), installed ?: "—")
        }
    }
}

/**
 * Draws one row with the label at the start and the value at the end. SpaceBetween pushes the two
 * texts to opposite edges. Top alignment keeps their first lines level if a long value, such as
 * the joined list, wraps onto more lines.
 */
@Composable
internal fun VersionRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
        )
        // The value uses onSurface and a medium weight, while the label uses onSurfaceVariant.
        // This contrast makes the value stand out at the same 14sp size.
        Text(
            text = value,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
