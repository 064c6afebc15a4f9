/*
 * Drives the settings app's notice card and account screen against a local MockWebServer that
 * answers by request path. Every request is logged as method, path and body in received, and the
 * tests search that log to see what the app sent. The RuleChain starts the server and points
 * AiApiClient.baseUrl at it before the activity launches, so Home's first fetch already reaches
 * it. The server shuts down only after the activity rule has finished.
 */
package dev.garroren.florisboard.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.garroren.florisboard.FlorisApplication
import dev.garroren.florisboard.ime.ai.AiApiClient
import dev.garroren.florisboard.ime.ai.AiCredentialStore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(AndroidJUnit4::class)
class AiScreensTest {
    private val server = MockWebServer()
    /**
     * Copy-on-write because the dispatcher appends from server threads while the test thread reads
     * and searches the list.
     */
    private val received = CopyOnWriteArrayList<String>()

    private fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)

    /** A backend that answers by path; it is started before the settings app so Home finds its notice. */
    private val backend = object : ExternalResource() {
        override fun before() {
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    // Reading consumes the request body buffer, so this string is the only copy of
                    // it.
                    val body = request.body.readUtf8()
                    received.add("${request.method} ${request.path} $body")
                    // A GET of notices.php returns one notice and a POST just acknowledges. Login
                    // succeeds only if the body contains the test password, else it gets a 401
                    // with an error message. Any other path gets a 404.
                    return when (request.path) {
                        "/notices.php" -> if (request.method == "POST") json("{\"success\":true}") else
                            json("""{"success":true,"notice":{"id":"n7","title":"New model","message":"Try it?","type":"update"}}""")
                        "/register.php" -> json("""{"success":true,"message":"Welcome aboard"}""")
                        "/login.php" -> if (body.contains("secret")) json("""{"success":true,"api_key":"sk-9","user":{"email":"ann@example.com","name":"Ann"}}""")
                            else json("""{"success":false,"error":"Invalid email or password"}""", 401)
                        "/v1/models" -> json("""{"data":[{"id":"model-a"},{"id":"model-b"}]}""")
                        else -> json("{}", 404)
                    }
                }
            }
            // Port 0 lets the system pick a free port, and a literal loopback address avoids a
            // hostname lookup.
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
            AiApiClient.baseUrl = server.url("/").toString()
        }

        override fun after() = server.shutdown()
    }

    private val compose = createAndroidComposeRule<FlorisAppActivity>()

    /**
     * outerRule runs backend's before ahead of the activity launch and its after once the activity
     * is closed.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private val store get() = AiCredentialStore(ApplicationProvider.getApplicationContext<FlorisApplication>())

    @Test
    fun noticeCardSendsTheAnswerAndIsShownOnce() {
        // Waits because the notice arrives from a network call after Home first composes.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("New model")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Yes").performClick()
        compose.waitUntil(10_000) { received.any { it.startsWith("POST /notices.php") } }
        // The answer is checked in the newest POST, with notice id and action as adjacent JSON
        // fields.
        assertTrue(received.last { it.startsWith("POST") }.contains("\"notice_id\":\"n7\",\"action\":\"yes\""))
        compose.onNodeWithText("New model").assertDoesNotExist()
        compose.activityRule.scenario.recreate()
        // A GET has an empty body, hence the trailing space in the match. Two GETs prove Home
        // fetched again after recreation. The server still returns the notice, yet the answered
        // card must stay hidden.
        compose.waitUntil(10_000) { received.count { it == "GET /notices.php " } == 2 }
        compose.onNodeWithText("New model").assertDoesNotExist()
    }

    @Test
    fun accountScreenSignsUpLogsInChoosesAModelAndLogsOut() {
        compose.onNodeWithText("AI account").performClick()
        compose.onNodeWithText("Email").performTextInput("ann@example.com")
        compose.onNodeWithText("Password").performTextInput("wrong")
        compose.onNodeWithText("Name (to register)").performTextInput("Ann")
        // The register branch ignores the password, so the wrong one still yields the welcome
        // message.
        compose.onNodeWithText("Register").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Welcome aboard")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Log in").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Invalid email or password")).fetchSemanticsNodes().isNotEmpty() }
        // Replacing rather than appending leaves only the password the login branch accepts.
        compose.onNodeWithText("Password").performTextReplacement("secret")
        compose.onNodeWithText("Log in").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("model-b")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Logged in as Ann").assertExists()
        compose.onNodeWithText("model-b").performClick()
        // The choice is read through a fresh AiCredentialStore, so it must already be persisted.
        assertEquals("model-b", store.aiModel)
        compose.onNodeWithText("Log out").performClick()
        // Logging out empties the stored key and brings the login form back.
        assertEquals("", store.apiKey)
        compose.onNodeWithText("Log in").assertExists()
    }
}
