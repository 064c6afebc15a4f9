/*
 * Coordinates the keyboard's AI features: ghost-text suggestions, one-shot and streamed text
 * actions, login and registration, and model listing, all through AiApiClient, with
 * AiCredentialStore holding login status and settings. Results are published through read-only
 * StateFlows backed by private mutable ones, and callers also receive callbacks. All work runs in
 * a main-dispatcher scope with a SupervisorJob, so one failed coroutine does not cancel the
 * others. Streaming tracks a generation counter that cancelStreaming bumps, and late callbacks
 * from a replaced or cancelled stream check it and are ignored.
 */
package dev.garroren.florisboard.ime.ai

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.sse.EventSource

class AiManager(context: Context) {

    val credentialStore = AiCredentialStore(context)
    val apiClient = AiApiClient(credentialStore)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _ghostText = MutableStateFlow("")
    val ghostText: StateFlow<String> = _ghostText.asStateFlow()

    private val _streamingText = MutableStateFlow("")
    val streamingText: StateFlow<String> = _streamingText.asStateFlow()

    private val _isStreaming = MutableStateFlow(false)
    val isStreaming: StateFlow<Boolean> = _isStreaming.asStateFlow()

    private val _showAiToolbar = MutableStateFlow(false)
    val showAiToolbar: StateFlow<Boolean> = _showAiToolbar.asStateFlow()

    private val _availableModels = MutableStateFlow<List<String>>(emptyList())
    val availableModels: StateFlow<List<String>> = _availableModels.asStateFlow()

    private val _lastError = MutableStateFlow<String?>(null)
    val lastError: StateFlow<String?> = _lastError.asStateFlow()

    /**
     * Seeded once from the store. After that, only login and logout in this class update it,
     * whereas isLoggedIn reads the store on each access, so the two can differ if the store
     * changes elsewhere.
     */
    private val _isLoggedInState = MutableStateFlow(credentialStore.isLoggedIn())
    val isLoggedInState: StateFlow<Boolean> = _isLoggedInState.asStateFlow()

    private var ghostTextJob: Job? = null
    private var activeEventSource: EventSource? = null
    /**
     * Raised by cancelStreaming. Each streaming call captures its value so that its posted
     * callbacks can tell whether they are still current.
     */
    private var streamGeneration = 0

    val isLoggedIn: Boolean get() = credentialStore.isLoggedIn()

    fun toggleAiToolbar() {
        _showAiToolbar.value = !_showAiToolbar.value
    }

    fun dismissAiToolbar() {
        _showAiToolbar.value = false
    }

    // ── Ghost Text ──────────────────────────────────────

    fun requestGhostText(textBeforeCursor: String) {
        // When logged out or with ghost text turned off, any shown suggestion is cleared rather
        // than left stale.
        if (!credentialStore.isLoggedIn() || !credentialStore.ghostTextEnabled) {
            _ghostText.value = ""
            return
        }

        if (textBeforeCursor.isBlank()) {
            _ghostText.value = ""
            return
        }

        // Replaces any pending request, so only a job for the newest text is launched in its
        // place.
        ghostTextJob?.cancel()
        ghostTextJob = scope.launch {
            // Only the last 200 characters are sent; for a 500-character field, that is characters
            // 300 to 499. The small token limit and low temperature suit short, steady
            // predictions.
            val messages = listOf(
                ChatMessage(
                    role = "system",
                    content = "You are an autocomplete engine. Given the text so far, predict the next few words the user will type. " +
                            "Return ONLY the predicted continuation (3-8 words max), nothing else. No quotes, no explanation."
                ),
                ChatMessage(role = "user", content = textBeforeCursor.takeLast(200))
            )

            apiClient.chatCompletion(
                messages = messages,
                maxTokens = 30,
                temperature = 0.3
            ).onSuccess { response ->
                _ghostText.value = response.trim()
            }.onFailure {
                // A failed request just clears the suggestion; it does not set lastError.
                _ghostText.value = ""
            }
        }
    }

    /**
     * Returns the current suggestion and clears it, so a second call returns an empty string. It
     * does not cancel a running request, whose reply can still set a new suggestion later.
     */
    fun acceptGhostText(): String {
        val text = _ghostText.value
        _ghostText.value = ""
        return text
    }

    fun clearGhostText() {
        ghostTextJob?.cancel()
        _ghostText.value = ""
    }

    // ── AI Actions ──────────────────────────────────────

