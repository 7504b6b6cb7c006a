/*
 * Exposes a user's notes to the UI and forwards note writes to NotesRepository. Each of the four
 * lists (all, archived, hidden, bin) is loaded by calling its allXList(userId) method, which
 * stores the MutableLiveData the repository returns; the matching getter reads that field. Every
 * write method builds CommonUtils and Preferences from the context, reads the user id from
 * Preferences, calls the repository, and sets one shared response flag that all the responseX
 * properties read.
 */
package com.om.notescreator.webapi.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.database.DatabaseReference
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.webapi.model.NotesPOJO
import com.om.notescreator.webapi.repository.NotesRepository

/**
 * The write methods cast context to Activity, so they throw ClassCastException for any other
 * Context.
 */
data class NotesViewModel(var context: Context) : ViewModel() {

    lateinit var notesRepository: NotesRepository
    lateinit var commonUtils: CommonUtils
    lateinit var preferences: Preferences
    lateinit var userId: String
    /**
     * One flag shared by all write methods, so any responseX property reports the outcome of the
     * most recent write of any kind. It starts false.
     */
    var response = false



    lateinit var mutableLiveData: MutableLiveData<List<NotesPOJO>>

    /**
     * Throws UninitializedPropertyAccessException if allNotesList has not run first, because
     * mutableLiveData is lateinit.
     */
    fun getAllNotesList(): LiveData<List<NotesPOJO>> {
        return mutableLiveData
    }

    fun allNotesList(UserId: String) {
        notesRepository = NotesRepository(context).getInstance()
        // Replaces the field with a new LiveData reference, so observers attached to the previous
        // one do not receive its updates.
        mutableLiveData = notesRepository.getAllItem(UserId);
    }



    lateinit var archiveMutableLiveData: MutableLiveData<List<NotesPOJO>>

    fun getArchiveNotesList(): LiveData<List<NotesPOJO>> {
        return archiveMutableLiveData
    }

    fun allArchiveList(UserId: String) {
        notesRepository = NotesRepository(context).getInstance()
        archiveMutableLiveData = notesRepository.getArchiveNotes(UserId);
    }


    /**
     * Filled only by allHiddenList; getHiddenNotesList throws before that.
     */
    lateinit var hiddenMutableLiveData: MutableLiveData<List<NotesPOJO>>

    fun getHiddenNotesList(): LiveData<List<NotesPOJO>> {
        return hiddenMutableLiveData
    }

    fun allHiddenList(UserId: String) {
        notesRepository = NotesRepository(context).getInstance()
        hiddenMutableLiveData = notesRepository.getHiddenNotes(UserId);
    }



    /**
     * Filled only by allBinList; getBinList throws before that.
     */
    lateinit var binMutableLiveData: MutableLiveData<List<NotesPOJO>>

    fun getBinList(): LiveData<List<NotesPOJO>> {
        return binMutableLiveData
    }

    fun allBinList(UserId: String) {
        notesRepository = NotesRepository(context).getInstance()
        binMutableLiveData = notesRepository.getBin(UserId);
    }



    //add new notes
    fun addNote(
        st_title: String,
        st_notes: String, archive: String, favorite: String, st_hideStatus: String
    ) {

        commonUtils = CommonUtils(context as Activity)
        preferences = Preferences(context)
        val reference: DatabaseReference = commonUtils.refFirebase()
        userId = preferences.getUid()

        // A note is skipped only when both title and text fail stringNotNull. With title "" and
        // notes "x", the second check passes, the condition is false, and the note is saved. The
        // non-short-circuit `and` runs both checks.
        if (!commonUtils.stringNotNull(st_title) and !commonUtils.stringNotNull(st_notes)) {
            response = false
        } else {
            // The new note's id is a push key generated from the Firebase reference before the
            // repository write.
            val stKeyId = reference.push().key.toString()
            notesRepository = NotesRepository(context).getInstance()
            notesRepository.addNewNotes(
                userId,
                stKeyId,
                st_title,
                st_notes,
                st_hideStatus,
                commonUtils.getDateTime(),
                archive,
                favorite
            )
            // Set as soon as the repository call returns. It shows that the write was handed off,
            // not that it was stored remotely.
            response = true
        }

    }


    fun updateNote(
        keyId: String,
        st_title: String,
        st_notes: String, archive: String, favorite: String, st_hideStatus: String
    ) {

        commonUtils = CommonUtils(context as Activity)
        preferences = Preferences(context)
        userId = preferences.getUid()

        notesRepository = NotesRepository(context).getInstance()
        notesRepository.updateNewNotes(
            userId,
            keyId,
            st_title,
            st_notes,
            st_hideStatus,
            commonUtils.getDateTime(),
            archive,
            favorite
        )
        // Update has no input check, so it always reports true.
        response = true
    }

    val responseAddNote: Boolean
        get() = response


    /**
     * Reads the same flag as responseAddNote, so both give the same value at any moment.
     */
    val responseUpdateNote: Boolean
        get() = response


    fun BinNotes(
        keyId: String,
        st_title: String,
        st_notes: String, archive: String, favorite: String, st_hideStatus: String
    ) {

        commonUtils = CommonUtils(context as Activity)
        preferences = Preferences(context)
        userId = preferences.getUid()

        notesRepository = NotesRepository(context).getInstance()
        // Sends the note's current fields with a fresh timestamp so the repository can move it to
        // the bin.
        notesRepository.BinDeleteNotes(
            userId,
            keyId,
            st_title,
            st_notes,
            st_hideStatus,
            commonUtils.getDateTime(),
            archive,
            favorite
        )
        response = true
    }

    val responseBinNotes: Boolean
        get() = response


    fun RestoreNotes(
        keyId: String,
        st_title: String,
        st_notes: String, archive: String, favorite: String, st_hideStatus: String
    ) {

        commonUtils = CommonUtils(context as Activity)
        preferences = Preferences(context)
        userId = preferences.getUid()

        notesRepository = NotesRepository(context).getInstance()
        // Mirrors BinNotes, but calls the repository's restore path.
        notesRepository.RestoreNote(
            userId,
            keyId,
            st_title,
            st_notes,
            st_hideStatus,
            commonUtils.getDateTime(),
            archive,
            favorite
        )
        response = true
    }

    val responseRestoreNotes: Boolean
        get() = response


    fun deleteNote(keyId: String) {

        commonUtils = CommonUtils(context as Activity)
        preferences = Preferences(context)
        userId = preferences.getUid()

        notesRepository = NotesRepository(context).getInstance()
        // Deletion needs only the user id and the note key.
        notesRepository.deleteNote(userId, keyId)
        response = true
    }

    val responseDeleteNote: Boolean
        get() = response


}
