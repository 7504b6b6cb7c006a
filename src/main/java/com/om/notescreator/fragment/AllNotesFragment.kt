/*
 * Shows the notes for the user id stored in Preferences in a two-column staggered grid, with a
 * floating button that opens a new note on click or the password screen on long press.
 * onCreateView sets up the grid, then calls init, CallRecyclerView and onClick in that order,
 * because the later two use the helpers and views that init assigns. CallRecyclerView requests the
 * notes from NotesViewModel and observes getAllNotesList(), rebuilding the adapter on each
 * emission, while showProgress and hideProgress switch between the list and the progress bar.
 */
package com.om.notescreator.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.om.notescreator.R
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.activity.NewNoteActivity
import com.om.notescreator.activity.allnotes.RecyclerAllNotes
import com.om.notescreator.activity.hidenotes.PasswordActivity
import com.om.notescreator.webapi.model.NotesPOJO
import com.om.notescreator.webapi.viewmodel.NotesViewModel

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AllNotesFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerAllNotes: RecyclerAllNotes
    private lateinit var notesViewModel: NotesViewModel
    lateinit var activityNew: Activity
    /**
     * Holds the latest emission from the view model, or an empty list before the first emission or
     * after a null one.
     */
    private lateinit var list: List<NotesPOJO>
    private lateinit var commonUtils: CommonUtils
    private lateinit var floatingActionButton: FloatingActionButton
    private lateinit var preferences: Preferences
    private lateinit var userId: String

    lateinit var notes: NotesPOJO
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_all_notes, container, false)

        recyclerView = view.findViewById(R.id.recyclerView_allNotes)
        val staggeredGridLayoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = staggeredGridLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Kept so the adapter built inside the observer has an activity to use; activity!! throws
        // if the fragment is not attached.
        activityNew = activity!!

        // init must run first: CallRecyclerView needs notesViewModel, userId and progressBar, and
        // onClick needs floatingActionButton, preferences and commonUtils.
        init(view)
        CallRecyclerView(view)
        onClick()
        return view
    }

    fun onClick() {
        floatingActionButton.setOnClickListener {
            preferences.setNotesFlag("new", "null")
            commonUtils.startActivityWithFinish(NewNoteActivity::class.java)
        }

        floatingActionButton.setOnLongClickListener {
            commonUtils.startActivityWithoutFinish(PasswordActivity::class.java)
            // Returning true marks the long press as handled, so the click listener does not also
            // fire.
            true
        }
    }

    fun init(view: View) {
        commonUtils = CommonUtils(activity!!)
        notesViewModel = NotesViewModel(activity!!)
        preferences = Preferences(activity!!)
        userId = preferences.getUid()
        progressBar = view.findViewById(R.id.progressBar)
        floatingActionButton = view.findViewById(R.id.floating_action_button)
    }


    fun CallRecyclerView(
        view: View
    ) {

        // Starts empty so the size check below still works if the first emission is null; a null
        // emission means no notes and empties the list.
        list = mutableListOf()
        showProgress()
        notesViewModel.allNotesList(userId)
        // Each emission replaces list and rebuilds the adapter; for example three notes hide the
        // progress bar and give a three-item grid, while null or an empty list removes the adapter
        // and still calls hideProgress so the list is shown again.
        notesViewModel.getAllNotesList().observe(this, Observer<List<NotesPOJO>> { newList ->
            newList?.let {
                hideProgress()
                list = it
            } ?: run { list = mutableListOf() }
            if (list.size > 0) {
                recyclerAllNotes =
                    RecyclerAllNotes(activityNew, list)
                recyclerView.adapter = recyclerAllNotes
            } else {
                recyclerView.adapter = null
                hideProgress()
            }
        })

    }

    /**
     * Only hides the list; the progress bar keeps whatever visibility the layout gave it.
     */
    fun showProgress() {
        recyclerView.visibility = View.GONE
    }

    fun hideProgress() {
        if (progressBar.visibility == View.VISIBLE) {
            progressBar.visibility = View.GONE
        }
        recyclerView.visibility = View.VISIBLE
    }
}
