/*
 * Keeps AI settings and account details in a private SharedPreferences file, each property reading
 * and writing its own key.
 */
package dev.garroren.florisboard.ime.ai

import android.content.Context
import android.content.SharedPreferences

class AiCredentialStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("ai_keys_prefs", Context.MODE_PRIVATE)

    var apiKey: String
        get() = prefs.getString("api_key", "") ?: ""
        set(value) { prefs.edit().putString("api_key", value).apply() }

    /**
     * Falls back to a built-in default model name when none has been saved.
     */
    var aiModel: String
        get() = prefs.getString("ai_model", "gpt-4o-mini") ?: "gpt-4o-mini"
        set(value) { prefs.edit().putString("ai_model", value).apply() }

    var userEmail: String
        get() = prefs.getString("user_email", "") ?: ""
        set(value) { prefs.edit().putString("user_email", value).apply() }

    var userName: String
        get() = prefs.getString("user_name", "") ?: ""
        set(value) { prefs.edit().putString("user_name", value).apply() }

    /**
     * Login state rests only on a non-blank apiKey, so a whitespace-only key counts as logged out.
     */
    fun isLoggedIn(): Boolean = apiKey.isNotBlank()

    var ghostTextEnabled: Boolean
        get() = prefs.getBoolean("ghost_text_enabled", true)
        set(value) { prefs.edit().putBoolean("ghost_text_enabled", value).apply() }

    /**
     * Clears the key and user details but keeps aiModel and ghostTextEnabled; apply() updates
     * memory at once and writes to disk asynchronously.
     */
    fun logout() {
        prefs.edit().remove("api_key").remove("user_email").remove("user_name").apply()
    }
}
