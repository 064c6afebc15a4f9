/*
 * Tests the preference model and its DataStore. It covers the model's table of declared entries,
 * rejection of two preferences sharing a key, persistence across store instances and the setup
 * helpers. It also checks how the settings activity records the notification-permission answer and
 * whether the keyboard is set up. Stores from newStore share one file name, so a second store
 * reads what the first wrote. withSettingsApp launches and closes the activity on each call, so
 * each call is a fresh launch.
 */
package dev.garroren.florisboard.app

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.garroren.florisboard.FlorisApplication
import dev.garroren.florisboard.FlorisImeService
import dev.garroren.florisboard.app.setup.NotificationPermissionState
import dev.garroren.florisboard.app.setup.setImeSetUp
import dev.garroren.florisboard.app.setup.setNotificationPermission
import dev.garroren.florisboard.idleMain
import dev.garroren.jetpref.datastore.model.PreferenceData
import dev.garroren.jetpref.datastore.model.PreferenceModel
import dev.garroren.jetpref.datastore.runtime.DataStore
import dev.garroren.jetpref.datastore.runtime.PreferenceModelDuplicateKeyException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import androidx.test.core.app.ActivityScenario
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@RunWith(AndroidJUnit4::class)
class PreferencesTest {
    private val app = ApplicationProvider.getApplicationContext<FlorisApplication>()

    /**
     * Each call builds a separate DataStore over the same file name, which the re-read checks rely
     * on.
     */
    private fun newStore() = DataStore<FlorisPreferenceModel>(app, "florisboard-app-prefs") { FlorisPreferenceModelImpl() }

    @Test
    fun modelTableHoldsEachListedPreferenceOnceUnderItsTypedKey() {
        val model = FlorisPreferenceModelImpl()
        val entries = model.declaredPreferenceEntries
        // Pins the number of declared preferences, so adding or removing one means updating this
        // count.
        assertEquals(143, entries.size)
        // Comparing against the set of raw keys shows no two entries share a key, even under
        // different types.
        assertEquals(entries.size, entries.values.map { it.key }.toSet().size)
        // Each map key must equal the TypedKey rebuilt from its entry's type and key, so lookups
        // by TypedKey find the entry.
        entries.forEach { (typedKey, data) -> assertEquals(PreferenceModel.TypedKey(data.type, data.key), typedKey) }
        assertTrue(entries.values.contains(model.internal.notificationPermissionState))
        assertTrue(entries.values.contains(model.theme.editorLevel))
    }

    @Test
    @Config(shadows = [ShadowSyncKeyClash::class], instrumentedPackages = ["dev.garroren.jetpref.datastore.model"])
    fun aModelWithTwoPreferencesUnderOneKeyIsRejectedNamingBoth() {
        // Constructing the model alone triggers the check, and the shadow makes two boolean
        // declarations land on one key.
        val error = assertThrows(PreferenceModelDuplicateKeyException::class.java) { FlorisPreferenceModelImpl() }
        assertEquals("dev.garroren.florisboard.app.FlorisPreferenceModel", error.modelName)
        // The exception maps the clashing key to both property paths, in this order.
        assertEquals(
            mapOf("clipboard__use_internal_clipboard" to listOf("clipboard.useInternalClipboard", "clipboard.syncToFloris")),
            error.duplicates,
        )
    }

    @Test
    fun aValueSetThroughTheStoreIsReadByANewStore() {
        // The by delegate takes the model from the store, so first and second are two models over
        // one file.
        val first by newStore()
        first.keyboard.windowConfig.set("""{"floating":true}""")
        first.clipboard.historySizeLimit.set(7)
        val second by newStore()
        assertEquals("""{"floating":true}""", second.keyboard.windowConfig.get())
        assertEquals(7, second.clipboard.historySizeLimit.get())
        // A preference never set reads back as its default.
        assertEquals(second.localization.activeSubtypeId.default, second.localization.activeSubtypeId.get())
    }

    @Test
    fun setupFunctionsStoreTheirRecords() = runBlocking {
        val store = newStore()
        val model by store
        // Each call overwrites the stored state. The later DENIED wins and survives a newly built
        // store.
        setNotificationPermission(true, store)
        assertEquals(NotificationPermissionState.GRANTED, model.internal.notificationPermissionState.get())
        setNotificationPermission(false, store)
        assertEquals(NotificationPermissionState.DENIED, model.internal.notificationPermissionState.get())
        val reread by newStore()
        assertEquals(NotificationPermissionState.DENIED, reread.internal.notificationPermissionState.get())
        setImeSetUp(store)
        assertTrue(model.internal.isImeSetUp.get())
    }

    /** Starts the settings app, runs [block] on it and closes it again. */
    private fun <T> withSettingsApp(block: (FlorisAppActivity) -> T): T =
        ActivityScenario.launch(FlorisAppActivity::class.java).use { scenario ->
            var result: T? = null
            scenario.onActivity { result = block(it) }
            @Suppress("UNCHECKED_CAST")
            result as T
        }

    /**
     * Robolectric records the permission request the activity makes on launch. Calling
     * onRequestPermissionsResult directly plays the part of the system dialog's reply.
     */
    private fun answerPermissionRequest(granted: Boolean): NotificationPermissionState = withSettingsApp { activity ->
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        // Drains main-looper work queued by the callback before the state is read.
        idleMain()
        // Reads through the application's own store, the one the activity writes to.
        val model by app.preferenceStore.value
        model.internal.notificationPermissionState.get()
    }

    @Test
    fun settingsAppRecordsAGrantedPermission() {
        assertEquals(NotificationPermissionState.GRANTED, answerPermissionRequest(granted = true))
    }

    @Test
    fun settingsAppRecordsARefusedPermissionAndAsksOnlyOnce() {
        assertEquals(NotificationPermissionState.DENIED, answerPermissionRequest(granted = false))
        // After a refusal, a new launch must request nothing, so the last requested permission is
        // null.
        assertEquals(null, withSettingsApp { shadowOf(it).lastRequestedPermission })
    }

    @Test
    fun settingsAppRecordsThatTheKeyboardIsSetUpOnceEnabledAndCurrent() {
        val model by app.preferenceStore.value
        // A launch while the keyboard is neither enabled nor default must leave the flag false.
        withSettingsApp { idleMain() }
        assertFalse(model.internal.isImeSetUp.get())
        val info = InputMethodInfo(app.packageName, FlorisImeService::class.java.name, "AI Keys", null)
        // Makes the service both enabled and the default input method. The flag is expected true
        // only after a launch with both in place.
        shadowOf(app.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(listOf(info))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, info.id)
        withSettingsApp { idleMain() }
        assertTrue(model.internal.isImeSetUp.get())
    }
}

/** Declares clipboard.syncToFloris under the key of clipboard.useInternalClipboard, as a slip in the model would. */
@Implements(PreferenceModel::class)
class ShadowSyncKeyClash {
    @RealObject
    lateinit var model: PreferenceModel

    /**
     * Replaces the model's boolean builder. The sync preference is declared under the
     * internal-clipboard key, and every other key passes through unchanged.
     */
    @Implementation
    protected fun boolean(key: String, default: Boolean): PreferenceData<Boolean> {
        val declared = if (key == "clipboard__sync_to_floris") "clipboard__use_internal_clipboard" else key
        return PreferenceData(model, "boolean", declared, default, { it.toString() }, { it.toBooleanStrict() })
    }
}
