/*
 * Shows the archived notes for the user id stored in Preferences in a two-column staggered grid,
 * reusing RecyclerAllNotes as the adapter. onCreateView sets up the grid and activityNew, then
 * init assigns the view model, preferences, user id and progress bar, and CallRecyclerView needs
 * all of these. Each emission from getArchiveNotesList() replaces list and either installs a new
 * adapter or clears it.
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

import com.om.notescreator.R
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.activity.allnotes.RecyclerAllNotes
import com.om.notescreator.webapi.model.NotesPOJO
import com.om.notescreator.webapi.viewmodel.NotesViewModel

class ArchiveNotesFragment : Fragment() {
    private lateinit var notesViewModel: NotesViewModel
    lateinit var activityNew: Activity
    private lateinit var recyclerView: RecyclerView
    private lateinit var commonUtils: CommonUtils
    private lateinit var list: List<NotesPOJO>
    private lateinit var progressBar: ProgressBar
    private lateinit var preferences: Preferences
    private lateinit var userId: String
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_archive, container, false)
        // Assigned before CallRecyclerView because the observer passes it to each new adapter;
        // activity!! throws if the fragment is not attached.
        activityNew = activity!!
        recyclerView = view.findViewById(R.id.recyclerView_archive)
        val staggeredGridLayoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = staggeredGridLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()

        init(view)
        CallRecyclerView(view)
        return view
    }

    fun init(view: View) {
        notesViewModel = NotesViewModel(activity!!)
        commonUtils = CommonUtils(activity!!)
        preferences = Preferences(activity!!)
        userId = preferences.getUid()
        progressBar = view.findViewById(R.id.progressBar)
    }


    fun CallRecyclerView(view: View) {

        list = mutableListOf()
        showProgress()
        notesViewModel.allArchiveList(userId)
        notesViewModel.getArchiveNotesList().observe(this, Observer<List<NotesPOJO>> {
            // A null emission means no archived notes and empties the list.
            it?.let {
                hideProgress()
                list = it
            } ?: run { list = mutableListOf() }

            // With, say, two archived notes a new two-item adapter is installed; an empty result
            // sets the adapter to null and calls hideProgress, since the branch above only hides
            // the progress bar for non-null emissions.
            if (list.size > 0) {
                recyclerView.adapter = RecyclerAllNotes(activityNew, list)
            } else {
                recyclerView.adapter = null
                hideProgress()
            }
        })
    }

    fun showProgress() {
        recyclerView.visibility = View.GONE
    }

    /**
     * Counterpart of showProgress: hides the progress bar if it is visible and shows the list,
     * even when the list is empty.
     */
    fun hideProgress() {
        if (progressBar.visibility == View.VISIBLE) {
            progressBar.visibility = View.GONE
        }
        recyclerView.visibility = View.VISIBLE
    }
}
