/*
 * Smoke-tests the two entry points under Robolectric. The settings activity is launched by a
 * Compose rule, and the keyboard service is started through startKeyboard, whose window an empty
 * Compose rule can search. Each test only checks that known labels exist in the first screen.
 */
package dev.garroren.florisboard

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.garroren.florisboard.app.FlorisAppActivity
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<FlorisAppActivity>()

    @Test
    fun settingsAppOpensOnHome() {
        // Confirms Robolectric built the application from the manifest's application class rather
        // than a plain Application.
        assertTrue(ApplicationProvider.getApplicationContext<android.content.Context>() is FlorisApplication)
        compose.onNodeWithText("AI account").assertExists()
        compose.onNodeWithText("About").assertExists()
    }
}

@RunWith(AndroidJUnit4::class)
class KeyboardStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun closeKeyboards() = stopKeyboards()

    @Test
    fun keyboardServiceComposesItsWindow() {
        startKeyboard()
        compose.onNodeWithText("q").assertExists()
        compose.onNodeWithContentDescription("AI tools").assertExists()
        compose.onNodeWithText("Reset").assertExists()
    }
}
