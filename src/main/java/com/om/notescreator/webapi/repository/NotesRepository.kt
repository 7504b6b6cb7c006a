/*
 * Reads and writes one user's notes in Firebase Realtime Database, under the path db_name / notes
 * table name / userId / note key. Each of the four query methods attaches a listener that stays
 * attached and returns a new MutableLiveData. Whenever that user's notes change, the listener
 * refills it with the notes whose string flags (archive, activeStatus, hideStatus) match. All four
 * listeners share the one list field, clearing and refilling it on every change. The write methods
 * build a NotesPOJO and overwrite the whole note node with setValue, and deleteNote removes the
 * node.
 */
package com.om.notescreator.webapi.repository

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.Constants
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.webapi.model.NotesPOJO

/**
 * The context passed in must be an Activity, because the cast to Activity when commonUtils is
 * built throws ClassCastException for any other Context.
 */
class NotesRepository(context: Context) {
    var context: Context = context
    var commonUtils: CommonUtils = CommonUtils(context as Activity)
    /**
     * The table name is read from Preferences once, when the repository is built, so this instance
     * does not see later changes to that preference.
     */
    var TBLM_NOTES: String = Preferences(context).getNotesTableName()
    val db_name: String = Constants.db_name
    lateinit var database: FirebaseDatabase
    lateinit var myRef: DatabaseReference
    /**
     * This single buffer is shared by every listener that getAllItem, getArchiveNotes,
     * getHiddenNotes and getBin attach, and each onDataChange clears it first.
     */
    val list = java.util.ArrayList<NotesPOJO>()


    init {
        database = FirebaseDatabase.getInstance()
        // Every read and write path in this class hangs below this root reference.
        myRef = database.getReference(db_name)
    }

    lateinit var notesRepository: NotesRepository
    /**
     * Builds a new repository from the same context on every call and stores it in
     * notesRepository, rather than reusing one.
     */
    fun getInstance(): NotesRepository {
        notesRepository = NotesRepository(context)
        return notesRepository
    }

