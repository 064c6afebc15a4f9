/*
 * Wraps the backend's HTTP API around one OkHttp client. Chat, model and sign-in calls run through
 * call() on the IO dispatcher, which turns non-2xx replies into IOExceptions carrying the text
 * errorMessage() pulls from the body. Streaming instead opens a server-sent events source whose
 * listener fires at most one of onComplete and onError. The model and bearer key are read from the
 * credential store at each request, and a successful login writes the key back for later requests.
 */
package dev.garroren.florisboard.ime.ai

import dev.garroren.florisboard.BuildConfig
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

/**
 * The backend's API: OpenAI-style chat completions and models with the stored api key as bearer
 * token, and sign-in beside the notices. Failures come back as Result.failure with the server's
 * message.
 */
class AiApiClient(private val credentialStore: AiCredentialStore) {
    companion object {
        /** The backend base URL setting, read when the app starts; ends with a slash. */
        var baseUrl: String = BuildConfig.BACKEND_URL
        private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()
    }

    /**
     * ignoreUnknownKeys lets replies carry fields the model classes do not declare.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The 60-second read timeout applies to each read, for both plain and streamed requests.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Builds the completion POST. The model and key are read from the store at this moment, so a
     * model changed in settings applies to the next request.
     */
    private fun chatRequest(messages: List<ChatMessage>, maxTokens: Int, temperature: Double, stream: Boolean): Request {
        val body = buildJsonObject {
            put("model", credentialStore.aiModel)
            put("messages", json.encodeToJsonElement(ListSerializer(ChatMessage.serializer()), messages))
            put("max_tokens", maxTokens)
            put("temperature", temperature)
            put("stream", stream)
        }
        return Request.Builder()
            .url(baseUrl + "v1/chat/completions")
            .header("Authorization", "Bearer ${credentialStore.apiKey}")
            .post(body.toString().toRequestBody(JSON_MEDIA))
            .build()
    }

    /**
     * Takes the first choice's message content. A missing key or an empty choices array throws
     * inside the parse lambda, and call() returns that as a failure.
     */
    suspend fun chatCompletion(messages: List<ChatMessage>, maxTokens: Int = 1024, temperature: Double = 0.7): Result<String> =
        call(chatRequest(messages, maxTokens, temperature, stream = false)) { body ->
            json.parseToJsonElement(body).jsonObject["choices"]!!.jsonArray[0]
                .jsonObject["message"]!!.jsonObject["content"]!!.jsonPrimitive.content
        }

