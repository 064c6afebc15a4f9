/*
 * Builds the version-info settings screen from two composable lambdas. versionInfoContent draws a
 * centered header, then detail rows read from BuildConfig and android.os.Build, with dividers
 * around them and a closing credit line. The build type is capitalized with Locale.ROOT, so
 * "release" shows as "Release" on every device locale. versionInfoScreen sets the title and hands
 * versionInfoContent to content as the screen body.
 */
package dev.garroren.florisboard.app.settings.about

import android.os.Build
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.garroren.florisboard.BuildConfig
import dev.garroren.florisboard.R
import dev.garroren.florisboard.app.FlorisPreferenceModel
import dev.garroren.florisboard.lib.compose.FlorisScreenScope
import dev.garroren.jetpref.datastore.ui.PreferenceUiScope
import java.util.Locale
import org.florisboard.lib.compose.FlorisCanvasIcon
import org.florisboard.lib.compose.stringRes

/** Shows version details of the app, Android system, and device. */
internal val versionInfoContent: @Composable PreferenceUiScope<FlorisPreferenceModel>.() -> Unit = {
  Column(modifier = Modifier.fillMaxWidth().padding(top = 32.dp, bottom = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    // requiredSize keeps the icon at 72dp even if the parent's constraints are tighter; the string
    // argument is the icon's description.
    FlorisCanvasIcon(R.mipmap.floris_app_icon, Modifier.requiredSize(72.dp), "AI Keys app icon")
    Spacer(modifier = Modifier.height(12.dp))
    // The app name comes from a string resource and so follows the locale, unlike the hard-coded
    // English row labels below.
    Text(text = stringRes(id = R.string.floris_app_name), fontSize = 22.sp, fontWeight = FontWeight.Bold)
    // The version is prefixed with "v", so a VERSION_NAME of "1.2.3" shows as "v1.2.3" in the
    // theme's primary color.
    Text(text = "v${BuildConfig.VERSION_NAME}", modifier = Modifier.padding(top = 4.dp), color = MaterialTheme.colorScheme.primary, fontSize = 14.sp)
  }
  HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))
  Spacer(modifier = Modifier.height(8.dp))
  VersionRow("Version Name", BuildConfig.VERSION_NAME)
  VersionRow("Version Code", BuildConfig.VERSION_CODE.toString())
  VersionRow("Package", BuildConfig.APPLICATION_ID)
  VersionRow("Build Type", BuildConfig.BUILD_TYPE.replaceFirstChar { it.uppercase(Locale.ROOT) })
  VersionRow("Android Version", "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
  VersionRow("Device", "${Build.MANUFACTURER} ${Build.MODEL}")
  Spacer(modifier = Modifier.height(16.dp))
  HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))
  Spacer(modifier = Modifier.height(16.dp))
  Column(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    // The credit text is a fixed literal, not a resource, and shares the primary color with the
    // version line.
    Text(text = "Powered by Example Studio", fontSize = 13.sp, fontWeight = FontWeight.Medium, color = MaterialTheme.colorScheme.primary)
  }
}

/**
 * The title is a plain literal, so it is not localized.
 */
internal val versionInfoScreen: @Composable FlorisScreenScope.() -> Unit = {
  title = "Version Info"
  content(versionInfoContent)
}
