/*
 * Lets a user ask Firebase for a password-reset email. init binds the views and helpers and must
 * run before onClick, because the listeners read those lateinit fields. A tap on the reset button
 * sends an accepted email to ResetPassword, which calls FirebaseAuth.sendPasswordResetEmail. On
 * success, Successed shows a dialog the user cannot cancel and then returns to LoginActivity; on
 * failure, a toast is shown.
 */
package com.om.notescreator.activity.login

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.om.notescreator.R
import com.om.notescreator.Utils.CommonUtils

class ForgotPassword : AppCompatActivity() {
    lateinit var email_login: EditText
    lateinit var btn_resetPass: Button
    lateinit var btn_back_loginPage: Button
    lateinit var commonUtils: CommonUtils
    lateinit var dialog: Dialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        init()
        onClick();
    }

    private fun init() {
        commonUtils = CommonUtils(this)
        dialog = Dialog(this)
        email_login = findViewById<EditText>(R.id.et_email_forgotPass)
        btn_resetPass = findViewById<Button>(R.id.btn_resetPass_forgotPass)
        btn_back_loginPage =
            findViewById<Button>(R.id.btn_back_loginPage_forgotPass)
    }

    private fun onClick() {
        btn_back_loginPage.setOnClickListener {
            commonUtils.startActivityWithFinishClearTask(LoginActivity::class.java)
        }
        btn_resetPass.setOnClickListener {
            val stEmail = email_login.text.toString()
            // When stringNotNull rejects the text, the error is set on the field itself and no
            // request or progress dialog is started.
            if (!commonUtils.stringNotNull(stEmail))
                email_login.error = "PLease Enter your email"
            else {
                commonUtils.ShowDialog()
                ResetPassword(stEmail)
            }
        }
    }

    private fun ResetPassword(stEmail: String) {
        val auth = FirebaseAuth.getInstance()
        // The listener runs on the main thread. Both branches dismiss the progress dialog opened
        // in onClick, so it does not stay on screen whatever the result.
        auth.sendPasswordResetEmail(stEmail)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    commonUtils.DismissDialog()
                    Successed()
                } else {
                    commonUtils.DismissDialog()
                    commonUtils.toast(this,"Please check email address")
                }
            }
    }
    fun Successed(){
        commonUtils.DismissDialog()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.custom_success_dialog)
        dialog.show()
        // The dialog cannot be cancelled by a tap or the back key, so the user sees it for the
        // full 6000 ms before LoginActivity is started with the task cleared.
        Handler().postDelayed({
            commonUtils.startActivityWithFinishClearTask(LoginActivity::class.java)
            dialog.dismiss()
        }, 6000)

    }
}
