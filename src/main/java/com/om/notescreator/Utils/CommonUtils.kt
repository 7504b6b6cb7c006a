/*
 * Wraps one Activity to provide shared helpers: opening other screens with fade transitions, the
 * Firebase database root, sign-out, timestamps, list reversal and a blocking progress dialog.
 * Every navigation helper uses the Activity passed in, and it also builds the single Dialog kept
 * in dialog. As a result, ShowDialog and DismissDialog both act on that same instance, and a
 * dismiss only hides what an earlier show opened.
 */
package com.om.notescreator.Utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.om.notescreator.R

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

data class CommonUtils(var activity : Activity){

    val db_name : String = "NotesCreator"
    val TBLM_NOTES : String = "TBLM_Notes"
    val TBLM_USER : String = "TBLM_User"
    private var userId: String? = null
    var dialog: Dialog = Dialog(activity)


    /**
     * Returns true for any string with at least one character, so a whitespace-only string also
     * counts as present.
     */
    fun stringNotNull(string: String): Boolean {
        return string.isNotEmpty()
    }

    fun toast(context:Context,text:String) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }

    fun startActivityWithoutFinish(clas: Class<*>) {
        val intent = Intent(activity, clas)
        // CLEAR_TOP removes any activities above an existing instance of the target in the task;
        // this activity stays because it is not finished.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
        activity.overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_out
        )
    }

    fun startActivityWithFinish(clas: Class<*>) {
        val intent = Intent(activity, clas)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
        // The finish comes after startActivity, and the transition override follows so the fade
        // applies to this switch.
        activity.finish()
        activity.overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_out
        )
    }

    fun startActivityWithFinishClearTask(clas: Class<*>) {
        val intent = Intent(activity, clas)
        // CLEAR_TASK with NEW_TASK empties the whole task before the target starts, so Back cannot
        // return to earlier screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
        activity.finish()
        activity.overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_out
        )
    }

    fun animation(){
        activity.overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_out
        )
    }

    fun refFirebase(): DatabaseReference {
        // This is the root node named by db_name; callers reach tables such as TBLM_NOTES as
        // children of it.
        return FirebaseDatabase.getInstance().getReference(db_name)
    }

    fun Logout() {
        FirebaseAuth.getInstance().signOut()
    }

    fun getDateTime(): String {
        // Uses day first, a four-digit year and a 24-hour clock, in the device's default locale
        // and time zone.
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        return sdf.format(Date())
    }

    fun <T> reverseList(list: List<T>): List<T> {
        val reversed: MutableList<T> = ArrayList<T>(list.size)
        // Starting the iterator at list.size places it after the last element so previous() walks
        // backwards: [a, b, c] becomes [c, b, a], an empty list gives an empty list, and the input
        // is left unchanged.
        val listIterator: ListIterator<T> = list.listIterator(list.size)
        while (listIterator.hasPrevious()) {
            reversed.add(listIterator.previous())
        }
        return reversed
    }
    fun ShowDialog() {
        val alertLayout = activity.layoutInflater.inflate(R.layout.custom_progressbar_dialog, null)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The !! throws if the dialog has no window; the transparent background lets only the
        // inflated layout show.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(alertLayout)
        dialog.show()
    }
    fun DismissDialog() {
        dialog.dismiss()
    }
}
