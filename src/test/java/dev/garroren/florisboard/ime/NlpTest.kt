package dev.garroren.florisboard.ime

import android.view.textservice.SuggestionsInfo
import android.view.textservice.TextInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.garroren.florisboard.FlorisApplication
import dev.garroren.florisboard.FlorisSpellCheckerService
import dev.garroren.florisboard.ime.core.Subtype
import dev.garroren.florisboard.ime.dictionary.UserDictionaryEntry
import dev.garroren.florisboard.ime.editor.EditorContent
import dev.garroren.florisboard.ime.nlp.latin.LatinLanguageProvider
import dev.garroren.florisboard.lib.FlorisLocale
import dev.garroren.florisboard.offMain
import dev.garroren.florisboard.startKeyboard
import dev.garroren.florisboard.stopKeyboards
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class NlpTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun closeKeyboards() = stopKeyboards()

    private val app = ApplicationProvider.getApplicationContext<FlorisApplication>()
    private val subtype = Subtype("en-US", "en-US", "English (US)")

    private fun provider() = LatinLanguageProvider(app).also { runBlocking { it.preload(subtype) } }

    @Test
    fun typingShowsSuggestionsAndATapReplacesTheWord() {
        val keyboard = startKeyboard()
        for (key in "hel") compose.onAllNodesWithText(key.toString())[0].performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("hello").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("help")[0].assertExists()
        compose.onAllNodesWithText("hello")[0].performClick()
        assertEquals("hello ", keyboard.text)
    }

    @Test
    fun suggestRanksTheExactWordFirstAndKeepsTheTypedCase() = runBlocking {
        val candidates = provider().suggest(subtype, EditorContent(textBeforeSelection = "The"), 5, false, false)
        assertEquals("The", candidates.first().text)
        assertTrue(candidates.first().isEligibleForAutoCommit)
        assertTrue(candidates.drop(1).all { it.text[0].isUpperCase() })
        assertEquals(
            listOf("HELP", "HELLO"),
            provider().suggest(subtype, EditorContent(textBeforeSelection = "HEL"), 2, false, false).map { it.text },
        )
    }

    @Test
    fun spellAcceptsDictionaryWordsAndCorrectsAOneLetterTypo() = runBlocking {
        val provider = provider()
        val valid = provider.spell(subtype, "Water", emptyList(), emptyList(), 5, false, false).suggestionsInfo
        assertEquals(SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY, valid.suggestionsAttributes)
        val typo = provider.spell(subtype, "thw", emptyList(), emptyList(), 5, false, false).suggestionsInfo
        assertTrue(typo.suggestionsAttributes and SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO != 0)
        assertEquals("the", typo.getSuggestionAt(0))
    }

    @Test
    fun spellCheckerServiceAnswersFromTheProvider() {
        val service = Robolectric.buildService(FlorisSpellCheckerService::class.java).create().get()
        val session = service.createSession()
        val typo = session.onGetSuggestions(TextInfo("thw"), 3)
        assertEquals("the", typo.getSuggestionAt(0))
        assertEquals(0, session.onGetSuggestions(TextInfo("house"), 3).suggestionsCount)
    }

    @Test
    fun userDictionaryStoresFindsUpdatesAndDeletesWords() = offMain {
        val dao = app.dictionaryManager.value.florisUserDictionaryDatabase.userDictionaryDao()
        val german = FlorisLocale.fromTag("de-DE")
        dao.insert(UserDictionaryEntry(0, "okay", 200, null, "ok"))
        dao.insert(UserDictionaryEntry(0, "Okapi", 100, "de-DE", null))
        assertEquals(listOf("okay"), dao.query("oka", FlorisLocale.fromTag("fr-FR")).map { it.word })
        assertEquals(listOf("okay", "Okapi"), dao.query("oka", german).map { it.word })
        assertEquals(listOf("Okapi"), dao.queryAll(german).map { it.word })
        assertEquals(listOf("okay"), dao.queryShortcut("ok").map { it.word })
        val okay = dao.queryExact("okay").single()
        dao.update(okay.copy(frequency = 250))
        assertEquals(250, dao.queryExactFuzzyLocale("okay", german).single().frequency)
        dao.delete(okay)
        assertEquals(listOf("Okapi"), dao.queryAll().map { it.word })
    }
}
