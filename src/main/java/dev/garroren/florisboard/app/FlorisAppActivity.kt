/*
 * Hosts the settings screens in a Compose NavHost and provides its controller through
 * LocalNavController, so any screen can navigate by a Routes string. On creation it asks for the
 * notification permission while the stored state is NOT_SET and writes the answer back in a
 * coroutine. On every resume it checks whether the keyboard is both enabled and the default input
 * method and, if so and not yet recorded, records the setup as done.
 */
package dev.garroren.florisboard.app

import android.Manifest
import android.content.ComponentName
import android.os.Bundle
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import dev.garroren.florisboard.FlorisImeService
import dev.garroren.florisboard.app.settings.HomeScreen
import dev.garroren.florisboard.app.settings.about.AboutScreen
import dev.garroren.florisboard.app.settings.about.ComposableSingletons
import dev.garroren.florisboard.app.settings.about.ComposableSingletonsWhatsNewScreenKt
import dev.garroren.florisboard.app.settings.about.ProjectLicenseScreen
import dev.garroren.florisboard.app.settings.about.ThirdPartyLicensesScreen
import dev.garroren.florisboard.app.settings.about.VersionInfoScreen
import dev.garroren.florisboard.app.settings.ai.AiAccountScreen
import dev.garroren.florisboard.app.setup.NotificationPermissionState
import dev.garroren.florisboard.app.setup.setImeSetUp
import dev.garroren.florisboard.app.setup.setNotificationPermission
import dev.garroren.florisboard.lib.compose.FlorisScreen
import dev.garroren.florisboard.preferenceStore
import kotlinx.coroutines.launch

/** The settings app: Home, the AI account screen and About with its screens. */
class FlorisAppActivity : ComponentActivity() {
    private val prefs by preferenceStore()

    /**
     * The launcher is registered in a property initializer, before the activity reaches STARTED as
     * the result API requires; the answer is stored in lifecycleScope, so the write is cancelled
     * if the activity is destroyed first.
     */
    private val notificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        lifecycleScope.launch { setNotificationPermission(granted, prefs) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model by prefs
        if (model.internal.notificationPermissionState.get() == NotificationPermissionState.NOT_SET) {
            // The request is made only while the stored state is NOT_SET; any other state skips
            // it.
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        setContent {
            MaterialTheme {
                val navController = rememberNavController()
                CompositionLocalProvider(LocalNavController provides navController) {
                    // Every destination is keyed by a Routes constant, and navigate calls must use
                    // the same strings; Home opens first.
                    NavHost(navController, startDestination = Routes.Settings.Home) {
                        composable(Routes.Settings.Home) { HomeScreen() }
                        composable(Routes.Settings.AiAccount) { AiAccountScreen() }
                        composable(Routes.Settings.About) { AboutScreen() }
                        composable(Routes.Settings.VersionInfo) { VersionInfoScreen() }
                        composable(Routes.Settings.WhatsNew) { FlorisScreen(ComposableSingletonsWhatsNewScreenKt.whatsNewScreen) }
                        composable(Routes.Settings.PrivacyPolicy) { FlorisScreen(ComposableSingletons.PrivacyPolicyScreenKt.privacyPolicyScreen) }
                        composable(Routes.Settings.ProjectLicense) { ProjectLicenseScreen() }
                        composable(Routes.Settings.ThirdPartyLicenses) { ThirdPartyLicensesScreen() }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val model by prefs
        // This runs on every return to the activity, so enabling and selecting the keyboard in
        // system settings and coming back is picked up; once isImeSetUp is true the check is
        // skipped.
        if (!model.internal.isImeSetUp.get() && isImeEnabledAndSelected()) {
            lifecycleScope.launch { setImeSetUp(prefs) }
        }
    }

    private fun isImeEnabledAndSelected(): Boolean {
        // flattenToShortString gives the same form as InputMethodInfo ids, such as
        // package/.ClassName, which lets the plain string comparisons below match.
        val id = ComponentName(this, FlorisImeService::class.java).flattenToShortString()
        val imm = getSystemService(InputMethodManager::class.java) ?: return false
        val enabled = imm.enabledInputMethodList.any { it.id == id }
        // Both must hold: the keyboard is in the enabled list, and the secure DEFAULT_INPUT_METHOD
        // setting names it as the current one.
        return enabled && Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD) == id
    }
}