    fun executeAction(
        action: AiAction,
        inputText: String,
        onResult: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        if (!credentialStore.isLoggedIn()) {
            onError("Please log in to use AI features")
            return
        }

        if (inputText.isBlank()) {
            onError("No text to process")
            return
        }

        // The flags are set before launching so the UI shows progress at once. The full reply then
        // lands in streamingText in one step rather than token by token.
        _isStreaming.value = true
        _streamingText.value = ""

        scope.launch {
            val messages = listOf(
                ChatMessage(role = "system", content = action.systemPrompt),
                ChatMessage(role = "user", content = inputText)
            )

            apiClient.chatCompletion(
                messages = messages
            ).onSuccess { response ->
                _streamingText.value = response.trim()
                _isStreaming.value = false
                onResult(response.trim())
            }.onFailure { error ->
                _isStreaming.value = false
                _streamingText.value = ""
                onError(error.message ?: "AI action failed")
            }
        }
    }

    /**
     * Clears only the text; isStreaming and any active stream are left as they are.
     */
    fun clearStreamingResult() {
        _streamingText.value = ""
    }

    fun executeActionStreaming(
        action: AiAction,
        inputText: String,
        onToken: (String) -> Unit,
        onComplete: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        if (!credentialStore.isLoggedIn()) {
            onError("Please log in to use AI features")
            return
        }

        if (inputText.isBlank()) {
            onError("No text to process")
            return
        }

        // Cancelling first raises streamGeneration, so the value captured next belongs to this
        // call alone, and every callback of an earlier stream becomes a no-op.
        cancelStreaming()
        val generation = streamGeneration
        _isStreaming.value = true
        _streamingText.value = ""

        val messages = listOf(
            ChatMessage(role = "system", content = action.systemPrompt),
            ChatMessage(role = "user", content = inputText)
        )

        val accumulated = StringBuilder()

        // Stream callbacks are posted to the main scope before they touch state or call back; a
        // post that runs after this stream was cancelled or replaced does nothing. accumulated
        // grows before each post, so the text shown may already include tokens whose onToken has
        // not run yet.
        activeEventSource = apiClient.chatCompletionStream(
            messages = messages,
            onToken = { token ->
                accumulated.append(token)
                scope.launch {
                    if (generation != streamGeneration) return@launch
                    _streamingText.value = accumulated.toString()
                    onToken(token)
                }
            },
            onComplete = {
                scope.launch {
                    if (generation != streamGeneration) return@launch
                    _isStreaming.value = false
                    // Completion reports the whole accumulated text, not just the final token.
                    onComplete(accumulated.toString())
                }
            },
            onError = { error ->
                scope.launch {
                    if (generation != streamGeneration) return@launch
                    _isStreaming.value = false
                    // Only streaming failures set lastError, and it stays until clearError is
                    // called.
                    _lastError.value = error.message
                    onError(error.message ?: "Streaming failed")
                }
            }
        )
    }

    /**
     * The generation is bumped before the source is cancelled, so callbacks the old source already
     * posted are dropped. For example, a stream that captured 3 sees 4 after this call, and its
     * posted token returns without touching state.
     */
    fun cancelStreaming() {
        streamGeneration++
        activeEventSource?.cancel()
        activeEventSource = null
        _isStreaming.value = false
        _streamingText.value = ""
    }

    // ── Auth ────────────────────────────────────────────

    fun login(
        email: String,
        password: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        scope.launch {
            apiClient.login(email, password).onSuccess {
                // Only the observable flag is updated here; isLoggedIn still reads the store
                // directly.
                _isLoggedInState.value = true
                onSuccess()
            }.onFailure { error ->
                onError(error.message ?: "Login failed")
            }
        }
    }

    fun register(
        name: String,
        email: String,
        password: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        scope.launch {
            apiClient.register(name, email, password).onSuccess { response ->
                val msg = response.message.ifBlank { "Registration successful" }
                onSuccess(msg)
            }.onFailure { error ->
                onError(error.message ?: "Registration failed")
            }
        }
    }

    fun logout() {
        credentialStore.logout()
        _isLoggedInState.value = false
        // Logout also stops any active stream and cancels the ghost-text job, clearing both
        // outputs.
        cancelStreaming()
        clearGhostText()
    }

    // ── Models ──────────────────────────────────────────

    fun fetchModels() {
        scope.launch {
            // Failures are ignored, leaving the previous list in place; only the model ids are
            // kept.
            apiClient.fetchModels().onSuccess { models ->
                _availableModels.value = models.map { it.id }
            }
        }
    }

    fun setModel(modelId: String) {
        // This only writes the store; nothing here checks the id against availableModels.
        credentialStore.aiModel = modelId
    }

    fun clearError() {
        _lastError.value = null
    }
}
