package dev.garroren.florisboard.ime.ai

import android.content.Context
import android.os.Build
import android.util.Log
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Fetches app notices from the backend and posts responses back.
 */
class NoticeService(context: Context) {

    companion object {
        private const val TAG = "NoticeService"
        private val NOTICES_URL get() = AiApiClient.baseUrl + "notices.php"
        private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()

        // Keys for "show once per device" tracking
        private const val PREFS_NAME = "aikeys_notice_prefs"
        private const val KEY_LAST_SEEN = "last_seen_notice_id"
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val json = Json {
        // Lets the backend add fields without breaking decoding.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Fetches the current active notice from the backend.
     *
     * Returns null if:
     *  - No active notice exists
     *  - The notice was already seen (based on last_seen_notice_id stored locally)
     *  - A network error occurred (silent fail — never blocks the app)
     */
    suspend fun fetchActiveNotice(): AppNotice? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url(NOTICES_URL)
                .get()
                .build()

            val response = client.newCall(request).execute()
            // The HTTP status is not checked; an error body that fails to decode lands in the
            // catch and yields null.
            val bodyStr = response.body?.string() ?: return@withContext null

            val apiResponse = json.decodeFromString(NoticeApiResponse.serializer(), bodyStr)
            // A missing notice field means no active notice, not an error.
            val notice = apiResponse.notice ?: return@withContext null

            // Check if already seen — show-once-per-device logic
            val lastSeen = prefs.getString(KEY_LAST_SEEN, null)
            // Only one id is stored, so marking a newer notice makes any older one showable again.
            if (lastSeen == notice.id) return@withContext null

            notice
        } catch (e: Exception) {
            // Every failure becomes null, so callers cannot tell errors from having no notice.
            Log.e(TAG, "Failed to fetch notice: ${e.message}")
            null
        }
    }

    /**
     * Marks a notice as seen so it won't be shown again on this device.
     */
    fun markAsSeen(noticeId: String) {
        // Overwrites the single stored id; apply() persists asynchronously, but later reads see
        // the new value in memory at once.
        prefs.edit().putString(KEY_LAST_SEEN, noticeId).apply()
    }

    /**
     * Posts the user's Yes/No response to the backend.
     * Blank user name and bio are replaced with defaults.
     */
    suspend fun recordResponse(
        noticeId: String,
        action: String,
        userName: String,
        userBio: String,
        appVersion: String
    ) = withContext(Dispatchers.IO) {
        try {
            // Sent as "<manufacturer> <model> (Android <release>)".
            val deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})"
            val body = json.encodeToString(
                NoticeResponseBody.serializer(),
                NoticeResponseBody(
                    noticeId = noticeId,
                    action = action,
                    userName = userName.ifBlank { "App User" },
                    userBio = userBio.ifBlank { "AI Keys user" },
                    device = deviceInfo,
                    appVersion = appVersion
                )
            )

            val request = Request.Builder()
                .url(NOTICES_URL)
                .header("Content-Type", "application/json")
                .post(body.toRequestBody(JSON_MEDIA))
                .build()

            // The response content is ignored; closing frees the connection, and a failed status
            // is not reported.
            client.newCall(request).execute().close()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to record response: ${e.message}")
        }
    }
}
