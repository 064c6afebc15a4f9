/*
 * Holds the route strings the settings NavHost is keyed by, and the composition local that carries
 * its NavController.
 */
package dev.garroren.florisboard.app

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavController

/**
 * Reading this where no controller has been provided throws an IllegalStateException with this
 * message.
 */
val LocalNavController = staticCompositionLocalOf<NavController> { error("No NavController provided") }

object Routes {
    object Settings {
        const val Home = "settings/home"
        const val About = "settings/about"
        const val VersionInfo = "settings/about/version-info"
        const val WhatsNew = "settings/about/whats-new"
        const val PrivacyPolicy = "settings/about/privacy-policy"
        const val ProjectLicense = "settings/about/project-license"
        const val ThirdPartyLicenses = "settings/about/third-party-licenses"
        const val AiAccount = "settings/ai-account"
    }
}
