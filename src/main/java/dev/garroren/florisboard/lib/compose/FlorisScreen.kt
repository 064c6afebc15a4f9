/*
 * Lays out a settings screen from a lambda that configures a remembered FlorisScreenScope rather
 * than emitting UI itself. That lambda runs first on each composition, so the title and body it
 * sets are in place before the Scaffold reads them; the title goes to the top bar and the body
 * runs inside the scrolling column.
 */
package dev.garroren.florisboard.lib.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import dev.garroren.florisboard.app.FlorisPreferenceModel
import dev.garroren.florisboard.app.LocalNavController
import dev.garroren.jetpref.datastore.ui.PreferenceUiScope

/** What a screen's lambda sets: its title and its content. */
class FlorisScreenScope {
    /**
     * Snapshot state, so a title set after the first pass recomposes the top bar.
     */
    var title by mutableStateOf("")
    /**
     * Starts empty, so a screen that never calls content shows an empty column.
     */
    internal var body: @Composable PreferenceUiScope<FlorisPreferenceModel>.() -> Unit = {}

    fun content(content: @Composable PreferenceUiScope<FlorisPreferenceModel>.() -> Unit) {
        body = content
    }
}

/** A settings screen: a top bar with the title (and a back arrow when there is somewhere to go back to) over a scrolling column. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FlorisScreen(content: @Composable FlorisScreenScope.() -> Unit) {
    // One scope per screen, kept across recompositions.
    val scope = remember { FlorisScreenScope() }
    scope.content()
    val navController = LocalNavController.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(scope.title) },
                navigationIcon = {
                    if (navController.previousBackStackEntry != null) {
                        // Shown only when the back stack holds an entry below this screen; popping
                        // returns to it.
                        IconButton(onClick = { navController.popBackStack() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            // Wraps the column's own scope so the body can use column modifiers while typed to the
            // app's preference model.
            PreferenceUiScope<FlorisPreferenceModel>(this).(scope.body)()
        }
    }
}
