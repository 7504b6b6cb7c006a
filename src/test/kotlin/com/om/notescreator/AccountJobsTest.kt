/*
 * Drives the sign-up, login, forgot-password, logout and change-password screens under Robolectric
 * and checks what each one shows, stores and starts. Every test begins signed out. Each test
 * builds the next activity from the Intent the previous screen started, using follow, and idles
 * the main looper after each click so Task listeners and database callbacks have run before it
 * asserts. Accounts come from newAccount, which makes a fresh numbered address, optionally
 * verifies it and signs out, so no two tests share an email. Results are read back from toasts,
 * EditText errors, the stored user node and Preferences.
 */
package com.om.notescreator

import android.content.DialogInterface
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.activity.allnotes.AllNotesActivity
import com.om.notescreator.activity.login.ForgotPassword
import com.om.notescreator.activity.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Helpers in the other test files call FirebaseAuth.getInstance() themselves and get this same
     * default instance, so a sign-in made there is seen here.
     */
    private val auth = FirebaseAuth.getInstance()

    /**
     * Runs before each test so that a user left signed in cannot make LoginActivity skip its form;
     * aSignedInVerifiedUserIsForwardedOnStart shows that it would.
     */
    @Before
    fun signedOut() = auth.signOut()

    /**
     * Gives null when the field has no error, so the same helper serves both assertNull and
     * assertEquals against a message.
     */
    private fun error(activity: android.app.Activity, id: Int) = activity.findViewById<EditText>(id).error?.toString()

    @Test
    fun signUpCreatesTheAccountStoresTheUserAndReturnsToLogin() {
        val signUp = openSignUp()
        signUp.fill("Asha", "asha@example.com", "secret1", "secret1")

        assertEquals("Registered successfully. Please check your email for verification", lastToast())
        assertStarted(signUp.nextStarted(), LoginActivity::class.java)
        // The account is still signed in when sign-up returns to login; currentUser!! throws
        // otherwise.
        val uid = auth.currentUser!!.uid
        // The user record sits under TBLM_User keyed by uid, and the same uid is also written into
        // its id field.
        val user = stored("NotesCreator/TBLM_User/$uid") as Map<*, *>
        assertEquals("Asha", user["name"])
        assertEquals("asha@example.com", user["email"])
        // A new account starts with the firstTime string resource as its hiddenPIN, not with any
        // chosen digits.
        assertEquals(signUp.getString(R.string.firstTime), user["hiddenPIN"])
        assertEquals(uid, user["id"])
        assertNotNull(user["createdDate"])
    }

    @Test
    fun signUpRefusesEachBadFieldInOrderAndADuplicateEmail() {
        val signUp = openSignUp()
        // Each later fill fixes one more field, so each assertion shows the next check in order:
        // name, email, password present, length of at least 6, confirmation present, then match.
        signUp.fill("", "", "", "")
        assertEquals("Enter Your Name", error(signUp, R.id.et_username_signUp))
        signUp.fill("Ravi", "", "", "")
        assertEquals("Enter Your Email Id", error(signUp, R.id.et_email_signUp))
        signUp.fill("Ravi", "ravi@example.com", "", "")
        assertEquals("Enter Your Password", error(signUp, R.id.et_password_signUp))
        // Five characters is one short of the 6-character minimum.
        signUp.fill("Ravi", "ravi@example.com", "12345", "")
        assertEquals("Password should be at least 6 characters", error(signUp, R.id.et_password_signUp))
        signUp.fill("Ravi", "ravi@example.com", "123456", "")
        assertEquals("Re-Enter Your Password", error(signUp, R.id.et_confiPassword_signUp))
        signUp.fill("Ravi", "ravi@example.com", "123456", "654321")
        assertEquals("Password doesn't match", error(signUp, R.id.et_confiPassword_signUp))
        // None of the refused attempts may create or sign in an account.
        assertNull(auth.currentUser)

        // newAccount has already registered this address and signed out, so the next fill passes
        // every field check and fails on the duplicate email.
        val taken = newAccount()
        signUp.fill("Ravi", taken, "123456", "123456")
        assertEquals("An account already exists for this email address.", lastToast())
        // A failed registration stays on the sign-up screen and starts nothing.
        assertNull(shadowOf(signUp).nextStartedActivity)
    }

    @Test
    fun verifiedLoginOpensTheNotesAndStoresUidAndNotesTable() {
        val email = newAccount()
        val login = logIn(email)
        assertStarted(login.nextStarted(), AllNotesActivity::class.java)
        val preferences = Preferences(login)
        assertEquals(auth.currentUser!!.uid, preferences.getUid())
        // An ordinary address maps to TBLM_Notes; the next test shows an address that maps to the
        // test table.
        assertEquals("TBLM_Notes", preferences.getNotesTableName())
    }

    @Test
    fun theTestAddressUsesTheTestNotesTable() {
        // This exact address selects TBLM_Notes_Test, so it is created by hand instead of through
        // newAccount, whose addresses are numbered.
        auth.createUserWithEmailAndPassword("test.user@example.com", "secret1")
        auth.verifyEmail("test.user@example.com")
        auth.signOut()
        val login = logIn("test.user@example.com")
        assertStarted(login.nextStarted(), AllNotesActivity::class.java)
        assertEquals("TBLM_Notes_Test", Preferences(login).getNotesTableName())
    }

    @Test
    fun loginRefusesEmptyFieldsAWrongPasswordAndAnUnverifiedEmail() {
        // With an empty email only the email error is expected; the password check is never
        // reached.
        val login = logIn("")
        assertEquals("Please Enter your email", error(login, R.id.et_email_login))
        // The same screen is reused: with the email filled, the empty password is reported next.
        login.type(R.id.et_email_login, "someone@example.com")
        login.type(R.id.et_password_login, "")
        login.click(R.id.btn_btnsignIn_login)
        assertEquals("Please Enter your Password", error(login, R.id.et_password_login))

        // A fresh verified account with a wrong password stays on login and shows the
        // login_failed_error string.
        assertNull(logIn(newAccount(), "wrong-password").let { shadowOf(it).nextStartedActivity })
        assertEquals(login.getString(R.string.login_failed_error), lastToast())

        // A correct password for an unverified account must still not open the notes.
        assertNull(logIn(newAccount(verified = false)).let { shadowOf(it).nextStartedActivity })
        assertEquals("Please Verify your email address", lastToast())
    }

    @Test
    fun aSignedInVerifiedUserIsForwardedOnStart() {
        // Idling lets the sign-in Task finish before LoginActivity is built, so its start-up check
        // finds a verified current user.
        auth.signInWithEmailAndPassword(newAccount(), "secret1")
        idle()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertStarted(login.nextStarted(), AllNotesActivity::class.java)
    }

    /**
     * Reaches ForgotPassword the way a user does, through the link on a freshly built login
     * screen.
     */
    private fun openForgotPassword(): ForgotPassword =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            .apply { click(R.id.tv_forgot_password_login) }.follow(ForgotPassword::class.java)

    @Test
    fun forgotPasswordSendsTheResetEmailThenReturnsToLogin() {
        val forgot = openForgotPassword()
        forgot.type(R.id.et_email_forgotPass, newAccount())
        forgot.click(R.id.btn_resetPass_forgotPass)
        // After a successful reset the screen shows the custom success dialog and does not leave
        // at once.
        assertTrue(latestDialog().isShowing)
        assertNotNull(latestDialog().findViewById(R.id.cardView_custom_success_dialog))
        assertNull(shadowOf(forgot).nextStartedActivity)

        // Advancing the looper clock six seconds runs the delayed return to login, which idling
        // alone did not, as the check above shows.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS)
        assertStarted(forgot.nextStarted(), LoginActivity::class.java)
    }

    @Test
    fun forgotPasswordRefusesAnEmptyFieldAndAnUnknownEmail() {
        val forgot = openForgotPassword()
        forgot.click(R.id.btn_resetPass_forgotPass)
        // The expected text matches the screen's own spelling exactly.
        assertEquals("PLease Enter your email", error(forgot, R.id.et_email_forgotPass))
        forgot.type(R.id.et_email_forgotPass, "nobody@example.com")
        forgot.click(R.id.btn_resetPass_forgotPass)
        // An address with no account makes the reset request fail with this toast.
        assertEquals("Please check email address", lastToast())
    }

    @Test
    fun logoutAsksThenSignsOutAndOpensLogin() {
        val main = openMainScreen()
        main.select(R.id.nav_logout)
        // The negative button of the logout dialog must leave the user signed in and start
        // nothing.
        pressAlert(DialogInterface.BUTTON_NEGATIVE)
        assertNotNull(auth.currentUser)
        assertNull(shadowOf(main).nextStartedActivity)

        // The drawer item shows the dialog again; this time the positive button signs out and
        // opens login.
        main.select(R.id.nav_logout)
        pressAlert(DialogInterface.BUTTON_POSITIVE)
        assertNull(auth.currentUser)
        assertStarted(main.nextStarted(), LoginActivity::class.java)
    }

    /**
     * Opens the change-password sheet, fills both fields and submits, returning the sheet so
     * callers can read its errors; the profile fragment must already be showing, hence the
     * nav_profile selection first.
     */
    private fun AllNotesActivity.changePassword(password: String, confirm: String): android.app.Dialog {
        findViewById<android.view.View>(R.id.btn_changePass_profile).performClick()
        // The sheet is taken as the dialog shown last, so this must come right after the button
        // click.
        val sheet = latestDialog()
        sheet.findViewById<EditText>(R.id.et_password_bottomsheet).setText(password)
        sheet.findViewById<EditText>(R.id.et_confiPassword_bottomsheet).setText(confirm)
        sheet.click(R.id.btn_changePass_bottomsheet)
        return sheet
    }

    @Test
    fun changePasswordSetsTheNewPasswordSignsOutAndOpensLogin() {
        // The email is kept so the test can later log in with both the old and the new password.
        val email = newAccount()
        val main = openMainScreen(email)
        main.select(R.id.nav_profile)
        main.changePassword("newpass1", "newpass1")
        // The user is signed out as soon as the password changes, before the success dialog is
        // dismissed.
        assertNull(auth.currentUser)
        // latestDialog now returns the success dialog, shown after the sheet.
        val success = latestDialog()
        assertTrue(success.isShowing)
        success.click(R.id.btn_custom_success_dialog)
        assertStarted(main.nextStarted(), LoginActivity::class.java)

        // The default password secret1 must now fail, while newpass1 must open the notes.
        assertNull(shadowOf(logIn(email)).nextStartedActivity)
        assertStarted(logIn(email, "newpass1").nextStarted(), AllNotesActivity::class.java)
    }

    @Test
    fun changePasswordChecksItsFieldsInOrder() {
        val main = openMainScreen()
        main.select(R.id.nav_profile)
        // Reads both field errors of one sheet in field order; null means that field has no error.
        fun errors(sheet: android.app.Dialog) = listOf(R.id.et_password_bottomsheet, R.id.et_confiPassword_bottomsheet)
            .map { sheet.findViewById<EditText>(it).error?.toString() }
        // Each call clicks the profile button again and reads the latest sheet, so each attempt's
        // errors are checked separately, with only the first failing field marked.
        assertEquals(listOf("Enter Your Password", null), errors(main.changePassword("", "")))
        assertEquals(listOf("Password should be at least 6 characters", null), errors(main.changePassword("12345", "")))
        assertEquals(listOf(null, "Re-Enter Your Password"), errors(main.changePassword("123456", "")))
        // Six characters pass the length check; a seven-character confirmation then fails only the
        // match.
        assertEquals(listOf(null, "Password doesn't match"), errors(main.changePassword("123456", "1234567")))
        // No refused attempt may change the password or sign out.
        assertNotNull(auth.currentUser)
    }
}
