/*
 * Shows the signed-in user's hidden notes in a two-column staggered grid. onCreate calls init
 * first because CallRecyclerView needs the view model, user id and RecyclerView that init assigns;
 * onClick then wires the back arrow. CallRecyclerView asks NotesViewModel to load hidden notes for
 * the stored user id, then observes the result and puts in a new adapter or clears it on each
 * emission. Leaving the screen launches AllNotesActivity through CommonUtils.
 */
package com.om.notescreator.activity.hidenotes

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.om.notescreator.R
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.activity.allnotes.AllNotesActivity
import com.om.notescreator.webapi.model.NotesPOJO
import com.om.notescreator.webapi.viewmodel.NotesViewModel

class HideNotesActivity : AppCompatActivity() {
    lateinit var  recyclerView: RecyclerView
    private lateinit var list: List<NotesPOJO>
    lateinit var backarrow_hideNotes: ImageView
    private lateinit var preferences: Preferences
    private lateinit var commonUtils: CommonUtils
    private lateinit var notesViewModel: NotesViewModel
    private lateinit var  progressBar: ProgressBar
    private lateinit var userId : String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hide_notes)
        init()
        CallRecyclerView()
        onClick()
    }

    private fun onClick() {
        backarrow_hideNotes.setOnClickListener{
            onBackPressed()
        }
    }
    fun CallRecyclerView() {
        // Gives the lateinit list a value before any emission is read, so the size check cannot
        // hit an uninitialized property.
        list = ArrayList()
        // Only hides the grid. progressBar is never made visible here, so its starting visibility
        // comes from the layout.
        showProgress()
        notesViewModel.allHiddenList(userId)
        // Tied to this activity's lifecycle. Each emission builds a new adapter instead of
        // updating the old one.
        notesViewModel.getHiddenNotesList().observe(this, Observer {
            when (it) {
                // A null emission means no hidden notes and empties the list. It still falls
                // through to the size check below.
                null -> list = ArrayList()
                else -> {
                    hideProgress()
                    list = it
                }
            }
            // An empty, non-null list also ends up in the else branch.
            if(list.size>0){
                recyclerView.adapter = RecyclerHideNotes(this@HideNotesActivity, list)
            }
            else {
                // Clearing the adapter removes cards left over from an earlier non-empty emission.
                recyclerView.adapter = null
                hideProgress()
            }
        })
    }

    fun init() {
        notesViewModel = NotesViewModel(this)
        commonUtils = CommonUtils(this)
        preferences= Preferences(this)
        // The id is read once, so a later change to the stored id does not reach this screen.
        userId = preferences.getUid()
        progressBar = findViewById(R.id.progressBar)
        backarrow_hideNotes = findViewById(R.id.backarrow_hideNotes)
        recyclerView = findViewById(R.id.recyclerView_hideNotes)
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    fun showProgress() {
       recyclerView.visibility = View.GONE
    }

    fun hideProgress() {
        // Safe to call more than once: it only hides the bar if it is showing, and it always shows
        // the grid.
        if (progressBar.visibility == View.VISIBLE)
        {
            progressBar.visibility = View.GONE
        }
        recyclerView.visibility = View.VISIBLE
    }
    override fun onBackPressed() {
        // The default back handling runs first, then the transition and the start of
        // AllNotesActivity.
        super.onBackPressed()
        commonUtils.animation()
        commonUtils.startActivityWithFinish(AllNotesActivity::class.java)
    }
}
