/*
 * Adapter that binds hidden notes into cards inflated from the recyclerallnotes layout. Each bind
 * resets view state, hides an empty title or notes text, and picks a favorite or plain background.
 * Tapping a card opens HideEditNoteActivity and writes the note's id, favorite flag and hideStatus
 * to Preferences. The helper fields are rebuilt on every bind, and every click listener reads the
 * current ones, so they come from the latest bind.
 */
package com.om.notescreator.activity.hidenotes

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
import com.om.notescreator.webapi.model.NotesPOJO

 /**
  * As a data class, its equality and hash depend only on context and list.
  */
 data class RecyclerHideNotes(
    var context : Context,
    var list: List<NotesPOJO>
): RecyclerView.Adapter<RecyclerHideNotes.MyViewHolder>() {
        lateinit var commonUtils:CommonUtils
        lateinit var preferences:Preferences
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.recyclerallnotes, parent,false)
            return MyViewHolder(view)
        }

        override fun getItemCount(): Int {
             return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // The cast needs context to be an Activity, or binding throws ClassCastException.
            commonUtils = CommonUtils(context as Activity)
            preferences= Preferences(context)
            // recycled holders may still carry a hidden view or the favorite background of a previous item
            holder.tv_title.visibility = View.VISIBLE
            holder.tv_notes.visibility = View.VISIBLE
            // At most one text is hidden. When both are empty, only the title is hidden and an
            // empty notes view still shows.
            if(list[position].title==""){
                holder.tv_title.visibility = View.GONE
            }
            else if(list[position].notes=="")
            {
                holder.tv_notes.visibility = View.GONE
            }
            // Any value other than "Y", including null, gets the plain background.
            if (list[position].favorite == "Y") {
                holder.cardView.setBackgroundResource(R.drawable.bg_cardview_favorite)
            } else holder.cardView.setBackgroundResource(R.drawable.bg_cardview)
            holder.tv_title.text =list[position].title
            holder.tv_notes.text = list[position].notes
            // The listener uses the position captured at this bind to pick the note whose id and
            // flags are stored.
            holder.parentConstraint.setOnClickListener {
                commonUtils.startActivityWithFinish(HideEditNoteActivity::class.java)
                preferences.setNotesFlag("Update",list[position].id)
                preferences.setFavorite(list[position].favorite,  list[position].hideStatus)
            }
        }
        /**
         * Looks up the views once per inflation, so later binds reuse them without calling
         * findViewById again.
         */
        class MyViewHolder(view : View) : RecyclerView.ViewHolder(view) {
            var tv_title: TextView = view.findViewById<TextView>(R.id.tv_title_recyclerAllNotes)
            var tv_notes: TextView = view.findViewById<TextView>(R.id.tv_notes_recyclerAllNotes)
            var parentConstraint: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.parentConstraint)
            var cardView: CardView = view.findViewById<CardView>(R.id.cardParent)
        }
    }