    // Active, non-archived, visible notes
    fun getAllItem(userId: String): MutableLiveData<List<NotesPOJO>> {
        val resultLiveData = MutableLiveData<List<NotesPOJO>>()

        // addValueEventListener fires once with the current data and again after every change
        // anywhere under this userId, and nothing here removes the listener.
        myRef.child(TBLM_NOTES).child(userId).addValueEventListener(object :
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                list.clear()
                for (ds in dataSnapshot.children) {
                    // Flags are compared as strings through toString, and a missing child has a
                    // null value that prints as "null", so it never matches. For example, archive
                    // "N", activeStatus "A" and hideStatus "F" is included, while hideStatus "T"
                    // is excluded.
                    if (ds.child("archive").value.toString().equals("N")
                        .and(ds.child("activeStatus").value.toString().equals("A"))
                        .and(ds.child("hideStatus").value.toString().equals("F"))
                    ) {
                        // The fourth to seventh constructor fields are fixed strings and are not
                        // read from the snapshot.
                        list.add(
                            NotesPOJO(
                                ds.child("id").value.toString(),
                                ds.child("title").value.toString(),
                                ds.child("notes").value.toString(),
                                "null",
                                "False",
                                "null",
                                "null",
                                ds.child("activeStatus").value.toString(),
                                ds.child("hideStatus").value.toString(),
                                ds.child("dateTime").value.toString(),
                                ds.child("archive").value.toString(),
                                ds.child("favorite").value.toString()
                            )
                        )

                    }
                }
                // When no note matches, observers receive null rather than an empty list, so they
                // must handle null.
                if (list.size > 0) {
                    resultLiveData.value = commonUtils.reverseList(list)
                } else {
                    resultLiveData.value = null
                }

            }

            // A cancelled read also sets null, so observers cannot tell a failed read from an
            // empty result.
            override fun onCancelled(databaseError: DatabaseError) {
                resultLiveData.value = null
            }
        })


        return resultLiveData
    }

    // Active, archived, visible notes
    fun getArchiveNotes(userId: String): MutableLiveData<List<NotesPOJO>> {
        val resultLiveData = MutableLiveData<List<NotesPOJO>>()

        myRef.child(TBLM_NOTES).child(userId).addValueEventListener(object :
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                list.clear()
                for (ds in dataSnapshot.children) {
                    // This is the same filter as getAllItem except that archive must be "Y", so
                    // each visible active note appears in exactly one of the two lists.
                    if (ds.child("archive").value.toString().equals("Y")
                        .and(ds.child("activeStatus").value.toString().equals("A"))
                        .and(ds.child("hideStatus").value.toString().equals("F"))
                    ) {


                        list.add(
                            NotesPOJO(
                                ds.child("id").value.toString(),
                                ds.child("title").value.toString(),
                                ds.child("notes").value.toString(),
                                "null",
                                "False",
                                "null",
                                "null",
                                ds.child("activeStatus").value.toString(),
                                ds.child("hideStatus").value.toString(),
                                ds.child("dateTime").value.toString(),
                                ds.child("archive").value.toString(),
                                ds.child("favorite").value.toString()
                            )
                        )

                    }
                }
                if (list.size > 0) {
                    resultLiveData.value = commonUtils.reverseList(list)
                } else {
                    resultLiveData.value = null
                }

            }

            override fun onCancelled(databaseError: DatabaseError) {
                resultLiveData.value = null
            }
        })


        return resultLiveData
    }

    // Active, hidden notes
    fun getHiddenNotes(userId: String): MutableLiveData<List<NotesPOJO>> {

        val resultLiveData = MutableLiveData<List<NotesPOJO>>()

        myRef.child(TBLM_NOTES).child(userId).addValueEventListener(object :
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                list.clear()
                for (ds in dataSnapshot.children) {
                    // The archive flag is not checked, so a hidden note shows here whether or not
                    // it is archived.
                    if (ds.child("hideStatus").value.toString().equals("T")
                            .and(ds.child("activeStatus").value.toString().equals("A"))
                    ) {

                        // Unlike the other queries, the fourth field is read from the "label"
                        // child instead of being fixed.
                        list.add(
                            NotesPOJO(
                                ds.child("id").value.toString(),
                                ds.child("title").value.toString(),
                                ds.child("notes").value.toString(),
                                ds.child("label").value.toString(),
                                "False",
                                "null",
                                "null",
                                ds.child("activeStatus").value.toString(),
                                ds.child("hideStatus").value.toString(),
                                ds.child("dateTime").value.toString(),
                                ds.child("archive").value.toString(),
                                ds.child("favorite").value.toString()
                            )
                        )
                    }
                }
                if (list.size > 0) {
                    resultLiveData.value = commonUtils.reverseList(list)
                } else {
                    resultLiveData.value = null
                }

            }

            override fun onCancelled(databaseError: DatabaseError) {
                resultLiveData.value = null
            }
        })


        return resultLiveData
    }

    // Inactive notes (moved to the bin)
    fun getBin(userId: String): MutableLiveData<List<NotesPOJO>> {
        val resultLiveData = MutableLiveData<List<NotesPOJO>>()

        myRef.child(TBLM_NOTES).child(userId).addValueEventListener(object :
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                list.clear()
                for (ds in dataSnapshot.children) {
                    // Only activeStatus "I" is checked, so a binned note appears here whatever its
                    // archive and hide flags are.
                    if (ds.child("activeStatus").value.toString().equals("I")) {
                        list.add(
                            NotesPOJO(
                                ds.child("id").value.toString(),
                                ds.child("title").value.toString(),
                                ds.child("notes").value.toString(),
                                "null",
                                "False",
                                "null",
                                "null",
                                ds.child("activeStatus").value.toString(),
                                ds.child("hideStatus").value.toString(),
                                ds.child("dateTime").value.toString(),
                                ds.child("archive").value.toString(),
                                ds.child("favorite").value.toString()
                            )
                        )
                    }
                }
                if (list.size > 0) {
                    resultLiveData.value = commonUtils.reverseList(list)
                } else {
                    resultLiveData.value = null
                }

            }

            override fun onCancelled(databaseError: DatabaseError) {
                resultLiveData.value = null
            }
        })


        return resultLiveData
    }

    /**
     * Creates the note at userId/keyId with activeStatus "A", so it appears in the query that
     * matches its archive and hideStatus flags.
     */
    fun addNewNotes(
        userId: String,
        keyId: String,
        st_title: String,
        st_notes: String,
        hideStatus: String,
        dateTime: String,
        archive: String,
        favorite: String
    ): Boolean {
        // The fifth field is written as "F" here, while the update, bin and restore methods write
        // "False".
        val card = NotesPOJO(
            keyId, st_title, st_notes, "null", "F", "null",
            "null", "A", hideStatus, dateTime, archive, favorite
        )



        // setValue replaces the whole node at keyId, so an existing note with the same key is
        // overwritten.
        myRef.child(TBLM_NOTES).child(userId).child(keyId).setValue(card)

        // Returns true straight away without waiting for the write or checking its result.
        return true
    }

    fun updateNewNotes(
        userId: String,
        keyId: String,
        st_title: String,
        st_notes: String,
        hideStatus: String,
        dateTime: String,
        archive: String,
        favorite: String
    ): Boolean {
        // Rewrites every field of the note, so callers must pass the current values of any fields
        // they are not changing.
        val card = NotesPOJO(
            keyId, st_title, st_notes, "null", "False", "null",
            "null", "A", hideStatus, dateTime, archive, favorite
        )



        myRef.child(TBLM_NOTES).child(userId).child(keyId).setValue(card)

        return true
    }

     /**
      * Soft delete: setting activeStatus to "I" moves the note into getBin's results and out of
      * every other query, while keeping its content.
      */
     fun BinDeleteNotes(
         userId: String,
         keyId: String,
         st_title: String,
         st_notes: String,
         hideStatus: String,
         dateTime: String,
         archive: String,
         favorite: String
     ): Boolean {


         // The other flags are passed through unchanged, so a note restored later keeps its
         // archive and hide state.
         val card = NotesPOJO(
             keyId, st_title, st_notes, "null", "False", "null",
             "null", "I", hideStatus, dateTime, archive, favorite
         )
         myRef.child(TBLM_NOTES).child(userId).child(keyId).setValue(card)

        return true
    }

    /**
     * Sets activeStatus back to "A". For example, a note with archive "Y" and hideStatus "F"
     * reappears in getArchiveNotes.
     */
    fun RestoreNote(
        userId: String,
         keyId: String,
         st_title: String,
         st_notes: String,
         hideStatus: String,
         dateTime: String,
         archive: String,
         favorite: String
    ):Boolean {
        val card = NotesPOJO(
            keyId, st_title, st_notes, "null", "False", "null",
            "null", "A", hideStatus, dateTime, archive, favorite
        )
        myRef.child(TBLM_NOTES).child(userId).child(keyId).setValue(card)
        return true
    }
    /**
     * Removes the node for good, so the note disappears from every query, including the bin. The
     * method returns true without waiting for the removal to finish.
     */
    fun deleteNote(userId: String,keyId: String):Boolean {
        myRef.child(TBLM_NOTES).child(userId).child(keyId).removeValue()
        return true
    }
}
