/*
 * Signs a user in with Firebase email and password and sends users with a verified email to
 * AllNotesActivity. onCreate calls findViewbyId before onClick, because the listeners and onStart
 * use auth and preferences, which are set there. onStart resets the navigation flag and skips the
 * form when a verified user is already signed in. A successful sign-in stores the uid and chooses
 * which notes table name is saved in preferences, based on the email that was typed.
 */
package com.om.notescreator.activity.login

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.om.notescreator.R
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.Constants
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.activity.allnotes.AllNotesActivity
import com.om.notescreator.activity.signup.SignUpActivity

class LoginActivity : AppCompatActivity() {
    private val TAG: String = LoginActivity::class.java.simpleName
    private lateinit var auth: FirebaseAuth
    lateinit var commonUtils: CommonUtils
    lateinit var cardView_btnsignup_login: CardView
    lateinit var cardView_btnsignin_login: CardView
    lateinit var btn_btnsignup_login: Button
    lateinit var btn_btnsignin_login: Button
    lateinit var tv_forgot_password: TextView
    /**
     * Set only when the sign-in button is tapped, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var email: String
    lateinit var preferences: Preferences
    lateinit var password: String
    lateinit var email_login: EditText
    lateinit var password_login: EditText
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        commonUtils = CommonUtils(this)
        findViewbyId()
        onClick();
    }

    fun onClick() {
        btn_btnsignup_login.setOnClickListener {
            commonUtils.startActivityWithoutFinish(SignUpActivity::class.java)
        }
        btn_btnsignin_login.setOnClickListener {
            email = email_login.text.toString()
            password = password_login.text.toString()
            if (!commonUtils.stringNotNull(email))
                email_login.error = "Please Enter your email"
            else if (!commonUtils.stringNotNull(password))
                password_login.error = "Please Enter your Password"
            else {
                commonUtils.ShowDialog()
                firebaseLogin(email, password)
            }
        }
        tv_forgot_password.setOnClickListener {
            commonUtils.startActivityWithoutFinish(ForgotPassword::class.java)
        }
    }

    fun findViewbyId() {
        auth = FirebaseAuth.getInstance()
        preferences = Preferences(baseContext)
        tv_forgot_password = findViewById<TextView>(R.id.tv_forgot_password_login)
        email_login = findViewById<EditText>(R.id.et_email_login)
        password_login = findViewById<EditText>(R.id.et_password_login)
        cardView_btnsignup_login =
            findViewById<CardView>(R.id.cardView_btnsignup_login)
        cardView_btnsignin_login =
            findViewById<CardView>(R.id.cardView_btnsignin_login)
        btn_btnsignup_login = findViewById<Button>(R.id.btn_btnsignup_login)
        btn_btnsignin_login = findViewById<Button>(R.id.btn_btnsignIn_login)
    }

    override fun onStart() {
        super.onStart()
        // Check if user is signed in (non-null) and update UI accordingly.
        val currentUser = auth.currentUser
        // Written as "0" on every start, before updateUI may leave this screen.
        preferences.setNavigationFlag("0")
        // On this automatic path the notes table name is not written, so it keeps the value stored
        // by an earlier sign-in.
        updateUI(currentUser)
    }

    /**
     * The progress dialog from onClick is dismissed in both branches. A signed-in account with an
     * unverified email only gets a toast and stays on this screen.
     */
    fun firebaseLogin(email: String, password: String) {
        auth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val firebaseUser = auth.currentUser
                    commonUtils.DismissDialog()
                    firebaseUser?.let { firebaseUser ->
                        if (firebaseUser.isEmailVerified) {
                            updateUI(firebaseUser)
                            // The comparison is exact, so the test address with different case or
                            // extra spaces gets TBLM_NOTES. updateUI runs first, but this write
                            // still happens in the same main-thread callback, before the started
                            // activity gets to run.
                            if (email.equals("test.user@example.com"))
                                preferences.setNotesTableName(Constants.TBLM_NOTES_TEST)
                            else
                                preferences.setNotesTableName(Constants.TBLM_NOTES)
                        } else {
                            commonUtils.toast(this, "Please Verify your email address")
                        }
                    }
                } else {
                    commonUtils.toast(this, getString(R.string.login_failed_error))
                    commonUtils.DismissDialog()
                    updateUI(null)
                }
            }
    }

    /**
     * Only a non-null user with a verified email changes anything: the uid is saved and this
     * activity is replaced by AllNotesActivity. A null or unverified user leaves the screen as it
     * is, so updateUI(null) after a failed sign-in has no effect.
     */
    private fun updateUI(firebaseUser: FirebaseUser?) {
        // here we check user is login or not if login so we update ui that is start application directly
        if (firebaseUser != null) {
            if (firebaseUser.isEmailVerified) {
                preferences.setUid(firebaseUser.uid)
                commonUtils.startActivityWithFinish(AllNotesActivity::class.java)
            }
        }
    }
}
