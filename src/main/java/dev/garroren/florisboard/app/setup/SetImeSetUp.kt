/*
 * Records in the preference store that input-method setup is done by setting isImeSetUp true.
 */
package dev.garroren.florisboard.app.setup

import dev.garroren.florisboard.app.FlorisPreferenceModel
import dev.garroren.jetpref.datastore.runtime.DataStore

suspend fun setImeSetUp(prefs: DataStore<FlorisPreferenceModel>) {
    val model by prefs
    model.internal.isImeSetUp.set(true)
}
