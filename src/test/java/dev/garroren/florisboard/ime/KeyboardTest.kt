package dev.garroren.florisboard.ime

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.garroren.florisboard.FlorisApplication
import dev.garroren.florisboard.ime.window.ImeWindowConfig
import dev.garroren.florisboard.startKeyboard
import dev.garroren.florisboard.stopKeyboards
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class KeyboardTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun closeKeyboards() = stopKeyboards()

    private val model by ApplicationProvider.getApplicationContext<FlorisApplication>().preferenceStore.value

    private fun windowConfig() = ImeWindowConfig.decode(model.keyboard.windowConfig.get())

    private fun tap(text: String) = compose.onAllNodesWithText(text)[0].performClick()

    @Test
    fun keysTypeIntoTheEditor() {
        val keyboard = startKeyboard()
        tap("⇧")
        tap("H")
        tap("i")
        compose.onNodeWithContentDescription("Space").performClick()
        compose.onNodeWithContentDescription("Backspace").performClick()
        assertEquals("Hi", keyboard.text)
    }

    @Test
    fun mediaKeyShowsEmojisThatAreCommitted() {
        val keyboard = startKeyboard()
        compose.onNodeWithContentDescription("Emojis").performClick()
        tap("🚀")
        assertEquals("🚀", keyboard.text)
        compose.onNodeWithContentDescription("Back to letters").performClick()
        compose.onNodeWithText("q").assertExists()
    }

    @Test
    fun floatingWindowResizesAndResets() {
        startKeyboard()
        compose.onNodeWithContentDescription("Floating keyboard").performClick()
        assertEquals(true, windowConfig().floating)
        compose.onNodeWithContentDescription("Resize keyboard").performClick()
        compose.onNodeWithContentDescription("Resize height").performTouchInput { swipeDown() }
        assertNotEquals(ImeWindowConfig().rowHeightDp, windowConfig().rowHeightDp)
        compose.onNodeWithText("Reset size").performClick()
        assertEquals(ImeWindowConfig(floating = true), windowConfig())
        compose.onNodeWithText("Done").performClick()
        compose.onNodeWithText("Reset size").assertDoesNotExist()
        compose.onNodeWithText("Reset").performClick()
        assertEquals(ImeWindowConfig(), windowConfig())
    }

    @Test
    fun oneHandedPanelMovesAndLeavesTheMode() {
        startKeyboard()
        compose.onNodeWithContentDescription("One-handed mode").performClick()
        assertEquals("start", windowConfig().oneHandedMode)
        compose.onNodeWithContentDescription("Move to other side").performClick()
        assertEquals("end", windowConfig().oneHandedMode)
        compose.onNodeWithContentDescription("Leave one-handed mode").performClick()
        assertEquals("off", windowConfig().oneHandedMode)
        compose.onNodeWithContentDescription("Move to other side").assertDoesNotExist()
    }

    @Test
    fun subtypePanelMakesTheTappedSubtypeActive() {
        startKeyboard()
        compose.onNodeWithContentDescription("Switch language").performClick()
        compose.onNodeWithText("Select language").assertExists()
        compose.onNodeWithText("English (UK)").performClick()
        assertEquals("en-GB", model.localization.activeSubtypeId.get())
        compose.onNodeWithText("Select language").assertDoesNotExist()
    }

    @Test
    fun uiModeFromInt() {
        assertEquals(ImeUiMode.CLIPBOARD, ImeUiMode.fromInt(2))
        assertEquals(ImeUiMode.TEXT, ImeUiMode.fromInt(5))
    }
}
