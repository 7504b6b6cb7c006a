/*
 * Shows the signed-in user's stored name and email and offers three actions: changing the password
 * in a bottom sheet, rating the app in a store, and sharing an invite text. onCreateView captures
 * the host activity first, because Preferences, CommonUtils and every dialog are built from it. A
 * valid new password goes from the bottom sheet to ChangePassword, which asks FirebaseAuth to
 * update it and, on success, calls commonUtils.Logout and then succeeded to show a blocking dialog
 * whose button opens LoginActivity. The bottomsheet_dialog, dialog and commonUtils fields carry
 * state between these steps.
 */
package com.om.notescreator.fragment

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import com.om.notescreator.R
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.activity.login.LoginActivity

class ProfileFragment : Fragment() {
    lateinit var tv_userName: TextView
    lateinit var tv_email: TextView
    lateinit var btn_changePass_profile: Button
    lateinit var btn_rateUs_profile: Button
    lateinit var btn_invite_profile: Button
    lateinit var newactivity: Activity
    lateinit var commonUtils: CommonUtils
    /**
     * A new sheet is assigned on each press of the change-password button, so ChangePassword and
     * succeeded dismiss whichever sheet was created last.
     */
    lateinit var bottomsheet_dialog: BottomSheetDialog
    lateinit var dialog: Dialog

    private lateinit var preferences: Preferences
    private lateinit var Username: String
    private lateinit var EmailId: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)

        // The !! throws if the fragment is not attached, and this must run before Preferences and
        // init, which both read newactivity.
        newactivity = activity!!
        preferences = Preferences(newactivity)

        // init must run before onClick, because the listeners use the buttons and commonUtils it
        // assigns; reading them earlier would throw UninitializedPropertyAccessException.
        init(view)
        onClick()

        return view
    }

    private fun onClick() {
        btn_changePass_profile.setOnClickListener {
            bottomsheet_dialog = BottomSheetDialog(newactivity)
            // The view is inflated with no parent because the sheet becomes its parent at
            // setContentView.
            val view_bottomsheet =
                layoutInflater.inflate(R.layout.bottom_sheet_changepass, null)

            val et_password_bottomsheet =
                view_bottomsheet.findViewById<EditText>(R.id.et_password_bottomsheet)
            val et_confiPassword_bottomsheet =
                view_bottomsheet.findViewById<EditText>(R.id.et_confiPassword_bottomsheet)
            val btn_changePass_bottomsheet =
                view_bottomsheet.findViewById<Button>(R.id.btn_changePass_bottomsheet)

            btn_changePass_bottomsheet.setOnClickListener {
                var newPassword = et_password_bottomsheet.text.toString()
                var confirmPassword = et_confiPassword_bottomsheet.text.toString()

                // The checks run in order and stop at the first failure, so only one field shows
                // an error at a time; for example "abc" typed in both fields stops at the length
                // check, since 3 < 6.
                if (!commonUtils.stringNotNull(newPassword)) {
                    et_password_bottomsheet.error = "Enter Your Password"
                } else if (newPassword.length < 6) {
                    et_password_bottomsheet.error = "Password should be at least 6 characters"
                } else if (!commonUtils.stringNotNull(confirmPassword)) {
                    et_confiPassword_bottomsheet.error = "Re-Enter Your Password"
                } else if (confirmPassword != newPassword) {
                    et_confiPassword_bottomsheet.error = "Password doesn't match"
                } else {
                    // The progress dialog is shown before the asynchronous update, and both
                    // outcomes of ChangePassword's completion listener dismiss it.
                    commonUtils.ShowDialog()
                    ChangePassword(newPassword)
                }
            }

            bottomsheet_dialog.setContentView(view_bottomsheet)
            bottomsheet_dialog.show()
        }

        btn_rateUs_profile.setOnClickListener {
            val uri: Uri = Uri.parse("market://details?id=" + newactivity.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NEW_DOCUMENT with MULTIPLE_TASK opens the store in its own task, and NO_HISTORY
            // keeps it off the back stack once the user leaves it.
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // market scheme.
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // No store app installed, open the store page in a browser instead
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + newactivity.packageName)
                    )
                )
            }
        }

        btn_invite_profile.setOnClickListener {
            var shareintent = Intent(Intent.ACTION_SEND)
            shareintent.type = "text/plain"
            shareintent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here")
            shareintent.putExtra(
                Intent.EXTRA_TEXT,
                "My all document store into Notes Creator, That is easy to use and reliable." + "  \n" +
                        "You should try it here: https://play.google.com/store/apps/details?id=com.om.notescreator"
            )
            // createChooser shows the system picker every time instead of going straight to a
            // remembered default app.
            newactivity.startActivity(Intent.createChooser(shareintent, "Share via"))
        }

    }

    fun ChangePassword(newPassword: String) {
        var currentUser = FirebaseAuth.getInstance().currentUser
        // With no signed-in user, nothing is sent to Firebase.
        if (currentUser != null) {
            currentUser.updatePassword(newPassword)
                .addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        // On failure the sheet stays open, so the user can edit the fields and try
                        // again.
                        if (task.isSuccessful) {
                            commonUtils.DismissDialog()
                            commonUtils.Logout()
                            bottomsheet_dialog.dismiss()
                            succeeded()
                        } else {
                            commonUtils.toast(newactivity, "Please Try again")
                            commonUtils.DismissDialog()
                        }
                    }
                })
        }
    }

    fun succeeded() {
        val dialogView = layoutInflater.inflate(R.layout.custom_success_dialog, null, false)
        var newTitle: TextView = dialogView.findViewById<TextView>(R.id.tv_newTitle)
        var okButton = dialogView.findViewById<Button>(R.id.btn_custom_success_dialog)
        val cardView =
            dialogView.findViewById<CardView>(R.id.cardView_custom_success_dialog)

        // The message tells the user they are already logged out, matching the Logout call made
        // before this dialog is shown.
        newTitle.text = "Your Password was changed.\n\n You have been Logged Out, Please Login again."

        cardView.visibility = View.VISIBLE
        // The dialog cannot be cancelled by back or an outside touch, so the OK button is the only
        // way out.
        dialog = Dialog(newactivity)

        // The window attributes are copied and then widened, and they are applied after show, so
        // the dialog spans the screen width with its height fitting the content.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(dialogView)
        dialog.show()
        dialog.window?.attributes = lp

        bottomsheet_dialog.dismiss()

        okButton.setOnClickListener {
            // The login screen is opened through the commonUtils helper before this dialog is
            // dismissed.
            commonUtils.startActivityWithFinishClearTask(LoginActivity::class.java)
            dialog.dismiss()
        }
    }

    private fun init(view: View) {
        tv_userName = view.findViewById(R.id.tv_userName)
        tv_email = view.findViewById(R.id.tv_email)
        btn_changePass_profile = view.findViewById(R.id.btn_changePass_profile)
        btn_rateUs_profile = view.findViewById(R.id.btn_rateUs_profile)
        btn_invite_profile = view.findViewById(R.id.btn_invite_profile)

        commonUtils = CommonUtils(newactivity)

        // A missing key gives null, and toString on null yields the text "null", which is then
        // shown in the view.
        val credential = preferences.getUserCredential()
        Username = credential["USERNAME"].toString()
        EmailId = credential["EMAIL"].toString()

        tv_userName.text = Username
        tv_email.text = EmailId

    }

}
