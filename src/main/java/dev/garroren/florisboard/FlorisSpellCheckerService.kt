/*
 * Serves Android spell-check sessions by asking the shared NlpManager for suggestions for each
 * TextInfo, capped at the requested limit.
 */
package dev.garroren.florisboard

import android.service.textservice.SpellCheckerService
import android.view.textservice.SuggestionsInfo
import android.view.textservice.TextInfo
import kotlinx.coroutines.runBlocking

/** The system spell checker: answers each word from the language provider's spell check. */
class FlorisSpellCheckerService : SpellCheckerService() {
    override fun createSession(): Session = object : Session() {
        override fun onCreate() {}

        override fun onGetSuggestions(textInfo: TextInfo, suggestionsLimit: Int): SuggestionsInfo {
            val nlpManager by nlpManager()
            // runBlocking holds the session's calling thread until the suspend spell call returns.
            return runBlocking { nlpManager.spell(textInfo.text, suggestionsLimit) }.suggestionsInfo.also {
                // Copying the request's cookie and sequence onto the result lets the caller match
                // each answer to its request.
                it.setCookieAndSequence(textInfo.cookie, textInfo.sequence)
            }
        }
    }
}
