/*
 * Checks spelling and proposes word completions and corrections for Latin-script typing, using a
 * word-to-frequency table read from a bundled JSON asset. preload fills both a frequency map and a
 * prefix trie, each behind its own lock, and every lookup reads only these, so they stay empty
 * until preload has run. spell and suggest share one correction search that compares frequent
 * words by an edit distance in which hitting a neighbouring QWERTY key costs less than any other
 * wrong letter. suggest merges exact, prefix and correction hits into one ranking and restores the
 * typed capitalisation, while the feedback callbacks only log.
 */
package dev.garroren.florisboard.ime.nlp.latin

import android.content.Context
import dev.garroren.florisboard.appContext
import dev.garroren.florisboard.ime.core.Subtype
import dev.garroren.florisboard.ime.editor.EditorContent
import dev.garroren.florisboard.ime.nlp.SpellingProvider
import dev.garroren.florisboard.ime.nlp.SpellingResult
import dev.garroren.florisboard.ime.nlp.SuggestionCandidate
import dev.garroren.florisboard.ime.nlp.SuggestionProvider
import dev.garroren.florisboard.ime.nlp.WordSuggestionCandidate
import dev.garroren.florisboard.lib.devtools.Flog
import java.util.Locale
import java.util.PriorityQueue
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.florisboard.lib.android.readText
import org.florisboard.lib.kotlin.GuardedByLock

class LatinLanguageProvider(context: Context) : SpellingProvider, SuggestionProvider {

    companion object {
        const val ProviderId = "org.florisboard.nlp.providers.latin"

        /**
         * Keys and neighbour letters are lowercase only, and areAdjacentKeys lowercases both
         * sides, so any character outside this table is never treated as adjacent.
         */
        private val QWERTY_NEIGHBORS = mapOf(
            'q' to "wa", 'w' to "qeas", 'e' to "wrds", 'r' to "etdf", 't' to "ryfg",
            'y' to "tugh", 'u' to "yijh", 'i' to "uojk", 'o' to "iplk", 'p' to "ol",
            'a' to "qwsz", 's' to "wedxza", 'd' to "erfcxs", 'f' to "rtgvcd", 'g' to "tyhbvf",
            'h' to "yujnbg", 'j' to "uikmnh", 'k' to "iolmj", 'l' to "opk",
            'z' to "asx", 'x' to "zsdc", 'c' to "xdfv", 'v' to "cfgb", 'b' to "vghn",
            'n' to "bhjm", 'm' to "njk"
        )
    }

    private val appContext by context.appContext()
    /**
     * Keys keep the data file's case, while the trie gets lowercased words; both are read and
     * written only inside withLock.
     */
    private val wordData = GuardedByLock(mutableMapOf<String, Int>())
    private val wordDataSerializer = MapSerializer(String.serializer(), Int.serializer())
    private val trie = GuardedByLock(TrieNode())

    override val providerId = ProviderId

    override suspend fun create() {}

    /**
     * The load runs once, while the map is still empty, and builds the trie while still holding
     * the word-data lock, so both structures become filled together in one step; the nesting takes
     * the word-data lock before the trie lock.
     */
    override suspend fun preload(subtype: Subtype) = withContext(Dispatchers.IO) {
        wordData.withLock { wd ->
            if (wd.isEmpty()) {
                val dataJson = appContext.assets.readText("ime/dict/data.json")
                val loaded: Map<String, Int> = Json.decodeFromString(wordDataSerializer, dataJson)
                wd.putAll(loaded)

                trie.withLock { t ->
                    loaded.forEach { (word, freq) ->
                        t.insert(word.lowercase(), freq)
                    }
                }
            }
        }
    }

    override suspend fun spell(
        subtype: Subtype,
        word: String,
        precedingWords: List<String>,
        followingWords: List<String>,
        maxSuggestionCount: Int,
        allowPossiblyOffensive: Boolean,
        isPrivateSession: Boolean,
    ): SpellingResult {
        // A known word gives validWord at once; an unknown one gives typo with up to
        // maxSuggestionCount corrections, and validWord again when no dictionary word is within
        // distance 2.
        val lowered = word.lowercase()

        val isValid = wordData.withLock { it.frequencyOf(lowered) != null }
        if (isValid) {
            return SpellingResult.validWord()
        }

        val suggestions = findCorrections(lowered, maxSuggestionCount)
        return if (suggestions.isNotEmpty()) {
            SpellingResult.typo(suggestions.toTypedArray())
        } else {
            SpellingResult.validWord()
        }
    }

