/*
 * Declares the queries on the words table, and Room implements each one. FlorisLocale parameters
 * are bound through the database's converters as language tags. The locale variants differ in how
 * they treat rows with a NULL locale: some add them as words of every language, others match them
 * only when the locale argument is null.
 */
package dev.garroren.florisboard.ime.dictionary

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import dev.garroren.florisboard.lib.FlorisLocale

@Dao
interface UserDictionaryDao {
    @Insert
    fun insert(entry: UserDictionaryEntry)

    @Delete
    fun delete(entry: UserDictionaryEntry)

    @Update
    fun update(entry: UserDictionaryEntry)

    /**
     * A substring match, so "an" finds both "banana" and "ant". A % or _ inside word acts as a
     * LIKE wildcard.
     */
    @Query("SELECT * FROM words WHERE word LIKE '%' || :word || '%'")
    fun query(word: String): List<UserDictionaryEntry>

    /**
     * NULL-locale rows are always included. With a null argument, locale = NULL is never true, so
     * only NULL-locale rows come back.
     */
    @Query("SELECT * FROM words WHERE word LIKE '%' || :word || '%' AND (locale = :locale OR locale IS NULL)")
    fun query(word: String, locale: FlorisLocale?): List<UserDictionaryEntry>

    @Query("SELECT * FROM words WHERE shortcut = :shortcut")
    fun queryShortcut(shortcut: String): List<UserDictionaryEntry>

    @Query("SELECT * FROM words WHERE shortcut = :shortcut AND (locale = :locale OR locale IS NULL)")
    fun queryShortcut(shortcut: String, locale: FlorisLocale?): List<UserDictionaryEntry>

    @Query("SELECT * FROM words")
    fun queryAll(): List<UserDictionaryEntry>

    /**
     * Strict: a non-null locale returns only its own rows, and a null one returns only NULL-locale
     * rows.
     */
    @Query("SELECT * FROM words WHERE (locale = :locale AND :locale IS NOT NULL) OR (locale IS NULL AND :locale IS NULL)")
    fun queryAll(locale: FlorisLocale?): List<UserDictionaryEntry>

    @Query("SELECT * FROM words WHERE word = :word")
    fun queryExact(word: String): List<UserDictionaryEntry>

    /**
     * The same strict rule as queryAll(locale), applied to one exact word.
     */
    @Query("SELECT * FROM words WHERE word = :word AND (locale = :locale OR (locale IS NULL AND :locale IS NULL))")
    fun queryExact(word: String, locale: FlorisLocale?): List<UserDictionaryEntry>

    /**
     * Unlike queryExact, a given locale also returns the NULL-locale rows.
     */
    @Query("SELECT * FROM words WHERE word = :word AND (locale = :locale OR locale IS NULL)")
    fun queryExactFuzzyLocale(word: String, locale: FlorisLocale?): List<UserDictionaryEntry>

    /**
     * A NULL locale is one distinct value too, and it is read back through stringToLocale.
     */
    @Query("SELECT DISTINCT locale FROM words")
    fun queryLanguageList(): List<FlorisLocale>

    @Query("DELETE FROM words")
    fun deleteAll()
}
