/*
 * Defines the contracts for language providers. Each provider has a lifecycle of create,
 * per-subtype preload and destroy. Spelling and suggestions are separate sub-interfaces, so one
 * class can offer both; NlpManager calls suggest and spell on one provider. Spell checks return a
 * SpellingResult that wraps Android's SuggestionsInfo. Suggestions return SuggestionCandidate
 * values that can point back to the provider that made them.
 */
package dev.garroren.florisboard.ime.nlp

import android.view.textservice.SuggestionsInfo
import dev.garroren.florisboard.ime.core.Subtype
import dev.garroren.florisboard.ime.editor.EditorContent

/** What every language provider does: it is created once and preloaded for a subtype before use. */
interface NlpProvider {
    val providerId: String

    /**
     * NlpManager calls this once, then preload, before any other use.
     */
    suspend fun create()

    suspend fun preload(subtype: Subtype)

    suspend fun destroy()
}

interface SpellingProvider : NlpProvider {
    suspend fun spell(
        subtype: Subtype,
        word: String,
        precedingWords: List<String>,
        followingWords: List<String>,
        maxSuggestionCount: Int,
        allowPossiblyOffensive: Boolean,
        isPrivateSession: Boolean,
    ): SpellingResult
}

interface SuggestionProvider : NlpProvider {
    suspend fun suggest(
        subtype: Subtype,
        content: EditorContent,
        maxCandidateCount: Int,
        allowPossiblyOffensive: Boolean,
        isPrivateSession: Boolean,
    ): List<SuggestionCandidate>

    suspend fun notifySuggestionAccepted(subtype: Subtype, candidate: SuggestionCandidate)

    suspend fun notifySuggestionReverted(subtype: Subtype, candidate: SuggestionCandidate)

    suspend fun removeSuggestion(subtype: Subtype, candidate: SuggestionCandidate): Boolean

    suspend fun getListOfWords(subtype: Subtype): List<String>

    suspend fun getFrequencyForWord(subtype: Subtype, word: String): Double
}

/** A spell check answer in the form the system spell checker hands on. */
class SpellingResult(val suggestionsInfo: SuggestionsInfo) {
    companion object {
        /**
         * An in-dictionary word carries no suggestions.
         */
        fun validWord() = SpellingResult(SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY, emptyArray()))

        /**
         * Marks the word as a typo with recommended suggestions, even when the array is empty.
         */
        fun typo(suggestions: Array<String>) = SpellingResult(
            SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO or SuggestionsInfo.RESULT_ATTR_HAS_RECOMMENDED_SUGGESTIONS, suggestions),
        )
    }
}

/**
 * What the smartbar shows and hands back on acceptance; text is what replaces the current word.
 */
interface SuggestionCandidate {
    val text: String
    val secondaryText: String?
    val confidence: Double
    val isEligibleForAutoCommit: Boolean
    val isEligibleForUserRemoval: Boolean
    /**
     * Null when no provider is attached.
     */
    val sourceProvider: SuggestionProvider?
}

/**
 * By default a candidate has no secondary text, confidence 0.0, no auto-commit, allows user
 * removal and has no source.
 */
data class WordSuggestionCandidate(
    override val text: String,
    override val secondaryText: String? = null,
    override val confidence: Double = 0.0,
    override val isEligibleForAutoCommit: Boolean = false,
    override val isEligibleForUserRemoval: Boolean = true,
    override val sourceProvider: SuggestionProvider? = null,
) : SuggestionCandidate
