/*
 * Tests the AI client, manager and notice service against a MockWebServer on loopback. It also
 * tests the keyboard's AI toolbar and ghost text through a started input method. Before each test
 * AiApiClient.baseUrl points at the server, and responses are queued in the order requests will be
 * made. Callbacks arrive off the test thread, so tests poll with waitFor, which idles the main
 * looper between checks. Keyboards started by a test are removed after it.
 */
package dev.garroren.florisboard.ime

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.garroren.florisboard.FlorisApplication
import dev.garroren.florisboard.ime.ai.AiAction
import dev.garroren.florisboard.ime.ai.AiApiClient
import dev.garroren.florisboard.ime.ai.AiCredentialStore
import dev.garroren.florisboard.ime.ai.AiManager
import dev.garroren.florisboard.ime.ai.NoticeService
import dev.garroren.florisboard.startKeyboard
import dev.garroren.florisboard.stopKeyboards
import dev.garroren.florisboard.waitFor
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AiTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun closeKeyboards() = stopKeyboards()

    private val app = ApplicationProvider.getApplicationContext<FlorisApplication>()
    private val server = MockWebServer()
    private val store = AiCredentialStore(app)

    @Before
    fun startServer() {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        AiApiClient.baseUrl = server.url("/").toString()
    }

    @After
    fun stopServer() = server.shutdown()

    private fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

    /**
     * Builds a server-sent-event body with one data line per token, placing the text at
     * choices[0].delta.content. A [DONE] marker follows, and each event ends with a blank line.
     */
    private fun streamReply(vararg tokens: String) = MockResponse().setHeader("Content-Type", "text/event-stream")
        .setBody(tokens.joinToString("") { "data: {\"choices\":[{\"delta\":{\"content\":\"$it\"}}]}\n\n" } + "data: [DONE]\n\n")

    /**
     * A non-streaming completion whose text sits at choices[0].message.content.
     */
    private fun chatReply(text: String) = json("""{"choices":[{"index":0,"message":{"role":"assistant","content":"$text"}}]}""")

    @Test
    fun loginStoresTheCredentialsAndARefusedLoginKeepsThemEmpty() = runBlocking {
        val client = AiApiClient(store)
        // Queued responses are served one per request, in order.
        server.enqueue(json("""{"success":false,"error":"Invalid email or password"}""", 401))
        val refused = client.login("ann@example.com", "wrong")
        // The server's error field becomes the failure message, and nothing is stored.
        assertEquals("Invalid email or password", refused.exceptionOrNull()?.message)
        assertEquals("", store.apiKey)
        assertEquals("", store.userEmail)

        server.enqueue(json("""{"success":true,"api_key":"sk-1","user":{"id":3,"email":"ann@example.com","name":"Ann"}}"""))
        assertTrue(client.login("ann@example.com", "secret").isSuccess)
        assertEquals("sk-1", store.apiKey)
        assertEquals("ann@example.com", store.userEmail)
        assertEquals("Ann", store.userName)
        // The first recorded request is the refused login, and the second carries the accepted
        // credentials as JSON.
        assertTrue(server.takeRequest().path == "/login.php")
        val request = server.takeRequest()
        assertEquals("""{"email":"ann@example.com","password":"secret"}""", request.body.readUtf8())
    }

    @Test
    fun chatReplyReachesTheActionResultWithTheApiKeyAndModel() {
        store.apiKey = "sk-2"
        store.aiModel = "model-x"
        val manager = AiManager(app)
        // The padding checks that the reply is trimmed on the way to onResult.
        server.enqueue(chatReply("  Hello, world.  "))
        var result: String? = null
        manager.executeAction(AiAction.FIX_GRAMMAR, "hello world", { result = it }, { result = "error: $it" })
        waitFor { result != null }
        // streamingText ends up holding the same trimmed text as onResult.
        assertEquals("Hello, world.", result)
        assertEquals("Hello, world.", manager.streamingText.value)
        val request = server.takeRequest()
        assertEquals("Bearer sk-2", request.getHeader("Authorization"))
        val body = request.body.readUtf8()
        // Matches the system prompt by its first 30 characters only.
        assertTrue(body.contains("\"model\":\"model-x\"") && body.contains(AiAction.FIX_GRAMMAR.systemPrompt.take(30)))
    }

    @Test
    fun streamDeliversTokensInOrderThenTheWholeText() {
        store.apiKey = "sk-3"
        val manager = AiManager(app)
        server.enqueue(streamReply("Hel", "lo ", "there"))
        val tokens = mutableListOf<String>()
        var complete: String? = null
        manager.executeActionStreaming(AiAction.EXPAND, "hi", { tokens.add(it) }, { complete = it }, { complete = "error: $it" })
        waitFor { complete != null }
        // Each token gets its own callback in arrival order, and onComplete receives their
        // concatenation.
        assertEquals(listOf("Hel", "lo ", "there"), tokens)
        assertEquals("Hello there", complete)
        assertTrue(server.takeRequest().body.readUtf8().contains("\"stream\":true"))
    }

    @Test
    fun aSecondStreamDropsWhatTheFirstHadPosted() {
        store.apiKey = "sk-7"
        val manager = AiManager(app)
        server.enqueue(streamReply("old"))
        server.enqueue(streamReply("new"))
        val completed = mutableListOf<String>()
        manager.executeActionStreaming(AiAction.EXPAND, "a", {}, { completed.add(it) }, { completed.add("error: $it") })
        // Taking the first request shows the first stream has started, and the sleep gives it time
        // to deliver its reply before the second is launched.
        server.takeRequest()
        Thread.sleep(500)
        manager.executeActionStreaming(AiAction.EXPAND, "b", {}, { completed.add(it) }, { completed.add("error: $it") })
        waitFor { completed.isNotEmpty() }
        // Only the second stream completes, and streamingText shows only its text.
        assertEquals(listOf("new"), completed)
        assertEquals("new", manager.streamingText.value)
    }

    @Test
    fun httpErrorOfAStreamReachesOnError() {
        store.apiKey = "sk-4"
        val manager = AiManager(app)
        // A non-2xx reply to a stream request carries a nested error object. Its message is what
        // onError receives, and isStreaming returns to false.
        server.enqueue(json("""{"error":{"message":"Invalid API key"}}""", 401))
        var error: String? = null
        manager.executeActionStreaming(AiAction.EXPAND, "hi", {}, { error = "completed" }, { error = it })
        waitFor { error != null }
        assertEquals("Invalid API key", error)
        assertEquals(false, manager.isStreaming.value)
    }

    @Test
    fun noticeIsShownUntilMarkedSeenAndTheAnswerIsPosted() = runBlocking {
        val service = NoticeService(app)
        val notice = """{"success":true,"notice":{"id":"n1","title":"Hi","message":"Tips?","type":"update"}}"""
        server.enqueue(json(notice))
        assertEquals("n1", service.fetchActiveNotice()?.id)
        service.markAsSeen("n1")
        server.enqueue(json(notice))
        // markAsSeen sends nothing, since the requests are the two fetches then the POST. The
        // repeated notice is therefore filtered on the device.
        assertNull(service.fetchActiveNotice())
        server.enqueue(json("""{"success":true}"""))
        service.recordResponse("n1", "yes", "", "", "1.0.0")
        repeat(2) { server.takeRequest() }
        val posted = server.takeRequest()
        assertEquals("POST", posted.method)
        val body = posted.body.readUtf8()
        // The empty name is sent as a default user name.
        assertTrue(body.contains("\"notice_id\":\"n1\"") && body.contains("\"action\":\"yes\"") && body.contains("\"user_name\":\"App User\""))
    }

    @Test
    fun toolbarInsertAndReplaceCommitTheResultIntoTheEditor() {
        store.apiKey = "sk-5"
        // Ghost text is off so typing sends no autocomplete requests that would take the queued
        // replies.
        store.ghostTextEnabled = false
        val keyboard = startKeyboard()
        compose.onNodeWithContentDescription("AI tools").performClick()
        compose.onNodeWithText("Fix Grammar").performClick()
        // Fetching nodes waits for the UI to settle, so the toast from the tap is recorded before
        // it is read.
        compose.onAllNodesWithText("Type some text first").fetchSemanticsNodes()
        assertEquals("Type some text first", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        // Types by tapping key caps, taking [0] because a letter can match more than one node.
        for (key in "hi") compose.onAllNodesWithText(key.toString())[0].performClick()
        server.enqueue(chatReply("Hi!"))
        compose.onNodeWithText("Fix Grammar").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Insert").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Insert").performClick()
        // Insert appends the result after the existing text.
        assertEquals("hiHi!", keyboard.text)

        compose.onNodeWithContentDescription("Space").performClick()
        server.enqueue(chatReply("Fixed."))
        compose.onNodeWithText("Fix Grammar").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Replace").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Replace").performClick()
        // Replace swaps everything in the field, including the typed space, for the result.
        assertEquals("Fixed.", keyboard.text)
    }

    @Test
    fun toolbarStaysHiddenWhenLoggedOut() {
        startKeyboard()
        compose.onNodeWithContentDescription("AI tools").performClick()
        // With no API key stored, opening the AI panel shows no actions.
        compose.onNodeWithText("Fix Grammar").assertDoesNotExist()
    }

    @Test
    fun ghostTextShowsAfterTypingStopsAndATapCommitsIt() {
        store.apiKey = "sk-6"
        val keyboard = startKeyboard()
        server.enqueue(chatReply("there friend"))
        for (key in "hi") compose.onAllNodesWithText(key.toString())[0].performClick()
        // Nothing is tapped here, so the suggestion request is made once typing stops.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("there friend").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(server.takeRequest().body.readUtf8().contains("autocomplete engine"))
        compose.onNodeWithText("there friend").performClick()
        // Tapping commits the suggestion directly after the typed text, then hides it.
        assertEquals("hithere friend", keyboard.text)
        compose.onNodeWithText("there friend").assertDoesNotExist()
    }
}