    override suspend fun suggest(
        subtype: Subtype,
        content: EditorContent,
        maxCandidateCount: Int,
        allowPossiblyOffensive: Boolean,
        isPrivateSession: Boolean
    ): List<SuggestionCandidate> {
        // Falls back to the word under the cursor when nothing is being composed, so suggestions
        // can appear for an already committed word.
        val composing = content.composingText.ifBlank {
            content.currentWordText
        }

        if (composing.isBlank()) return emptyList()

        val lowercaseComposing = composing.lowercase(Locale.ROOT)

        val candidates = mutableListOf<ScoredWord>()

        // The exact match is scored 1000, above any other candidate whose frequency is below 1000,
        // since every other score is its frequency times a factor of at most 1.
        wordData.withLock { wd ->
            wd.frequencyOf(lowercaseComposing)?.let { freq ->
                candidates.add(ScoredWord(lowercaseComposing, freq, 1000.0))
            }
        }

        val prefixMatches = trie.withLock { t ->
            t.findByPrefix(lowercaseComposing, 20)
        }

        for ((word, freq) in prefixMatches) {
            if (word != lowercaseComposing) {
                val prefixLen = lowercaseComposing.length
                // Longer completions lose score: typing "hel" with "hello" at frequency 200 gives
                // 1 / (1 + 2 × 0.1) ≈ 0.833, a score of about 166.7.
                val lengthPenalty = 1.0 / (1.0 + (word.length - prefixLen) * 0.1)
                candidates.add(ScoredWord(word, freq, freq * lengthPenalty))
            }
        }

        if (lowercaseComposing.length >= 2) {
            val corrections = findCorrectionsWithFreq(lowercaseComposing, 10)
            for ((word, freq, distance) in corrections) {
                // Words already added as exact or prefix hits are skipped here, so each word
                // appears once in the list.
                if (candidates.none { it.word == word }) {
                    val distancePenalty = when (distance) {
                        1 -> 0.8
                        2 -> 0.4
                        else -> 0.2
                    }
                    candidates.add(ScoredWord(word, freq, freq * distancePenalty))
                }
            }
        }

        if (candidates.size > 1) {
            candidates.sortByDescending { scored -> scored.score }
        }

        // However large maxCandidateCount is, at most 8 candidates are returned.
        val selected = candidates.take(maxCandidateCount.coerceAtMost(8))

        return selected.mapIndexed { index: Int, scored: ScoredWord ->
            val isExactMatch = scored.word == lowercaseComposing

            WordSuggestionCandidate(
                text = applyCase(scored.word, composing),
                secondaryText = null,
                confidence = scored.score / 255.0,
                isEligibleForAutoCommit = isExactMatch && index == 0 && scored.freq >= 200,
                isEligibleForUserRemoval = true,
                sourceProvider = this
            )
        }
    }

    override suspend fun notifySuggestionAccepted(subtype: Subtype, candidate: SuggestionCandidate) {
        if (Flog.checkShouldFlog(0x80000000u, 8u)) {
            Flog.log(8u, candidate.toString())
        }
    }

    override suspend fun notifySuggestionReverted(subtype: Subtype, candidate: SuggestionCandidate) {
        if (Flog.checkShouldFlog(0x80000000u, 8u)) {
            Flog.log(8u, candidate.toString())
        }
    }

    /**
     * Nothing is removed; the call only logs and always reports false.
     */
    override suspend fun removeSuggestion(subtype: Subtype, candidate: SuggestionCandidate): Boolean {
        if (Flog.checkShouldFlog(0x80000000u, 8u)) {
            Flog.log(8u, candidate.toString())
        }
        return false
    }

    override suspend fun getListOfWords(subtype: Subtype): List<String> = wordData.withLock { it.keys.toList() }

    /**
     * The word is looked up by its exact key, with no lowercasing, and a missing word gives 0.0.
     */
    override suspend fun getFrequencyForWord(subtype: Subtype, word: String): Double = wordData.withLock { wd ->
        wd.getOrDefault(word, 0).toDouble() / 255.0
    }

    override suspend fun destroy() {}

