/*
 * Registers a new account. The sign-up button checks the form, shows a progress dialog and creates
 * a Firebase email and password user, then sends a verification email. When that send succeeds, it
 * writes a UserPOJO record under the user's uid and opens the login screen. The login button goes
 * to LoginActivity without registering. onCreate must call findViewById before onClick, because
 * the listeners and firebaseCall use the lateinit helpers and views it assigns.
 */
package com.om.notescreator.activity.signup

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.om.notescreator.R
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.activity.login.LoginActivity
import com.om.notescreator.webapi.model.UserPOJO

class SignUpActivity : AppCompatActivity() {

    var TAG: String = SignUpActivity::class.java.simpleName
    lateinit var commonUtils: CommonUtils
    lateinit var btn_btnsignup: Button
    lateinit var btn_btnlogin: Button
    lateinit var et_confiPassword: EditText
    lateinit var et_email: EditText
    lateinit var et_username: EditText
    lateinit var et_password: EditText
    lateinit var myref: DatabaseReference
    private lateinit var auth: FirebaseAuth
    /**
     * Set from the username field on each sign-up click, so reading it before the first click
     * throws.
     */
    lateinit var st_username: String
    lateinit var preferences: Preferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        findViewById()
        auth = FirebaseAuth.getInstance()
        onClick()
    }

    /**
     * Takes no arguments, so the calls inside that pass a view id resolve to the framework's
     * findViewById rather than this method.
     */
    fun findViewById() {
        commonUtils = CommonUtils(this)
        preferences = Preferences(this)
        myref = commonUtils.refFirebase()

        //button
        btn_btnsignup = findViewById(R.id.btn_btnsignup_signUp)
        btn_btnlogin = findViewById(R.id.btn_btnLogin_SignUp)

        //edittext
        et_username = findViewById(R.id.et_username_signUp)
        et_confiPassword = findViewById(R.id.et_confiPassword_signUp)
        et_email = findViewById(R.id.et_email_signUp)
        et_password = findViewById(R.id.et_password_signUp)
    }

    private fun onClick() {

        btn_btnsignup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                st_username = et_username.text.toString()
                val confiPassword = et_confiPassword.text.toString()
                val emailid = et_email.text.toString()
                val password = et_password.text.toString()

                // The checks run in this order and stop at the first failure, so a click marks at
                // most one field; an empty email plus a short password shows only the email error.
                if (!commonUtils.stringNotNull(st_username)) {
                    et_username.error = "Enter Your Name"
                } else if (!commonUtils.stringNotNull(emailid)) {
                    et_email.error = "Enter Your Email Id"
                } else if (!commonUtils.stringNotNull(password)) {
                    et_password.error = "Enter Your Password"
                } else if (password.length < 6) {
                    et_password.error = "Password should be at least 6 characters"
                } else if (!commonUtils.stringNotNull(confiPassword)) {
                    et_confiPassword.error = "Re-Enter Your Password"
                } else if (!confiPassword.equals(password)) {
                    et_confiPassword.error = "Password doesn't match"
                } else {
                    //calling Api
                    commonUtils.ShowDialog()
                    firebaseCall(st_username, emailid, password)
                }
            }
        })
        btn_btnlogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                commonUtils.startActivityWithFinishClearTask(LoginActivity::class.java)
            }
        })
    }

    fun firebaseCall(username: String, emailid: String, password: String) {

        // Passing the activity ties the listener to its lifecycle, so the listener is removed when
        // the activity stops.
        auth.createUserWithEmailAndPassword(emailid, password).addOnCompleteListener(this, object : OnCompleteListener<AuthResult> {

            override fun onComplete(task: Task<AuthResult>) {
                if (task.isSuccessful) {
                    var currentUser = auth.currentUser
                    var dateTime = commonUtils.getDateTime()
                    if (currentUser != null) {
                        // The database write and navigation wait for this result, so an account
                        // whose verification email fails to send gets no user record.
                        currentUser.sendEmailVerification().addOnCompleteListener(object : OnCompleteListener<Void?> {
                            override fun onComplete(task: Task<Void?>) {
                                if (task.isSuccessful) {
                                    var user_id = currentUser.uid
                                    // The PIN field always starts with the firstTime string
                                    // resource.
                                    var hiddenPIN: String = getString(R.string.firstTime)
                                    val newPerson =
                                        UserPOJO(user_id, username, emailid, hiddenPIN, dateTime)
                                    // The record is keyed by uid, giving one node per account, and
                                    // setValue replaces anything already at that path. Navigation
                                    // does not wait for this write to finish.
                                    myref.child(commonUtils.TBLM_USER).child(currentUser.uid).setValue(newPerson);
                                    commonUtils.toast(this@SignUpActivity, "Registered successfully. Please check your email for verification")
                                    updateUI(currentUser)
                                } else {
                                    val exception = task.exception
                                    commonUtils.toast(this@SignUpActivity, exception!!.message.toString())
                                }
                            }
                        })
                        // Runs as soon as the verification request is sent, before its callback,
                        // so the success or error toast can appear after the dialog has closed.
                        commonUtils.DismissDialog()
                    }
                } else {
                    // If sign up fails, display a message to the user.
                    val exception = task.exception
                    commonUtils.toast(this@SignUpActivity, exception!!.message.toString())
                    // With null, updateUI does nothing, so the user stays on this screen to
                    // correct the form.
                    updateUI(null)
                    commonUtils.DismissDialog()
                }
            }
        })
    }

    /**
     * Opens the login screen only for a non-null user and clears the task stack.
     */
    fun updateUI(currentUser: FirebaseUser?) {
        if (currentUser != null) {
            commonUtils.startActivityWithFinishClearTask(LoginActivity::class.java)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling has finished the activity.
        commonUtils.animation()
    }
}
