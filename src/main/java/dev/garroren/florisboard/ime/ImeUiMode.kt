/*
 * Pairs each UI mode with a fixed integer; fromInt maps unknown integers, e.g. 7, to TEXT.
 */
package dev.garroren.florisboard.ime

enum class ImeUiMode(val value: Int) {
    TEXT(0),
    MEDIA(1),
    CLIPBOARD(2);

    companion object {
        fun fromInt(i: Int): ImeUiMode = ImeUiMode.entries.find { it.value == i } ?: TEXT
    }

    fun toInt(): Int = value
}
