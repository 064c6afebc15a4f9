/*
 * Builds the settings home screen: a notice card on top, then entries that navigate to the AI
 * account and About routes. The card fetches the backend's active notice through NoticeService
 * when it enters composition and picks its gradient and icon by the notice's type. Answering hides
 * the card at once, marks the notice as seen, and posts the answer in a coroutine together with
 * the user name and app version.
 */
package dev.garroren.florisboard.app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import dev.garroren.florisboard.BuildConfig
import dev.garroren.florisboard.R
import dev.garroren.florisboard.aiManager
import dev.garroren.florisboard.app.LocalNavController
import dev.garroren.florisboard.app.Routes
import dev.garroren.florisboard.ime.ai.AppNotice
import dev.garroren.florisboard.ime.ai.NoticeColors
import dev.garroren.florisboard.ime.ai.NoticeService
import dev.garroren.florisboard.lib.compose.FlorisScreen
import dev.garroren.jetpref.datastore.ui.Preference
import kotlinx.coroutines.launch
import org.florisboard.lib.compose.stringRes

/** The colours and icon of a notice card, by the notice's type. */
internal fun noticeColors(type: String): NoticeColors = when (type) {
    "warning" -> NoticeColors(listOf(Color(0xFFE65100), Color(0xFFFFA000)), Icons.Default.Warning)
    "update" -> NoticeColors(listOf(Color(0xFF1B5E20), Color(0xFF43A047)), Icons.Default.SystemUpdate)
    "promo" -> NoticeColors(listOf(Color(0xFF4A148C), Color(0xFF8E24AA)), Icons.Default.Campaign)
    else -> NoticeColors(listOf(Color(0xFF0D47A1), Color(0xFF1E88E5)), Icons.Default.Info)
}

/** The settings app's first screen: the active notice, the AI account and About. */
@Composable
fun HomeScreen() = FlorisScreen {
    title = stringRes(R.string.floris_app_name)
    content {
        // The controller comes from the LocalNavController that FlorisAppActivity provides;
        // outside it this read throws.
        val navController = LocalNavController.current
        NoticeCard()
        Preference(
            icon = Icons.Default.AutoAwesome,
            title = "AI account",
            summary = "Sign in, choose a model, ghost text",
            onClick = { navController.navigate(Routes.Settings.AiAccount) },
        )
        Preference(
            icon = Icons.Outlined.Info,
            title = stringRes(R.string.about__title),
            summary = "Version, licenses and privacy",
            onClick = { navController.navigate(Routes.Settings.About) },
        )
    }
}

/** Shows the backend's active notice once; Yes or No sends the answer and marks it seen. */
@Composable
private fun NoticeCard() {
    val context = LocalContext.current
    val aiManager by context.aiManager()
    // remember keeps one NoticeService across recompositions instead of building one on every
    // pass.
    val service = remember { NoticeService(context) }
    val scope = rememberCoroutineScope()
    var notice by remember { mutableStateOf<AppNotice?>(null) }
    // With Unit as the key the fetch runs once each time the card enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { notice = service.fetchActiveNotice() }
    // Before the fetch returns, when no notice is active, and after an answer, notice is null and
    // the card draws nothing.
    val shown = notice ?: return
    // For example, type "update" picks the SystemUpdate icon; any type not listed falls back to
    // the Info icon and the default gradient.
    val colors = noticeColors(shown.type)
    fun answer(action: String) {
        // Setting notice to null first hides the card on the next recomposition, before the
        // background send finishes.
        notice = null
        service.markAsSeen(shown.id)
        // The answer goes with the stored user name and the build's version name; the scope is
        // remembered above the early return, so it lives on after the card hides.
        scope.launch { service.recordResponse(shown.id, action, aiManager.credentialStore.userName, "", BuildConfig.VERSION_NAME) }
    }
    // Modifier order matters: the first padding is an outer margin, clip and background then draw
    // the rounded gradient, and the last padding spaces the content inside it.
    Column(
        Modifier.fillMaxWidth().padding(16.dp).clip(RoundedCornerShape(16.dp))
            .background(Brush.horizontalGradient(colors.gradient)).padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description because the title beside it carries the meaning.
            Icon(colors.icon, contentDescription = null, tint = Color.White, modifier = Modifier.padding(end = 12.dp))
            Text(shown.title, color = Color.White, fontWeight = FontWeight.Bold)
        }
        Text(shown.message, color = Color.White, modifier = Modifier.padding(top = 8.dp))
        // Arrangement.End puts both buttons at the right, with No before Yes.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = { answer("no") }) { Text("No", color = Color.White) }
            TextButton(onClick = { answer("yes") }) { Text("Yes", color = Color.White) }
        }
    }
}
