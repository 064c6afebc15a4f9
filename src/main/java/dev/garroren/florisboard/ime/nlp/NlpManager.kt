/*
 * Drives the Latin language provider. At construction a background job creates the provider and
 * preloads it for the active subtype, and every later use waits for that job. After start, each
 * new editor content triggers a suggestion request, and the result is published as the candidate
 * list the smartbar reads. Accepting a candidate edits the editor at once and reports it to the
 * provider, and spell answers spell checks through the same provider.
 */
package dev.garroren.florisboard.ime.nlp

import android.content.Context
import dev.garroren.florisboard.editorInstance
import dev.garroren.florisboard.ime.core.Subtype
import dev.garroren.florisboard.ime.nlp.latin.LatinLanguageProvider
import dev.garroren.florisboard.preferenceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** Runs the language provider: suggestions for the smartbar on each editor change, and spell checks. */
class NlpManager(context: Context) {
    private val prefs by context.preferenceStore()
    private val editorInstance by context.editorInstance()
    /**
     * SupervisorJob keeps one failed child from cancelling the others. The Default dispatcher
     * keeps provider work off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val provider = LatinLanguageProvider(context)

    /**
     * Starts at construction. A failure here is rethrown by each later await.
     */
    private val ready = scope.async {
        provider.create()
        provider.preload(activeSubtype())
    }

    private val _activeCandidates = MutableStateFlow<List<SuggestionCandidate>>(emptyList())
    val activeCandidates: StateFlow<List<SuggestionCandidate>> = _activeCandidates.asStateFlow()

    /**
     * Makes start run once; a second call returns without adding another collector.
     */
    private var started = false

    private fun activeSubtype(): Subtype {
        val model by prefs
        return Subtype.active(model)
    }

    /** Starts suggesting for the editor's content as it changes. */
    fun start() {
        if (started) return
        started = true
        scope.launch {
            ready.await()
            // collectLatest cancels a suggestion run that is still going when newer content
            // arrives, so the list follows the newest text.
            editorInstance.activeContentFlow.collectLatest { content ->
                _activeCandidates.value = provider.suggest(activeSubtype(), content, MAX_CANDIDATES, false, false)
            }
        }
    }

    /** Replaces the current word with the candidate. */
    fun acceptCandidate(candidate: SuggestionCandidate) {
        editorInstance.replaceCurrentWord(candidate.text)
        // The editor is changed synchronously, and the provider is told in the background.
        scope.launch { provider.notifySuggestionAccepted(activeSubtype(), candidate) }
    }

    suspend fun spell(word: String, maxSuggestionCount: Int): SpellingResult {
        ready.await()
        // No neighbouring words are passed, and both the offensive-words and private-session flags
        // are false.
        return provider.spell(activeSubtype(), word, emptyList(), emptyList(), maxSuggestionCount, false, false)
    }

    companion object {
        /**
         * The smartbar shows at most three candidates.
         */
        private const val MAX_CANDIDATES = 3
    }
}
