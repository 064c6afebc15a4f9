/*
 * Runs one end-to-end test whose steps lean on state left by earlier ones: the notice is answered
 * before the keyboard starts, the account logs in before ghost text and AI tools are awaited, and
 * the window is floated before its resize controls are used. Nodes are found by visible text or
 * content description, and waitForText gates steps whose result arrives asynchronously. main runs
 * the test class through JUnitCore after making sure a backend answers on the configured port, and
 * screenTexts captures one window's texts for the printed log.
 */
package dev.garroren.florisboard

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.garroren.florisboard.app.FlorisAppActivity
import java.net.Socket
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import kotlin.system.exitProcess

/**
 * The app started under Robolectric as its host, against the backend stand-in of stubs/ (started
 * here unless one already listens): prints the settings app's first screen and answers its notice,
 * starts the keyboard on a host app's text field and types through its keys, takes a suggestion,
 * signs up and logs in on the AI account screen, takes the ghost text and runs an AI tool, pastes
 * a clip the host app copied, types an emoji, floats the window and opens the language panel.
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(AndroidJUnit4::class)
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Clicks the first node whose text matches exactly, in tree order, so where a key and a
     * suggestion share a text the earlier one wins; it throws when none matches.
     */
    private fun tap(text: String) = compose.onAllNodesWithText(text)[0].performClick()

    /**
     * Polls the semantics tree for a node containing the text and throws a timeout after 30
     * seconds, so later steps can rely on that text being shown.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun start() {
        // use closes the activity at the end of the block, before the keyboard is started on the
        // host app.
        ActivityScenario.launch(FlorisAppActivity::class.java).use {
            waitForText("Yes")
            println("== Settings app, first screen (the notice comes from the backend)\n" + compose.screenTexts("AI account").joinToString("\n"))
            tap("Yes")
            waitForText("Version, licenses and privacy")
            println("== Answered the notice with Yes")
        }
        val keyboard = startKeyboard()
        // Each letter is tapped as the key whose text is that single character.
        for (key in "hel") tap(key.toString())
        waitForText("hello")
        println("== Keyboard, after typing \"hel\" into the host app\n" + compose.screenTexts("Space").joinToString(" | "))
        tap("hello")
        println("== Tapped the suggestion \"hello\"; the host app's text field holds \"${keyboard.text}\"")

        ActivityScenario.launch(FlorisAppActivity::class.java).use {
            tap("AI account")
            compose.onNodeWithText("Email").performTextInput("demo@example.com")
            compose.onNodeWithText("Password").performTextInput("demo-pass")
            compose.onNodeWithText("Name (to register)").performTextInput("Demo")
            tap("Register")
            waitForText("you can log in now")
            tap("Log in")
            waitForText("stub-sentence")
            println("== AI account screen after registering and logging in\n" + compose.screenTexts("Ghost text").joinToString("\n"))
        }

        for (key in "world") tap(key.toString())
        waitForText("and world again")
        println("== Ghost text shown after typing \"world\": " + compose.screenTexts("Space").filter { it.contains("again") })
        tap("and world again")
        println("== Tapped the ghost text; the field holds \"${keyboard.text}\"")
        compose.onNodeWithContentDescription("AI tools").performClick()
        tap("Fix Grammar")
        waitForText("Insert")
        println("== AI toolbar after Fix Grammar\n" + compose.screenTexts("Space").takeWhile { it != "Close" }.joinToString(" | "))
        tap("Replace")
        println("== Replaced the text with the result; the host app's text field holds \"${keyboard.text}\"")
        compose.onNodeWithContentDescription("Close").performClick()

        // Selects the first five characters and copies them through the field's context menu
        // action, then moves the cursor to the end so the paste lands after the existing text.
        keyboard.host.editText.setSelection(0, 5)
        keyboard.host.editText.onTextContextMenuItem(android.R.id.copy)
        keyboard.host.editText.setSelection(keyboard.text.length)
        compose.onNodeWithContentDescription("Clipboard").performClick()
        waitForText("Recent")
        println("== Copied \"Hello\" in the host app; the clipboard layout shows\n" + compose.screenTexts("Back to letters").joinToString(" | "))
        tap("Hello")
        compose.onNodeWithContentDescription("Back to letters").performClick()
        compose.onNodeWithContentDescription("Emojis").performClick()
        tap("🚀")
        compose.onNodeWithContentDescription("Back to letters").performClick()
        println("== Pasted the clip, then tapped an emoji; the field holds \"${keyboard.text}\"")

        compose.onNodeWithContentDescription("Floating keyboard").performClick()
        compose.onNodeWithContentDescription("Resize keyboard").performClick()
        println("== Floating window while resizing\n" + compose.screenTexts("Space").joinToString(" | "))
        compose.onNodeWithText("Done").performClick()
        tap("Reset")
        compose.onNodeWithContentDescription("Switch language").performClick()
        println("== Docked again after Reset; the language panel\n" + compose.screenTexts("Select language").joinToString(" | "))
        tap("English (UK)")
        stopKeyboards()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val url = System.getProperty("aikeys.backend.url", "http://127.0.0.1:8787/")
            val port = Regex(":(\\d+)/?$").find(url)?.groupValues?.get(1)?.toInt() ?: 8787
            // A successful connect means something already listens, so nothing is started and the
            // result is null; otherwise the Java source in stubs/ is run with the port and shares
            // this process's console.
            val standIn = if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) null else {
                ProcessBuilder("java", "stubs/BackendStandIn.java", port.toString()).inheritIO().start().also {
                    // Sleeps 200 ms after each failed connect, waiting at most about 20 seconds;
                    // the run proceeds even if nothing ever answers.
                    repeat(100) { _ -> if (runCatching { Socket("127.0.0.1", port).close() }.isFailure) Thread.sleep(200) }
                }
            }
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            // Only a process started here is stopped; the exit status is 0 on success and 1 on any
            // failure.
            standIn?.destroy()
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

/** Every text and icon description that the window showing [marker] holds, in order. */
fun ComposeTestRule.screenTexts(marker: String): List<String> {
    // Pre-order: a node's texts, then its content descriptions, then its children's entries.
    fun walk(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            node.children.flatMap(::walk)
    // Each root, one per window, is flattened without blank entries, and the first list holding
    // the marker as a whole entry is returned; first throws when no window shows it.
    return onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
        .map { root -> walk(root).filter { it.isNotBlank() } }.first { marker in it }
}
