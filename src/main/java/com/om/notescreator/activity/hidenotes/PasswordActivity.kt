/*
 * A four-digit PIN keypad that guards the hidden notes screen. Stored credentials are read from
 * Preferences first, then views are bound, then the digit buttons are wired. Each tap feeds
 * getData, which at four digits either creates a PIN or checks it against the stored one. When
 * creating, pinStep and FirstPassword carry state between taps until both entries match and
 * UpdateHiddenPIN sends the PIN through UserViewModel.
 */
package com.om.notescreator.activity.hidenotes

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.om.notescreator.R
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.webapi.viewmodel.UserViewModel

class PasswordActivity : AppCompatActivity() {

    lateinit var username: String
    lateinit var emailId: String
    /**
     * Nullable, but getPrefData always assigns a string; a missing map entry becomes the text
     * "null" through Kotlin's nullable toString.
     */
    var hiddenPIN: String? = null
    lateinit var userId: String

    lateinit var commonUtils: CommonUtils
    lateinit var userViewModel: UserViewModel

    // 0 while the new PIN is entered, 1 while it is confirmed
    var pinStep = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password)
        // Order matters: init reads username and hiddenPIN, so preferences load first, and onClick
        // attaches listeners to views that init binds.
        getPrefData()
        init()
        onClick()


    }

    private fun getPrefData() {
        val preferences = Preferences(this)
        val userCredential = preferences.getUserCredential()
        username = userCredential["USERNAME"].toString()
        emailId = userCredential["EMAIL"].toString()
        // If HIDDEN_PIN is absent, this stores "null", which getData and init treat as "no PIN
        // yet".
        hiddenPIN = userCredential["HIDDEN_PIN"].toString()
        userId = preferences.getUid()

    }

    /**
     * Appends one digit to the field and acts only when the text reaches exactly four characters;
     * for example, taps 1, 2, 3, 4 give "1234" and trigger the create or verify branch.
     */
    fun getData(password: String) {
        et_pin_Password.setText(et_pin_Password.text.toString() + password)

        if (et_pin_Password.text.length == 4) {

            // No PIN stored yet: create one, otherwise verify the entered PIN
            if (hiddenPIN.equals("null") or hiddenPIN.equals(getString(R.string.firstTime))) {
                when (pinStep) {
                    0 -> {
                        // FirstPassword is only read in branch 1, which is reachable only after
                        // pinStep is incremented here.
                        FirstPassword = et_pin_Password.text.toString()
                        et_pin_Password.text.clear()
                        pinStep++
                        tv_text.text = "ReEnter your PIN for Hidden Notes"
                    }
                    1 -> {
                        tv_text.text = "Create PIN for Hidden Notes"
                        SecondPassword = et_pin_Password.text.toString()

                        // On a mismatch pinStep stays at 1, so the next four digits are compared
                        // with the same FirstPassword; with 1234 entered first, 1243 is rejected
                        // and then 1234 is accepted.
                        if (SecondPassword == FirstPassword) {
                            // The dialog opened here is dismissed inside UpdateHiddenPIN on both
                            // success and failure.
                            commonUtils.ShowDialog()
                            UpdateHiddenPIN(FirstPassword)
                        } else {
                            tv_text.text = "Please ReEnter your Correct PIN for Hidden Notes"
                            et_pin_Password.text.clear()
                        }
                    }
                }

            } else {

                // Plain string comparison of the typed digits with the stored PIN; on success the
                // field is cleared before leaving the screen.
                if (et_pin_Password.text.toString().equals(hiddenPIN)) {
                    et_pin_Password.text.clear()
                    commonUtils.startActivityWithFinish(HideNotesActivity::class.java)
                } else {
                    commonUtils.toast(this, "Please Enter Correct PIN")
                    et_pin_Password.text.clear()
                }

            }

        }
    }

    private fun onClick() {

        tv_0.setOnClickListener() {
            getData("0")
        }
        tv_1.setOnClickListener() {
            getData("1")
        }
        tv_2.setOnClickListener() {
            getData("2")
        }
        tv_3.setOnClickListener() {
            getData("3")
        }
        tv_4.setOnClickListener() {
            getData("4")
        }
        tv_5.setOnClickListener() {
            getData("5")
        }
        tv_6.setOnClickListener() {
            getData("6")
        }
        tv_7.setOnClickListener() {
            getData("7")
        }
        tv_8.setOnClickListener() {
            getData("8")
        }
        tv_9.setOnClickListener() {
            getData("9")
        }
        // Removes only the last character and does nothing when the field is empty.
        tv_delete.setOnClickListener {
            val length = et_pin_Password.text.length
            if (length > 0) {
                et_pin_Password.text.delete(length - 1, length)
            }
        }

    }

    fun init() {
        commonUtils = CommonUtils(this)
        userViewModel = UserViewModel(this)



        tv_0 = findViewById(R.id.tv_0)
        tv_1 = findViewById(R.id.tv_1)
        tv_2 = findViewById(R.id.tv_2)
        tv_3 = findViewById(R.id.tv_3)
        tv_4 = findViewById(R.id.tv_4)
        tv_5 = findViewById(R.id.tv_5)
        tv_6 = findViewById(R.id.tv_6)
        tv_7 = findViewById(R.id.tv_7)
        tv_8 = findViewById(R.id.tv_8)
        tv_9 = findViewById(R.id.tv_9)
        tv_delete = findViewById(R.id.tv_delete)
        tv_emailId = findViewById(R.id.tv_userEmailId_password)
        // The label is filled with username, not emailId.
        tv_emailId.text = username

        et_pin_Password = findViewById(R.id.et_pin_Password)
        tv_text = findViewById(R.id.tv_enter_pin_password)
        // Uses the same test as getData, so the heading matches the create flow before any digit
        // is typed.
        if (hiddenPIN.equals("null") or hiddenPIN.equals(getString(R.string.firstTime))) {
            tv_text.text = "Create PIN for Hidden Notes"
        }


    }


    override fun onBackPressed() {
        super.onBackPressed()
        // The animation runs after the default back handling.
        commonUtils.animation()
    }

    /**
     * Shares its name with the hiddenPIN field, so inside this method hiddenPIN refers to the
     * parameter, here always FirstPassword.
     */
    fun UpdateHiddenPIN(hiddenPIN: String) {
        userViewModel.UpdateHiddenPIN(hiddenPIN, userId, username, emailId)
        // The result is read right after the update call returns; true opens the hidden notes
        // screen the same way as a correct PIN does.
        if (userViewModel.getUpdateHiddenPIN()) {
            commonUtils.DismissDialog()
            commonUtils.startActivityWithFinish(HideNotesActivity::class.java)
        } else {
            commonUtils.DismissDialog()
            commonUtils.toast(this, "PIN not Set")
        }

    }

    lateinit var FirstPassword: String
    lateinit var SecondPassword: String


    lateinit var tv_1: TextView
    lateinit var tv_2: TextView
    lateinit var tv_3: TextView
    lateinit var tv_4: TextView
    lateinit var tv_5: TextView
    lateinit var tv_6: TextView
    lateinit var tv_7: TextView
    lateinit var tv_8: TextView
    lateinit var tv_9: TextView
    lateinit var tv_0: TextView
    lateinit var tv_emailId: TextView
    lateinit var tv_text: TextView
    lateinit var tv_delete: TextView

    lateinit var et_pin_Password: EditText


}
