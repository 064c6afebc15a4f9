package dev.garroren.florisboard.lib.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes

/** Opens the URL held by the string resource [id] in a browser. */
fun Context.launchUrl(@StringRes id: Int) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(id))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
