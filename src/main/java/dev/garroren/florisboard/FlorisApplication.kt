/*
 * Keeps one lazily built instance of each app-wide service on the Application object and hands
 * them out through Context extensions that cast applicationContext to FlorisApplication. Every
 * extension returns a new Lazy that, once read, yields the Application's single instance, so a
 * caller can declare a property "by context.nlpManager()" and defer both the lookup and the
 * construction until first use. onCreate forces only the clipboard manager, so its listener starts
 * with the process.
 */
package dev.garroren.florisboard

import android.app.Application
import android.content.Context
import dev.garroren.florisboard.app.FlorisPreferenceModel
import dev.garroren.florisboard.app.FlorisPreferenceModelImpl
import dev.garroren.florisboard.ime.ai.AiApiClient
import dev.garroren.florisboard.ime.ai.AiManager
import dev.garroren.florisboard.ime.clipboard.ClipboardManager
import dev.garroren.florisboard.ime.dictionary.DictionaryManager
import dev.garroren.florisboard.ime.editor.EditorInstance
import dev.garroren.florisboard.ime.nlp.NlpManager
import dev.garroren.jetpref.datastore.runtime.DataStore

/** Creates and holds the app's single instances, each on first use; the Context extensions below reach them lazily. */
class FlorisApplication : Application() {
    /**
     * Preferences live in a DataStore named florisboard-app-prefs whose model is built by
     * FlorisPreferenceModelImpl; another name would point at a different store.
     */
    val preferenceStore = lazy { DataStore<FlorisPreferenceModel>(this, "florisboard-app-prefs") { FlorisPreferenceModelImpl() } }
    val aiManager = lazy { AiManager(this) }
    val editorInstance = lazy { EditorInstance() }
    val clipboardManager = lazy { ClipboardManager(this) }
    val nlpManager = lazy { NlpManager(this) }
    val dictionaryManager = lazy { DictionaryManager(this) }

    override fun onCreate() {
        super.onCreate()
        // The backend base URL setting: the system property aikeys.backend.url, else BuildConfig's default.
        System.getProperty("aikeys.backend.url")?.takeIf { it.isNotBlank() }?.let { AiApiClient.baseUrl = it }
        clipboardManager.value.startListening()
    }
}

/**
 * The cast throws ClassCastException if the application object is not a FlorisApplication, for
 * example a plain Application in a test.
 */
private val Context.florisApplication: FlorisApplication get() = applicationContext as FlorisApplication

fun Context.appContext(): Lazy<FlorisApplication> = lazy { florisApplication }

fun Context.preferenceStore() = lazy { florisApplication.preferenceStore.value }

fun Context.aiManager() = lazy { florisApplication.aiManager.value }

fun Context.editorInstance() = lazy { florisApplication.editorInstance.value }

fun Context.clipboardManager() = lazy { florisApplication.clipboardManager.value }

fun Context.nlpManager() = lazy { florisApplication.nlpManager.value }

fun Context.dictionaryManager() = lazy { florisApplication.dictionaryManager.value }
