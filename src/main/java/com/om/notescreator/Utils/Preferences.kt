/*
 * Keeps login details, the current note's flag and id, its favorite and hide status, a
 * back-navigation flag and a notes table name as strings in one private shared preferences file.
 * The constructor opens the file once and keeps a single editor that every setter reuses. Each
 * setter puts its values and then commits. Getters read straight from the file and turn a missing
 * key into the text "null" rather than a Kotlin null, so callers must compare against that string.
 */
package com.om.notescreator.Utils

import android.content.Context
import android.content.SharedPreferences

import java.util.HashMap

class Preferences(internal val context: Context) {
        /**
         * Only this app can read the file.
         */
        val PRIVATE_MODE = Context.MODE_PRIVATE
        /**
         * These key names are vars, so reassigning one after saving makes the getters look under
         * the new key and miss the stored value.
         */
        var PREF_USERNAME_LOGIN = "USERNAME"
        var PREF_EMAIL_LOGIN = "EMAIL"
        var PREF_HIDDEN_PIN_LOGIN = "HIDDEN_PIN"
        var PREF_USERID_LOGIN = "USERID"
        var PREF_NOTES_FLAG = "NOTESFLAG"
        var PREF_NOTES_FAVORITE = "NOTESFAVORITE"
        var PREF_NOTES_HIDESTATUS = "NOTESHIDESTATUS"
        var PREF_NOTES_ID = "NOTESID"
        var PREF_NAVIGATION_BACK_FLAG = "NAVIGATION_BACK_FLAG"
        var PREF_NOTES_TABLENAME = "NOTES_TABLENAME"

        var sharedPreferences:SharedPreferences
        var editor:SharedPreferences.Editor

        init {
                // All instances open the same file name, so they share the same stored values.
                sharedPreferences  = context.getSharedPreferences("MyrPref", PRIVATE_MODE)
                 editor = sharedPreferences.edit()

        }

        fun setUserCredential(username: String, email: String, hidden_pin: String) {
                editor.putString(PREF_USERNAME_LOGIN, username)
                editor.putString(PREF_EMAIL_LOGIN, email)
                editor.putString(PREF_HIDDEN_PIN_LOGIN, hidden_pin)
                editor.apply()
                editor.commit()
        }

        fun getUserCredential(): HashMap<String, String> {
                val map = HashMap<String, String>()
                // A nullable String's toString() gives "null" when the key is absent, so a map
                // entry is never a Kotlin null.
                map.put(PREF_USERNAME_LOGIN, (sharedPreferences.getString(PREF_USERNAME_LOGIN, null) as String?).toString())
                map.put(PREF_EMAIL_LOGIN, (sharedPreferences.getString(PREF_EMAIL_LOGIN, null) as String?).toString())
                map.put(PREF_HIDDEN_PIN_LOGIN, (sharedPreferences.getString(PREF_HIDDEN_PIN_LOGIN, null) as String?).toString())
                return map
        }

        fun getUid(): String {
                return (sharedPreferences.getString(PREF_USERID_LOGIN, null) as String?).toString()
        }

        fun setUid(userId: String) {
                editor.putString(PREF_USERID_LOGIN, userId)
                editor.commit()
        }

        /**
         * The flag and note id go into the same commit, so getNotesFlag and getNotesId return
         * values that were saved together.
         */
        fun setNotesFlag(flag: String, notesId: String) {
                editor.putString(PREF_NOTES_FLAG, flag)
                editor.putString(PREF_NOTES_ID, notesId)
                editor.commit()
        }

        fun getNotesFlag(): String {
                return (sharedPreferences.getString(PREF_NOTES_FLAG, null) as String?).toString()
        }

        fun getNotesId(): String {
                return (sharedPreferences.getString(PREF_NOTES_ID, null) as String?).toString()
        }

        fun setNavigationFlag(flag: String) {
                editor.putString(PREF_NAVIGATION_BACK_FLAG, flag)
                editor.commit()
        }

        fun getNavigationFlag(): String {
                return (sharedPreferences.getString(PREF_NAVIGATION_BACK_FLAG, null) as String?).toString()
        }

        /**
         * The favorite and hide values are committed together, just as the notes flag and id are.
         */
        fun setFavorite(flag: String, hideFlag: String) {
                editor.putString(PREF_NOTES_FAVORITE, flag)
                editor.putString(PREF_NOTES_HIDESTATUS, hideFlag)
                editor.commit()
        }

        fun getFavorite(): String {
                return (sharedPreferences.getString(PREF_NOTES_FAVORITE, null) as String?).toString()
        }

        fun getHideStatus(): String {
                return (sharedPreferences.getString(PREF_NOTES_HIDESTATUS, null) as String?).toString()
        }

        fun setNotesTableName(tn:String){
                editor.putString(PREF_NOTES_TABLENAME,tn)
                editor.commit()
        }

        /**
         * Until setNotesTableName has run, this returns the text "null" instead of a table name.
         */
        fun getNotesTableName() : String {
                return (sharedPreferences.getString(PREF_NOTES_TABLENAME, null) as String?).toString()
        }

}
