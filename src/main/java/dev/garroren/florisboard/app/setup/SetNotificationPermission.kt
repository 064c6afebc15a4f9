/*
 * Saves whether notification permission was granted in the preference store, mapping true to
 * GRANTED and false to DENIED, so only these two states are ever written here.
 */
package dev.garroren.florisboard.app.setup

import dev.garroren.florisboard.app.FlorisPreferenceModel
import dev.garroren.jetpref.datastore.runtime.DataStore

suspend fun setNotificationPermission(isGranted: Boolean, prefs: DataStore<FlorisPreferenceModel>) {
    val model by prefs
    if (isGranted) {
        model.internal.notificationPermissionState.set(NotificationPermissionState.GRANTED)
    } else {
        model.internal.notificationPermissionState.set(NotificationPermissionState.DENIED)
    }
}