    /** The frequency of the lowercased word [lowered]; keys keep the data file's case, so they are compared lowercased. */
    private fun Map<String, Int>.frequencyOf(lowered: String): Int? =
        this[lowered] ?: entries.firstOrNull { it.key.lowercase() == lowered }?.value

    /**
     * "HE" turns "hello" into "HELLO" and "He" into "Hello"; a single capital "H" also counts as
     * all upper case, so it yields "HELLO".
     */
    private fun applyCase(word: String, original: String): String {
        if (original.isEmpty() || word.isEmpty()) return word

        return when {
            original.all { it.isUpperCase() } -> word.uppercase()
            original[0].isUpperCase() -> word.replaceFirstChar { it.uppercase() }
            else -> word
        }
    }

    private suspend fun findCorrections(word: String, limit: Int): List<String> {
        return findCorrectionsWithFreq(word, limit).map { it.word }
    }

    private data class CorrectionResult(val word: String, val freq: Int, val distance: Int)

    /**
     * Only words with frequency 160 or more, a length within 2 of the input and a distance of 1 or
     * 2 are kept, so an exact match at distance 0 never appears.
     */
    private suspend fun findCorrectionsWithFreq(word: String, limit: Int): List<CorrectionResult> {
        if (word.length < 2) return emptyList()

        // Lowest frequency at the head, so trimming drops the least frequent corrections
        val results = PriorityQueue<CorrectionResult> { a, b -> a.freq.compareTo(b.freq) }

        wordData.withLock { wd ->
            for ((dictWord, freq) in wd) {
                if (freq < 160) continue

                val lengthDiff = abs(dictWord.length - word.length)
                if (lengthDiff > 2) continue

                val distance = weightedEditDistance(word, dictWord.lowercase())
                if (distance in 1..2) {
                    results.add(CorrectionResult(dictWord, freq, distance))
                    // Trimming happens once the queue passes three times the limit: with limit 10,
                    // the 31st entry drops the queue back to the 10 most frequent, whatever their
                    // distance.
                    if (results.size > limit * 3) {
                        while (results.size > limit) results.poll()
                    }
                }
            }
        }

        /**
         * Distance 1 comes before distance 2, and within equal distance the more frequent word
         * comes first.
         */
        return results.toList()
            .sortedWith(compareBy<CorrectionResult> { it.distance }.thenByDescending { it.freq })
            .take(limit)
    }

    /**
     * Inserting or deleting costs 1, substituting a neighbouring key costs 1 and any other letter
     * costs 2, so "cst" is 1 from "cat" because 's' lies next to 'a', while "cmt" is 2.
     */
    private fun weightedEditDistance(s1: String, s2: String): Int {
        val len1 = s1.length
        val len2 = s2.length

        // Strings differing in length by more than 2 are rejected without running the table.
        if (abs(len1 - len2) > 2) return Int.MAX_VALUE

        // Only two rows are kept: prev holds row i − 1, and each finished row is copied back into
        // it, so prev[len2] is the full distance at the end.
        val prev = IntArray(len2 + 1) { it }
        val curr = IntArray(len2 + 1)

        for (i in 1..len1) {
            curr[0] = i
            for (j in 1..len2) {
                val cost = when {
                    s1[i - 1] == s2[j - 1] -> 0
                    areAdjacentKeys(s1[i - 1], s2[j - 1]) -> 1
                    else -> 2
                }

                curr[j] = minOf(
                    prev[j] + 1,
                    curr[j - 1] + 1,
                    prev[j - 1] + cost
                )

                // Swapped neighbouring characters
                if (i > 1 && j > 1 &&
                    s1[i - 1] == s2[j - 2] &&
                    s1[i - 2] == s2[j - 1]) {
                    curr[j] = minOf(curr[j], prev[j - 1])
                }
            }
            curr.copyInto(prev, 0, 0, len2 + 1)
        }

        return prev[len2]
    }

    private fun areAdjacentKeys(a: Char, b: Char): Boolean {
        val neighbors = QWERTY_NEIGHBORS[a.lowercaseChar()] ?: return false
        return neighbors.contains(b.lowercaseChar())
    }

    /**
     * freq is the raw dictionary frequency used for the auto-commit check, and score is the
     * ranking value after the exact-match, length or distance weighting.
     */
    private data class ScoredWord(val word: String, val freq: Int, val score: Double)
}
