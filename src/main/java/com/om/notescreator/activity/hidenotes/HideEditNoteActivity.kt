/*
 * Lets the user edit or unhide one hidden note. onCreate binds the views and helpers, reads the
 * note id and user id from preferences, then asks the view model for the user's hidden notes and
 * fills the title and body fields from the entry with the matching id. Saving and unhiding both go
 * through btn_flagCheck, which trims the text fields and passes them, with the note's archive,
 * favorite and hide flags, to updateNoteApiCall. That call checks the view model's update result
 * and either reopens the hidden-notes list or shows a discard toast and goes back.
 */
package com.om.notescreator.activity.hidenotes

import android.content.DialogInterface
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.om.notescreator.R
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.webapi.model.NotesPOJO
import com.om.notescreator.webapi.viewmodel.NotesViewModel

class HideEditNoteActivity : AppCompatActivity() {
    lateinit var commonUtils: CommonUtils
    lateinit var preferences: Preferences
    lateinit var et_title: EditText
    lateinit var et_note: EditText
    lateinit var btn_save: Button
    lateinit var backarrow: ImageView
    lateinit var st_title: String
    lateinit var st_notes: String
    lateinit var hide_HideEditNote: ImageView
    lateinit var notesViewModel: NotesViewModel
    lateinit var notesID: String
    lateinit var userId: String
    lateinit var constraint_editNotes: ConstraintLayout
    lateinit var constraint_title: ConstraintLayout
    lateinit var archive: String
    lateinit var favorite: String
    lateinit var hideStatus: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hide_edit_note)

        // Order matters: findViewById creates preferences and notesViewModel, which the next two
        // calls read, so calling them first would throw on an uninitialized lateinit property.
        findViewById()
        getDataFromPref()
        getNotesDetails()

        onClick()

    }

    private fun getDataFromPref() {
        notesID = preferences.getNotesId()
        userId = preferences.getUid()

    }



    /**
     * Each time the observed list is delivered, the matching note's values replace the fields and
     * the edit boxes, overwriting any text typed so far.
     */
    fun getNotesDetails() {
        notesViewModel.allHiddenList(userId)
        notesViewModel.getHiddenNotesList().observe(this,
            Observer<List<NotesPOJO>?> { notesPojoList ->
                if (notesPojoList != null) {
                    for (notesPOJO in notesPojoList) {
                        // Every entry is checked, so if several entries share the id, the last
                        // one's values are the ones kept.
                        if (notesID.equals(notesPOJO.id)) {
                            st_title = notesPOJO.title
                            st_notes = notesPOJO.notes
                            archive = notesPOJO.archive
                            favorite = notesPOJO.favorite
                            // These fields stay uninitialized until a note with notesID arrives,
                            // so save and unhide do nothing before that.
                            hideStatus = notesPOJO.hideStatus
                            et_title.setText(st_title)
                            et_note.setText(st_notes)
                        }
                    }
                }
            })
    }

    fun findViewById() {
        preferences = Preferences(this)
        commonUtils = CommonUtils(this)
        et_title = findViewById(R.id.et_title_HideEditNote)
        et_note = findViewById(R.id.et_note_HideEditNote)
        btn_save = findViewById(R.id.btn_save_HideEditNote)
        backarrow = findViewById(R.id.backarrow_HideEditNote)
        hide_HideEditNote = findViewById(R.id.hide_HideEditNote)
        constraint_editNotes = findViewById(R.id.constraint_HideEditNotes)
        constraint_title = findViewById(R.id.constraint_HideEditTitle)
        notesViewModel = NotesViewModel(this)
    }

    private fun onClick() {
        backarrow.setOnClickListener { onBackPressed() }

        //Unhide Note
        hide_HideEditNote.setOnClickListener {
            val builder =
                AlertDialog.Builder(this@HideEditNoteActivity)
            builder.setTitle("UnHide Note")
                .setMessage("Are you sure you want to UnHide this note ?")
                .setPositiveButton("UnHide",
                    DialogInterface.OnClickListener { dialog, which ->
                        if (::hideStatus.isInitialized && hideStatus.equals("T")){
                            // Unhiding happens only when the note is currently hidden ("T"). It
                            // keeps the stored archive and favorite flags and sends "F" as the new
                            // hide flag.
                            btn_flagCheck(archive, favorite, "F")
                        }
                        dialog.dismiss()
                    })
                .setNegativeButton("Cancel",
                    DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
            val alertDialog = builder.create()
            alertDialog.show()

        }

        //Button Save Note
        btn_save.setOnClickListener { if (::hideStatus.isInitialized) btn_flagCheck(archive, favorite, hideStatus) }
    }

    /**
     * The parameters shadow the fields of the same name. Only the title and body come from the
     * edit boxes, trimmed so that "  Milk " is sent as "Milk".
     */
    fun btn_flagCheck(
        archive: String,
        favorite: String,
        hideStatus: String
    ) {
        st_title = et_title.text.toString().trim()
        st_notes = et_note.text.toString().trim()

      
            updateNoteApiCall(st_title, st_notes, archive, favorite, hideStatus)
       
    }

    fun updateNoteApiCall(
        st_title: String,
        st_notes: String,
        archive: String,
        favorite: String,
        st_hideStatus: String
    ) {
        // The progress dialog is dismissed in both branches below.
        commonUtils.ShowDialog()
        notesViewModel.updateNote(
            notesID,
            st_title,
            st_notes,
            archive,
            favorite,
            st_hideStatus
        )
        // The branch uses whatever value responseUpdateNote holds at the moment updateNote
        // returns.
        if (notesViewModel.responseUpdateNote) {
            commonUtils.DismissDialog()

            // On success, the task is cleared and the hidden-notes list is started fresh, so the
            // updated note is shown there.
            commonUtils.startActivityWithFinishClearTask(HideNotesActivity::class.java)
        } else {
            commonUtils.DismissDialog()
            commonUtils.toast(this, "Your Note is Discarded")
            // This goes through the override below, so the failure path also ends on
            // HideNotesActivity.
            onBackPressed()
        }
    }

    /**
     * The back arrow, hardware back and the failure path all land here. The superclass handles
     * back first, then commonUtils opens HideNotesActivity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        commonUtils.startActivityWithFinish(HideNotesActivity::class.java)
    }
}
