/*
 * Lets the user write a new note or edit a stored one, then sends it to NotesViewModel to add,
 * update, archive, hide or bin it. onCreate reads the note id, navigation flag and user id from
 * Preferences, then binds views, decides between create and update mode in flagUpdate, and wires
 * listeners in onClick. Saves from the button and from the dialogs go through btn_flagCheck, which
 * picks addNoteApiCall or updateNoteApiCall from flag. On success the app reopens AllNotesActivity
 * with the task cleared; otherwise it goes back. The bottom sheet include_view is toggled by
 * showHideMenu, which wires the sheet's actions through MoreMenu each time it opens.
 */
package com.om.notescreator.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.om.notescreator.R
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.activity.allnotes.AllNotesActivity
import com.om.notescreator.webapi.viewmodel.NotesViewModel

class NewNoteActivity : AppCompatActivity() {

    lateinit var preferences: Preferences
    lateinit var notesViewModel: NotesViewModel
    /**
     * Id of the note being edited, matched against the ids in the loaded lists and sent with
     * update and bin calls; MoreMenu treats the string "null" as no stored id.
     */
    lateinit var notesID: String
    /**
     * Read from Preferences as "0", "1" or "2"; it selects which list loads the note, the starting
     * archive state and the toast text.
     */
    lateinit var navigationFlag: String
    /**
     * "Y" or "N", assigned in onCreate only for navigation flags "0", "1" and "2"; as a lateinit
     * it throws if read while unassigned, so archive, save and menu actions need one of those
     * flags.
     */
    lateinit var archiveFlag: String
    lateinit var hideFlag: String
    lateinit var favoriteFlag: String
    /**
     * True in update mode, which makes btn_flagCheck call updateNoteApiCall instead of
     * addNoteApiCall.
     */
    var flag = false
    lateinit var et_note: EditText
    lateinit var et_title: EditText
    lateinit var btn_save: Button
    lateinit var backarrow: ImageView
    /**
     * Filled when the stored note loads or when a save or copy reads the edit texts; MoreMenu
     * checks whether it is initialized before binning.
     */
    lateinit var st_title: String
    lateinit var st_notes: String
    lateinit var positiveText: String
    lateinit var archive_newNote: ImageView
    lateinit var hide_newNote: ImageView
    lateinit var moremenu_newNote: ImageView
    lateinit var constraint_editNotes: ConstraintLayout
    lateinit var constraint_title: ConstraintLayout
    lateinit var constraint_copy: ConstraintLayout
    lateinit var constraint_send: ConstraintLayout
    /**
     * The bottom sheet that holds the delete, copy, send and favorite rows; it is hidden whenever
     * an edit text gains focus or the sub layout is tapped.
     */
    lateinit var include_view: View
    lateinit var constraint_del: ConstraintLayout
    lateinit var constraint_favorite: ConstraintLayout
    lateinit var iv_favorite: ImageView
    var fragment: Fragment? = null
    lateinit var constraint_sub: ConstraintLayout
    lateinit var commonUtils: CommonUtils
    lateinit var userId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_note)

        commonUtils = CommonUtils(this)

        preferences = Preferences(this)

        notesID = preferences.getNotesId()
        navigationFlag = preferences.getNavigationFlag()
        userId = preferences.getUid()

        // findViewById must run first because it creates notesViewModel and binds the views that
        // flagUpdate and onClick use.
        findViewById()
        flagUpdate()
        onClick()

        // Navigation "1" opens a note that is already archived, so its icon switches to the
        // unarchive drawable; "0" and "2" start unarchived.
        when (navigationFlag) {

            "0" -> archiveFlag = "N"

            "1" -> {
                archiveFlag = "Y"
                archive_newNote.setImageResource(R.drawable.ic_unarchive_black_48dp)
            }

            "2" -> archiveFlag = "N"

        }

    }

    /**
     * Takes no arguments, so the calls inside it resolve to the Activity's generic
     * findViewById(Int) overload.
     */
    fun findViewById() {

        et_title = findViewById(R.id.et_title_newNote)
        et_note = findViewById(R.id.et_note_newNote)
        btn_save = findViewById(R.id.btn_save_newNote)
        iv_favorite = findViewById(R.id.iv_favorite)
        backarrow = findViewById(R.id.backarrow_newNote)
        archive_newNote = findViewById(R.id.archive_newNote)
        hide_newNote = findViewById(R.id.hide_newNote)
        moremenu_newNote = findViewById(R.id.moremenu_newNote)
        constraint_editNotes = findViewById(R.id.constraint_editNotes)
        constraint_title = findViewById(R.id.constraint_title)
        include_view = findViewById(R.id.bottom_sheet)

        notesViewModel = NotesViewModel(this)

        constraint_del = findViewById(R.id.constraint_delete_bottomsheet)
        constraint_copy = findViewById(R.id.constraint_copy_bottomsheet)
        constraint_send = findViewById(R.id.constraint_send_bottomsheet)
        constraint_favorite = findViewById(R.id.constraint_favorite_bottomsheet)

        constraint_sub = findViewById(R.id.constraint_sub_newNotes)

    }

    /**
     * Preferences value "Update" means a stored note is open: its favorite and hide states come
     * from Preferences and its text loads by navigation flag, while "2" loads no text. A new note
     * defaults to favorite "N" and hide "F".
     */
    fun flagUpdate() {

        if (preferences.getNotesFlag() == "Update") {
            flag = true

            archive_newNote.visibility = View.VISIBLE

            favoriteFlag = preferences.getFavorite()
            hideFlag = preferences.getHideStatus()

            when (navigationFlag) {
                "0" -> getNotesDetails()
                "1" -> getArchiveNotesDetails()
            }

            // Only "N" and "Y" change the icon; any other value leaves the layout's default
            // drawable.
            when (favoriteFlag) {
                "N" -> {
                    iv_favorite.setImageResource(R.drawable.favorite)
                }
                "Y" -> {
                    iv_favorite.setImageResource(R.drawable.favorite_done)
                }
            }

            when (hideFlag) {

                "N" -> {
                    hide_newNote.setImageResource(R.drawable.ic_hide_24dp);
                }
                "Y" -> {
                    hide_newNote.setImageResource(R.drawable.ic_visibility_24dp);
                }
            }

        } else {

            flag = false
            favoriteFlag = "N"
            hideFlag = "F"
        }

    }

    /**
     * Starts the fetch for userId, then observes the LiveData for the lifetime of the activity; on
     * each emission it scans for the entry whose id equals notesID and copies its title and body
     * into the fields. With no match, the fields stay empty and st_title stays uninitialized.
     */
    fun getNotesDetails() {
        notesViewModel.allNotesList(userId)
        notesViewModel.getAllNotesList().observe(this, Observer { title ->
            if (title != null) {

                for (listOfTitle in title) {

                    if (notesID == listOfTitle.id) {

                        st_title = listOfTitle.title
                        st_notes = listOfTitle.notes

                        et_title.setText(st_title)
                        et_note.setText(st_notes)

                    }

                }

            }
        })
    }

    /**
     * Same lookup as getNotesDetails, but over the archived list, used when navigation flag is
     * "1".
     */
    fun getArchiveNotesDetails() {
        notesViewModel.allArchiveList(userId)
        notesViewModel.getArchiveNotesList().observe(this, Observer { title ->

            if (title != null) {

                for (listOfTitle in title) {

                    if (notesID == listOfTitle.id) {

                        st_title = listOfTitle.title
                        st_notes = listOfTitle.notes

                        et_title.setText(st_title)
                        et_note.setText(st_notes)

                    }

                }

            }
        })
    }

    private fun onClick() {

        constraint_sub.setOnClickListener { include_view.visibility = View.GONE }

        et_title.setOnClickListener {
            et_title.requestFocus()
            showKeyboard(et_title)
        }

        et_title.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                include_view.visibility = View.GONE
            }
        }

        et_note.setOnClickListener {
            et_note.requestFocus()

            showKeyboard(et_note)
        }

        et_note.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                include_view.visibility = View.GONE
            }
        }

        // Saves with the archive, favorite and hide values as they currently stand.
        btn_save.setOnClickListener {
            btn_flagCheck(archiveFlag, favoriteFlag, hideFlag)
        }

        backarrow.setOnClickListener { onBackPressed() }

        // The dialog label follows the current state, and the positive button saves with the
        // opposite archive value. For example, archiveFlag "N" shows "Archive" and calls
        // btn_flagCheck("Y", …). archiveFlag itself is not changed here.
        archive_newNote.setOnClickListener {

            if (archiveFlag == "N") {
                positiveText = "Archive"
            } else if (archiveFlag == "Y") {
                positiveText = "Unarchive"
            }

            val dialog = AlertDialog.Builder(this)
            dialog.setTitle(positiveText).setMessage("Are you sure you want to $positiveText this note ?").setPositiveButton(positiveText) { d, _ ->
                if (archiveFlag == "N") {
                    btn_flagCheck("Y", favoriteFlag, hideFlag)
                } else if (archiveFlag == "Y") {
                    btn_flagCheck("N", favoriteFlag, hideFlag)
                }
                d.dismiss()
            }.setNegativeButton("Cancel") { d, _ ->
                d.dismiss()
            }
            val alert = dialog.create()
            alert.show()

        }

        moremenu_newNote.setOnClickListener {
            showHideMenu()
        }

        // Saves with hide status "T" only when hideFlag is "F", the new-note default; for stored
        // notes with "N" or "Y" the button just closes the dialog.
        hide_newNote.setOnClickListener {

            val dialog = AlertDialog.Builder(this)
            dialog.setTitle("Hide Note")
                    .setMessage("Are you sure you want to Hide this note ?")
                    .setPositiveButton("Hide") { d, _ ->
                        if (hideFlag == "F") {
                            btn_flagCheck(archiveFlag, favoriteFlag, "T")
                        }
                        d.dismiss()
                    }
                    .setNegativeButton("Cancel") { d, _ ->
                        d.dismiss()
                    }
            val alert = dialog.create()
            alert.show()

        }

    }

    /**
     * Trims both fields before saving; empty text is still passed on to the add or update call.
     */
    fun btn_flagCheck(archive: String, favorite: String, hideStatus: String) {

        st_title = et_title.text.toString().trim()
        st_notes = et_note.text.toString().trim()

        if (!flag) {
            addNoteApiCall(st_title, st_notes, archive, favorite, hideStatus)
        } else if (flag) {
            updateNoteApiCall(st_title, st_notes, archive, favorite, hideStatus)
        }

    }

    /**
     * Reads responseAddNote right after addNote returns. The progress dialog is dismissed in both
     * branches. Success shows the archive-aware toast and restarts AllNotesActivity with the task
     * cleared; failure shows the discarded toast and goes back.
     */
    fun addNoteApiCall(st_title: String, st_notes: String, archive: String, favorite: String, st_hideStatus: String) {
        commonUtils.ShowDialog()
        notesViewModel.addNote(st_title, st_notes, archive, favorite, st_hideStatus)
        if (notesViewModel.responseAddNote) {
            commonUtils.DismissDialog()
            showToast(archive)
            commonUtils.startActivityWithFinishClearTask(AllNotesActivity::class.java)
        } else {
            commonUtils.DismissDialog()
            commonUtils.toast(this, "Your Note is Discarded")
            onBackPressed()
        }
    }

    /**
     * Same flow as addNoteApiCall, but it sends notesID so the stored note is replaced, and it
     * checks responseUpdateNote.
     */
    fun updateNoteApiCall(st_title: String, st_notes: String, archive: String, favorite: String, st_hideStatus: String) {
        commonUtils.ShowDialog()
        notesViewModel.updateNote(notesID, st_title, st_notes, archive, favorite, st_hideStatus)
        if (notesViewModel.responseUpdateNote) {
            commonUtils.DismissDialog()
            showToast(archive)
            commonUtils.startActivityWithFinishClearTask(AllNotesActivity::class.java)
        } else {
            commonUtils.DismissDialog()
            commonUtils.toast(this, "Your Note is Discarded")
            onBackPressed()
        }
    }

    /**
     * Sends the note with its current flags to BinNotes without a progress dialog; success moves
     * to AllNotesActivity with the task cleared.
     */
    fun DeleteNoteApiCall(st_title: String, st_notes: String, archive: String, favorite: String, st_hideStatus: String) {
        notesViewModel.BinNotes(notesID, st_title, st_notes, archive, favorite, st_hideStatus)
        if (notesViewModel.responseBinNotes) {
            commonUtils.toast(this, "Your Note is Moved to Bin")
            commonUtils.startActivityWithFinishClearTask(AllNotesActivity::class.java)
        } else {
            commonUtils.toast(this, "Your Note is Discarded")
            onBackPressed()
        }
    }

    /**
     * Picks the text from navigation flag and the saved archive value. For example, flag "1" with
     * archive "N" shows "Your Notes is UnArchived". Any other navigation flag shows no toast.
     */
    fun showToast(archive: String) {
        when (navigationFlag) {

            "0" -> {
                if (archive == "Y") {
                    commonUtils.toast(this, "Your Note is Archived")
                } else {
                    commonUtils.toast(this, "Your Note is Saved")
                }
            }

            "1" -> {
                if (archive == "Y") {
                    commonUtils.toast(this, "Your Archived Note is Saved")
                } else if (archive == "N") {
                    commonUtils.toast(this, "Your Notes is UnArchived")
                }
            }
            "2" -> {
                if (archive == "Y") {
                    commonUtils.toast(this, "Your Note is Archived")
                } else if (archive == "N") {
                    commonUtils.toast(this, "Your Note is Saved")
                }
            }
        }
    }

    /**
     * super.onBackPressed runs first, then AllNotesActivity is started through commonUtils.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        commonUtils.startActivityWithFinish(AllNotesActivity::class.java)
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard as a non-forced request, and the bottom sheet is hidden
     * so it does not cover the text.
     */
    fun showKeyboard(view: View) {

        val keyboard = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        include_view.visibility = View.GONE
    }

    /**
     * Called by showHideMenu each time the sheet opens, so these listeners are set again on every
     * opening. Each row first calls showHideMenu, which closes the visible sheet.
     */
    fun MoreMenu() {

        constraint_del.setOnClickListener {
            showHideMenu()

            // The string "null" in notesID marks a note that has no stored id, and st_title stays
            // unset until the stored note has loaded. Either way there is nothing to bin and the
            // screen just goes back.
            if (notesID != "null" && ::st_title.isInitialized) {
                DeleteNoteApiCall(st_title, st_notes, archiveFlag, favoriteFlag, hideFlag)
            } else {
                onBackPressed()
            }
        }

        // Reads the edit texts afresh; when both are empty, nothing is saved and the screen goes
        // back.
        constraint_copy.setOnClickListener {
            showHideMenu()
            st_title = et_title.text.toString().trim()
            st_notes = et_note.text.toString().trim()
            if (st_title.isEmpty() && st_notes.isEmpty()) {
                commonUtils.toast(this, "Your Note is Discarded")
                onBackPressed()

            } else if (!flag) {

                showHideMenu()
                addNoteApiCall(st_title, st_notes, archiveFlag, favoriteFlag, hideFlag)
                addNoteApiCall(st_title, st_notes, archiveFlag, favoriteFlag, hideFlag)

            } else if (flag) {

                addNoteApiCall(st_title, st_notes, archiveFlag, favoriteFlag, hideFlag)
                updateNoteApiCall(st_title, st_notes, archiveFlag, favoriteFlag, hideFlag)

            }

        }

        // Changes only the local favoriteFlag and icon; the new value is stored on the next save,
        // archive, hide or copy.
        constraint_favorite.setOnClickListener {

            showHideMenu()

            when (favoriteFlag) {
                "N" -> {
                    iv_favorite.setImageResource(R.drawable.favorite_done)
                    commonUtils.toast(this, "Note is favorite")
                    favoriteFlag = "Y"
                }
                "Y" -> {
                    iv_favorite.setImageResource(R.drawable.favorite)
                    favoriteFlag = "N"
                    commonUtils.toast(this, "Note is Un-favorite")
                }
            }

        }

        // Shares the note body as plain text through the system chooser, with a fixed subject
        // string.
        constraint_send.setOnClickListener {

            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "text/plain"

            showHideMenu()

            val text = et_note.text.toString()
            val subject = "Subject Here"
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, text)

            startActivity(Intent.createChooser(emailIntent, "Send via"))

        }

        constraint_send.setOnClickListener {

            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "text/plain"

            showHideMenu()

            val text = et_note.text.toString()
            val subject = "Subject Here"
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, text)

            startActivity(Intent.createChooser(emailIntent, "Send via"))

        }
    }

    /**
     * Toggles the sheet; opening it also wires its row actions through MoreMenu.
     */
    fun showHideMenu() {

        if (include_view.visibility == View.GONE) {
            include_view.visibility = View.VISIBLE
            MoreMenu()
        } else {
            include_view.visibility = View.GONE
        }

    }
}
