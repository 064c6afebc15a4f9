/*
 * Reads a whole asset file as text, closing its stream afterwards.
 */
package org.florisboard.lib.android

import android.content.res.AssetManager

fun AssetManager.readText(path: String): String = open(path).bufferedReader().use { it.readText() }
