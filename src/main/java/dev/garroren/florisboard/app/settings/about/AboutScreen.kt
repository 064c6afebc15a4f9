package dev.garroren.florisboard.app.settings.about

import androidx.compose.runtime.Composable
import dev.garroren.florisboard.lib.compose.FlorisScreen

// This file must hold no composable lambda: the Compose compiler would make a class named
// ComposableSingletons$AboutScreenKt for it, the name of the object that holds this screen.
@Composable
fun AboutScreen() = FlorisScreen(`ComposableSingletons$AboutScreenKt`.aboutScreen)
