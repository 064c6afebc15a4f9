/*
 * Shows the third-party licenses page by handing FlorisScreen a stored screen lambda taken from a
 * singleton object.
 */
@file:JvmName("ThirdPartyLicensesScreenKt")

package dev.garroren.florisboard.app.settings.about

import androidx.compose.runtime.Composable

import dev.garroren.florisboard.lib.compose.FlorisScreen

@Composable
fun ThirdPartyLicensesScreen() {
    FlorisScreen(ComposableSingletonsThirdPartyLicensesScreenKt.thirdPartyLicensesScreen)
}
