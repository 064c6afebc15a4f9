package dev.garroren.florisboard.ime.clipboard.provider

import android.net.Uri
import androidx.room.TypeConverter

/** Turns the clipboard columns' values into what SQLite stores; mime types are kept as one comma-separated text. */
class Converters {
    @TypeConverter
    fun mimeTypesToString(mimeTypes: List<String>): String = mimeTypes.joinToString(",")

    @TypeConverter
    fun stringToMimeTypes(value: String): List<String> = if (value.isEmpty()) emptyList() else value.split(",")

    @TypeConverter
    fun uriToString(uri: Uri?): String? = uri?.toString()

    @TypeConverter
    fun stringToUri(value: String?): Uri? = value?.let(Uri::parse)

    @TypeConverter
    fun itemTypeToInt(type: ItemType): Int = type.value

    @TypeConverter
    fun intToItemType(value: Int): ItemType = ItemType.fromInt(value)
}
