/*
 * Shows a user's binned notes in a two-column staggered grid. onCreateView inflates the layout and
 * then calls init before CallRecyclerView, because CallRecyclerView uses the view model, user id
 * and progress bar that init assigns. CallRecyclerView hides the grid, asks the view model to load
 * the bin for the stored user id, and observes the bin list. hideProgress shows the grid again
 * once a result arrives.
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
import com.om.notescreator.activity.allnotes.RecyclerBinNotes
import com.om.notescreator.webapi.model.NotesPOJO
import com.om.notescreator.webapi.viewmodel.NotesViewModel

class BinNotesFragment : Fragment() {
    private var commonUtils: CommonUtils? = null
    lateinit var activityNew: Activity
    private lateinit var preferences: Preferences
    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var notesViewModel: NotesViewModel
    private lateinit var list: List<NotesPOJO>
    private lateinit var recyclerBinNotes: RecyclerBinNotes
    private lateinit var userId: String


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bin_notes, container, false)
        // The observer uses the stored activity to build adapters. The !! throws if the fragment
        // is not attached to an activity when the view is created.
        activityNew = activity!!
        init(view)
        CallRecyclerView(view)
        return view
    }

    fun init(view: View) {
        notesViewModel = NotesViewModel(activity!!)
        commonUtils = CommonUtils(activity!!)
        preferences = Preferences(activity!!)
        userId = preferences.getUid()
        progressBar = view.findViewById(R.id.progressBar_bin)
    }

    fun CallRecyclerView(view: View) {
        list = ArrayList()
        recyclerView = view.findViewById(R.id.recyclerView_bin)
        // Two spans stacked vertically, so the notes fill two columns of uneven height.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = staggeredGridLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        showProgress()
        // The load is requested before the observer is registered. LiveData hands its latest value
        // to a new observer, so a result posted before observe still reaches it.
        notesViewModel.allBinList(userId)
        // A null emission means an empty bin, so a failed or empty load ends in the else branch,
        // which clears the list and hides the progress state. Each non-empty emission builds a
        // fresh adapter.
        notesViewModel.getBinList().observe(this, Observer { notesPOJO ->
            if (notesPOJO != null) {
                hideProgress()
                list = notesPOJO
            } else list = ArrayList()
            if (list.size > 0) {
                recyclerBinNotes = RecyclerBinNotes(activityNew, list)
                recyclerView.adapter = recyclerBinNotes
            } else {
                recyclerView.adapter = null
                hideProgress()
            }
        })
    }


    /**
     * This only hides the grid and never changes the progress bar, so the bar's starting
     * visibility comes from the layout.
     */
    fun showProgress() {
        recyclerView.visibility = View.GONE
    }

    fun hideProgress() {
        // The bar is hidden only when it is visible. Either way the grid is shown again, so
        // calling this twice, as the empty branch can, is harmless.
        if (progressBar.visibility == View.VISIBLE) progressBar.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

}
