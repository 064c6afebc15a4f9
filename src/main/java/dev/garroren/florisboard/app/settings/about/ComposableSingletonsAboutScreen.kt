/*
 * Builds the About settings page as a composable lambda run on a screen scope. It sets the title,
 * then fills the content slot from top to bottom: a centered header with icon, app name and
 * version, a credits block, a column of preference rows, and a footer. Most rows navigate through
 * the nav controller read from the composition; the website and support rows hand off to other
 * apps through the local Context instead. The build's version name is read once and reused in both
 * the header and the version row.
 */
package dev.garroren.florisboard.app.settings.about

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Policy
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.garroren.florisboard.BuildConfig
import dev.garroren.florisboard.R
import dev.garroren.florisboard.app.LocalNavController
import dev.garroren.florisboard.app.Routes
import dev.garroren.florisboard.lib.compose.FlorisScreenScope
import dev.garroren.florisboard.lib.util.launchUrl
import dev.garroren.jetpref.datastore.ui.Preference
import org.florisboard.lib.compose.FlorisCanvasIcon
import org.florisboard.lib.compose.stringRes

/**
 * Holding the screen as a property of an object means the lambda is created once and shared by
 * every caller.
 */
object `ComposableSingletons$AboutScreenKt` {
  // Screen body of the About settings page.
  internal val aboutScreen: @Composable FlorisScreenScope.() -> Unit = {
    title = stringRes(R.string.about__title)
    val navigator = LocalNavController.current
    val context = LocalContext.current
    val versionName = BuildConfig.VERSION_NAME
    content {
      // Header block; the top padding of 32dp separates it from the screen's title bar, and
      // children are centered horizontally.
      Column(
        modifier = Modifier.fillMaxWidth().padding(top = 32.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        // requiredSize keeps the icon at 80dp even if the parent offers tighter or looser
        // constraints.
        FlorisCanvasIcon(R.mipmap.floris_app_icon, modifier = Modifier.requiredSize(80.dp), contentDescription = "AI Keys app icon")
        Spacer(modifier = Modifier.height(16.dp))
        Text(stringRes(R.string.floris_app_name), fontSize = 26.sp, fontWeight = FontWeight.Bold)
        // The version name gets a "v" prefix, so a build named 1.4.0 shows as v1.4.0.
        Text(
            text = "v$versionName",
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )
        Text(
            text = "AI-powered smart keyboard",
            modifier = Modifier.padding(top = 2.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
        )
      }
      // Credits block, placed right after the header with only bottom padding so the two read as
      // one group.
      Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        Text("Powered by", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        Text("Acme Studio", color = MaterialTheme.colorScheme.primary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
      }
      // Each onClick is wrapped in remember keyed on the navigator, so the same lambda instance
      // survives recomposition and is rebuilt only if a different nav controller is provided.
      Preference(
          icon = Icons.Outlined.Info,
          title = stringRes(R.string.about__version__title),
          summary = "v$versionName — Tap for details",
          onClick = remember(navigator) { { navigator.navigate(Routes.Settings.VersionInfo) } },
      )
      Preference(
          icon = Icons.Default.NewReleases,
          title = "What's New",
          summary = "See the latest updates and improvements",
          onClick = remember(navigator) { { navigator.navigate(Routes.Settings.WhatsNew) } },
      )
      Preference(
          icon = Icons.Outlined.Policy,
          title = stringRes(R.string.about__privacy_policy__title),
          summary = stringRes(R.string.about__privacy_policy__summary),
          onClick = remember(navigator) { { navigator.navigate(Routes.Settings.PrivacyPolicy) } },
      )
      // The target is looked up from a string resource when tapped and opened through the context,
      // not taken from the summary text shown here.
      Preference(
          icon = Icons.Default.Language,
          title = "Website",
          summary = "acmestudio.example",
          onClick = remember(context) { { context.launchUrl(R.string.florisboard__repo_url) } },
      )
      // ACTION_SENDTO with a mailto URI limits the chooser to email handlers, and
      // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that may not be an Activity;
      // the remember key is the context because that is what the lambda captures.
      Preference(
          icon = Icons.Default.Email,
          title = "Support",
          summary = "support@acmestudio.example",
          onClick = remember(context) {
            { context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@acmestudio.example")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
          },
      )
      // The summary template receives the license name through the named argument license_name
      // instead of positional formatting.
      Preference(
          icon = Icons.Outlined.Description,
          title = stringRes(R.string.about__project_license__title),
          summary = stringRes(R.string.about__project_license__summary, "license_name" to "Apache 2.0"),
          onClick = remember(navigator) { { navigator.navigate(Routes.Settings.ProjectLicense) } },
      )
      Preference(
          icon = Icons.Outlined.Description,
          title = stringRes(R.string.about__third_party_licenses__title),
          summary = stringRes(R.string.about__third_party_licenses__summary),
          onClick = remember(navigator) { { navigator.navigate(Routes.Settings.ThirdPartyLicenses) } },
      )
      // Footer block with extra top padding to set it apart from the preference list.
      Column(
        modifier = Modifier.fillMaxWidth().padding(top = 24.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        // Copying the variant color with alpha 0.7 dims the footer text below the other secondary
        // text on the page.
        Text(
            text = "© 2025 Acme Studio. All rights reserved.",
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
      }
    }
  }
}