    /** Streams a chat completion: each token to [onToken], then [onComplete] at `[DONE]`, or [onError]. */
    fun chatCompletionStream(
        messages: List<ChatMessage>,
        onToken: (String) -> Unit,
        onComplete: () -> Unit,
        onError: (Throwable) -> Unit,
    ): EventSource {
        // done records that a terminal callback has fired. This keeps a later close or failure
        // from reporting a second end.
        val listener = object : EventSourceListener() {
            private var done = false

            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                // Cancelling closes the connection right after completion. Any failure report that
                // follows is dropped by the done check.
                if (data.trim() == "[DONE]") {
                    done = true
                    onComplete()
                    eventSource.cancel()
                    return
                }
                // A chunk without choices, a delta or content, such as a role-only first delta,
                // yields nothing.
                val delta = json.parseToJsonElement(data).jsonObject["choices"]?.jsonArray?.firstOrNull()
                    ?.jsonObject?.get("delta")?.jsonObject?.get("content")
                (delta as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotEmpty() }?.let(onToken)
            }

            // A stream that closes without [DONE] still counts as complete.
            override fun onClosed(eventSource: EventSource) {
                if (!done) {
                    done = true
                    onComplete()
                }
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                if (done) return
                done = true
                // When there is an HTTP response, its body message wins over the throwable. For
                // example, a 401 with {"error":"bad key"} gives IOException("bad key"). Without a
                // response, the throwable is passed on, or a generic IOException is used if it is
                // null.
                val message = response?.let { errorMessage(it.code, it.body?.string().orEmpty()) }
                onError(t?.takeIf { message == null } ?: IOException(message ?: "Streaming failed"))
            }
        }
        // Streamed requests use the same 1024-token and 0.7 temperature values as chatCompletion's
        // defaults.
        return EventSources.createFactory(client).newEventSource(chatRequest(messages, 1024, 0.7, stream = true), listener)
    }

    /** Signs in; on success keeps the api key, email and name in the credential store. */
    suspend fun login(email: String, password: String): Result<AuthResponse> =
        auth("login.php", json.encodeToString(LoginRequest.serializer(), LoginRequest(email, password))).onSuccess {
            credentialStore.apiKey = it.apiKey
            // Prefers the server's email. A missing or blank one falls back to the address the
            // user typed.
            credentialStore.userEmail = it.user?.email?.ifBlank { null } ?: email
            // An absent name is stored as empty text, which the account screen then replaces with
            // the email.
            credentialStore.userName = it.user?.name.orEmpty()
        }

    /**
     * Register stores nothing. Its success needs only the success flag, not an api key.
     */
    suspend fun register(name: String, email: String, password: String): Result<AuthResponse> =
        auth("register.php", json.encodeToString(RegisterRequest.serializer(), RegisterRequest(name, email, password)))

    suspend fun fetchModels(): Result<List<ModelsResponse.ModelInfo>> {
        // Reuses the stored key as the bearer. A blank key is still sent, and the server's refusal
        // comes back as a failure.
        val request = Request.Builder().url(baseUrl + "v1/models")
            .header("Authorization", "Bearer ${credentialStore.apiKey}").get().build()
        return call(request) { json.decodeFromString(ModelsResponse.serializer(), it).data }
    }

    /**
     * Auth requests carry no Authorization header.
     */
    private suspend fun auth(endpoint: String, body: String): Result<AuthResponse> {
        val request = Request.Builder().url(baseUrl + endpoint).post(body.toRequestBody(JSON_MEDIA)).build()
        return call(request) { json.decodeFromString(AuthResponse.serializer(), it) }.mapCatching {
            // A 2xx reply still fails when success is false, or when a login returns a blank key.
            // mapCatching turns the throw into a failure.
            if (!it.success || (endpoint == "login.php" && it.apiKey.isBlank())) {
                // Uses the first non-blank of error and message, else a fixed text.
                throw IOException(it.error.ifBlank { it.message }.ifBlank { "Request failed" })
            }
            it
        }
    }

    /**
     * The blocking execute runs on the IO dispatcher. runCatching turns network errors, non-2xx
     * codes and parse exceptions alike into Result.failure.
     */
    private suspend fun <T> call(request: Request, parse: (String) -> T): Result<T> = withContext(Dispatchers.IO) {
        runCatching {
            // use closes the response once the body has been read and parsed.
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw IOException(errorMessage(response.code, body))
                parse(body)
            }
        }
    }

    /** The message of an error body ({"error": {"message": …}}, {"error": …} or {"message": …}), else the status. */
    private fun errorMessage(code: Int, body: String): String {
        // A body that is not a JSON object, including an empty one, gives null here and falls
        // through to the status code.
        val obj = runCatching { json.parseToJsonElement(body) as? JsonObject }.getOrNull()
        // Yields the content of a non-blank primitive. Objects, arrays, JSON null and blank
        // strings yield null.
        fun JsonElement?.text() = (this as? JsonPrimitive)?.contentOrNull?.ifBlank { null }
        val error = obj?.get("error")
        // For example, {"error":{"message":"quota"}} gives "quota", {"error":"x"} gives "x", and
        // {"error":{}} with status 502 gives "HTTP 502".
        return (error as? JsonObject)?.get("message").text() ?: error.text() ?: obj?.get("message").text() ?: "HTTP $code"
    }
}
