/*
 * Shows a two-button dialog for one note, identified by the id passed in, to either delete it or
 * restore it using the title, text and flag strings given at construction. onCreate wires both
 * buttons and builds the helper objects, so the actions only work once the dialog has been
 * created. Each click runs its action and then dismisses the dialog. On success it shows a toast
 * and restarts AllNotesActivity in a cleared task.
 */
package com.om.notescreator.Utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button

import com.om.notescreator.R
import com.om.notescreator.activity.allnotes.AllNotesActivity
import com.om.notescreator.webapi.viewmodel.NotesViewModel

class DialogClass(
    context: Context, id: String,
    var st_title: String,
    var st_notes: String,
    var archive: String,
    var favorite: String,
    var hideStatus: String
) :
    Dialog(context), View.OnClickListener {
    lateinit var activity: Activity
    lateinit var yes: Button
    lateinit var no: Button
    lateinit var commonUtils: CommonUtils
    lateinit var notesID : String
    lateinit var notesViewModel : NotesViewModel
    lateinit var preferences: Preferences
    init {
        // The context must be an Activity; any other context makes this cast throw when the dialog
        // is constructed.
        activity = context as Activity
        notesID = id
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.custom_dialog)
        yes = findViewById(R.id.btn_Restore)
        no = findViewById(R.id.btn_Delete)
        yes.setOnClickListener(this)
        no.setOnClickListener(this)
        commonUtils = CommonUtils(activity)
        notesViewModel = NotesViewModel(activity)
        preferences    = Preferences(activity)
    }

    /**
     * The dismiss below runs after every click, including ids matched by neither branch.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_Delete -> Delete()
            R.id.btn_Restore -> RestoreNoteApiCall()
            else -> {
            }
        }
        dismiss()
    }

    fun Delete() {
        notesViewModel.deleteNote(notesID)
        // Reads the view model's flag right after the call; both false and null take the else
        // branch and just close the dialog.
        if(notesViewModel.responseDeleteNote == true){
            commonUtils.toast(activity,"Your Note is Deleted")
            commonUtils.startActivityWithFinishClearTask(AllNotesActivity::class.java)
            dismiss()
        }else{
            dismiss()
        }
    }

    fun RestoreNoteApiCall(){
        notesViewModel.RestoreNotes(notesID,st_title,st_notes,archive,favorite,hideStatus)
        // On failure the user gets a discard message and stays on the current screen instead of
        // going to the notes list.
        if(notesViewModel.responseRestoreNotes == true){
            commonUtils.toast(activity,"Your Note Restored successfully")
            commonUtils.startActivityWithFinishClearTask(AllNotesActivity::class.java)
        }else{
            commonUtils.toast(activity,"Your Note is Discarded")
        }
    }

}
