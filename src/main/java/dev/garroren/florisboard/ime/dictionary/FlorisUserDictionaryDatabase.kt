/*
 * Declares the Room database of the user dictionary: one words table at schema version 1, stored
 * in a file named floris_user_dictionary. Locales pass through the nested converters as language
 * tags.
 */
package dev.garroren.florisboard.ime.dictionary

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import dev.garroren.florisboard.lib.FlorisLocale

@Database(entities = [UserDictionaryEntry::class], version = 1)
@TypeConverters(FlorisUserDictionaryDatabase.Converters::class)
abstract class FlorisUserDictionaryDatabase : RoomDatabase() {
    abstract fun userDictionaryDao(): UserDictionaryDao

    /** Locales are stored as language tags; a NULL locale reads as the root locale. */
    class Converters {
        @TypeConverter
        fun localeToString(locale: FlorisLocale?): String? = locale?.languageTag()

        @TypeConverter
        fun stringToLocale(tag: String?): FlorisLocale = FlorisLocale.fromTag(tag ?: "")
    }

    companion object {
        /**
         * Each call builds a new instance; DictionaryManager keeps one, created lazily.
         */
        fun new(context: Context): FlorisUserDictionaryDatabase =
            Room.databaseBuilder(context, FlorisUserDictionaryDatabase::class.java, "floris_user_dictionary").build()
    }
}
