/*
 * Shows a list of notes as cards in a RecyclerView, each with a title and a body, and opens a
 * DialogClass for a note when its card is tapped. Every bind rebuilds CommonUtils and Preferences
 * from the adapter's context, so that context must be an Activity. The dialog receives the tapped
 * note's id, text and its archive, favorite and hide flags.
 */
package com.om.notescreator.activity.allnotes

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.om.notescreator.R
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.DialogClass
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.webapi.model.NotesPOJO
import com.om.notescreator.webapi.viewmodel.NotesViewModel

data class RecyclerBinNotes(
    var context: Context,
    var list: List<NotesPOJO>,
) :
    RecyclerView.Adapter<RecyclerBinNotes.MyViewHolder>() {

    lateinit var commonUtils: CommonUtils
    lateinit var notesViewModel: NotesViewModel
    lateinit var preferences: Preferences

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val layout =
            LayoutInflater.from(context).inflate(R.layout.recyclerallnotes, parent, false)
        return MyViewHolder(layout)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The cast throws a ClassCastException if the adapter was created with a non-Activity
        // context, such as the application context.
        commonUtils = CommonUtils(context as Activity)
        preferences = Preferences(context)
        // recycled holders may still carry a hidden view from a previous item
        holder.tv_title.visibility = View.VISIBLE
        holder.tv_notes.visibility = View.VISIBLE
        // Because of the else-if, at most one view is hidden: a note with an empty title and empty
        // notes hides only the title and shows a blank notes line.
        if (list[position].title == "") {
            holder.tv_title.visibility = View.GONE
        } else if (list[position].notes == "") {
            holder.tv_notes.visibility = View.GONE
        }

        holder.tv_title.text = list[position].title
        holder.tv_notes.text = list[position].notes


        // The listener reads the list at the position captured during this bind, so the dialog
        // opens with that entry's values.
        holder.parentConstraint.setOnClickListener {
            val dc = DialogClass(
                context,
                list[position].id,
                list[position].title,
                list[position].notes,
                list[position].archive,
                list[position].favorite,
                list[position].hideStatus
            )

            // dialog spans the full width, applied once it is shown
            val params = WindowManager.LayoutParams()
            // Copying the dialog's current attributes keeps its other window settings and changes
            // only the size.
            params.copyFrom(dc.window?.attributes)
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            dc.show()
            dc.window?.attributes = params

        }
    }

    /**
     * Looks up each child view once per inflated item layout, so later binds reuse these
     * references.
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_title: TextView = view.findViewById(R.id.tv_title_recyclerAllNotes)
        var tv_notes: TextView = view.findViewById(R.id.tv_notes_recyclerAllNotes)

        var parentConstraint: ConstraintLayout = view.findViewById(R.id.parentConstraint)
        var cardView: CardView = view.findViewById(R.id.cardParent)

    }
}
