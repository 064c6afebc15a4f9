package dev.garroren.florisboard

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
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
 * The app started under Robolectric as its host: opens the settings app and prints its first
 * screen, then starts the keyboard on a host app's text field, types through its keys and prints
 * what it shows. Starts the backend stand-in of stubs/ unless one already listens.
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(AndroidJUnit4::class)
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        ActivityScenario.launch(FlorisAppActivity::class.java).use {
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Yes").fetchSemanticsNodes().isNotEmpty() }
            println("== Settings app, first screen\n" + compose.screenTexts().joinToString("\n"))
        }
        val keyboard = startKeyboard()
        for (key in listOf("h", "e", "l")) compose.onAllNodesWithText(key)[0].performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("hello").fetchSemanticsNodes().isNotEmpty() }
        println("== Keyboard, after typing \"hel\" into the host app\n" + compose.screenTexts().joinToString(" | "))
        println("== Host app's text field: \"${keyboard.text}\"")
        stopKeyboards()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val url = System.getProperty("aikeys.backend.url", "http://127.0.0.1:8787/")
            val port = Regex(":(\\d+)/?$").find(url)?.groupValues?.get(1)?.toInt() ?: 8787
            val standIn = if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) null else {
                ProcessBuilder("java", "stubs/BackendStandIn.java", port.toString()).inheritIO().start().also {
                    repeat(100) { _ -> if (runCatching { Socket("127.0.0.1", port).close() }.isFailure) Thread.sleep(200) }
                }
            }
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            standIn?.destroy()
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

/** Every text and icon description that the composed windows show, in order. */
fun ComposeTestRule.screenTexts(): List<String> {
    fun walk(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            node.children.flatMap(::walk)
    return walk(onRoot(useUnmergedTree = true).fetchSemanticsNode()).filter { it.isNotBlank() }
}
