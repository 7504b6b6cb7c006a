/*
 * Binds a list of NotesPOJO to note cards. Each card shows the title and the notes, hides an empty
 * one and uses a separate background for favorites. A tap stores the note's id and flags in
 * Preferences and opens NewNoteActivity.
 */
package com.om.notescreator.activity.allnotes

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.om.notescreator.R
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.activity.NewNoteActivity
import com.om.notescreator.webapi.model.NotesPOJO

/**
 * context must be an Activity, because onBindViewHolder casts it for CommonUtils; a plain Context
 * makes that cast throw ClassCastException.
 */
data class RecyclerAllNotes(

        var context:Context,
        var list: List<NotesPOJO>
    ) : RecyclerView.Adapter<RecyclerAllNotes.MyViewHolder>(){

    /**
     * Both helpers are rebuilt on every bind, so click handlers use the most recently created
     * instances.
     */
    lateinit var commonUtils:CommonUtils
    lateinit var preferences: Preferences


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view = LayoutInflater.from( context).inflate(R.layout.recyclerallnotes,parent,false)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {

        return list.size
    }



    override fun onBindViewHolder(holder: MyViewHolder, position: Int){

        commonUtils = CommonUtils(context as Activity)
        preferences = Preferences(context)

       // recycled holders may still carry a hidden view or the favorite background of a previous item
       holder.tv_title.visibility = View.VISIBLE
       holder.tv_notes.visibility = View.VISIBLE
       // The title check wins: with title "" and notes "" only tv_title is hidden, because notes
       // is tested only when the title is non-empty.
       if (list.get(position).title.equals("")){

                holder.tv_title.visibility = View.GONE
            }
        else if (list.get(position).notes.equals("")){
            holder.tv_notes.visibility = View.GONE
        }

        // Any value other than "Y" gets the plain background, which also clears a favorite
        // background left on a recycled card.
        if (list.get(position).favorite.equals("Y")){
            holder.cardView.setBackgroundResource(R.drawable.bg_cardview_favorite)
        } else holder.cardView.setBackgroundResource(R.drawable.bg_cardview)

        holder.tv_title.setText( list.get(position).title)
        holder.tv_notes.setText( list.get(position).notes)

        // position is captured from this bind. startActivity only queues the launch, so the
        // Preferences writes below finish before the new screen is created.
        holder.parentConstraint.setOnClickListener {
            commonUtils.startActivityWithFinish(NewNoteActivity::class.java)
            preferences.setNotesFlag("Update",list.get(position).id)
            preferences.setFavorite(list.get(position).favorite,list.get(position).hideStatus)
        }





    }

    /**
     * Looks up the four views once per holder, so each bind only sets their contents.
     */
    class MyViewHolder (view:View) : RecyclerView.ViewHolder(view) {
        var tv_title: TextView = view.findViewById(R.id.tv_title_recyclerAllNotes)
        var tv_notes: TextView = view.findViewById(R.id.tv_notes_recyclerAllNotes)
        var parentConstraint: ConstraintLayout = view.findViewById(R.id.parentConstraint)
        var cardView: CardView = view.findViewById(R.id.cardParent)


    }

}
