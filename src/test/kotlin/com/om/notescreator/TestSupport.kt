package com.om.notescreator

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.om.notescreator.activity.NewNoteActivity
import com.om.notescreator.activity.allnotes.AllNotesActivity
import com.om.notescreator.activity.login.LoginActivity
import com.om.notescreator.activity.signup.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

private val accounts = AtomicInteger()

/** Runs what is posted to the main thread: Task listeners, database events, LiveData. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun Activity.nextStarted(): Intent = shadowOf(this).nextStartedActivity

fun assertStarted(intent: Intent?, activity: Class<out Activity>) =
    assertEquals(activity.name, intent?.component?.className)

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** An account made on the sign-in stand-in, its email link followed when verified, then signed out. */
fun newAccount(password: String = "secret1", verified: Boolean = true): String {
    val email = "user${accounts.incrementAndGet()}@example.com"
    val auth = FirebaseAuth.getInstance()
    auth.createUserWithEmailAndPassword(email, password)
    if (verified) auth.verifyEmail(email)
    auth.signOut()
    return email
}

/** Starts the launcher and signs in through its form; returns the login screen after the attempt. */
fun logIn(email: String, password: String = "secret1"): LoginActivity {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.type(R.id.et_email_login, email)
    login.type(R.id.et_password_login, password)
    login.click(R.id.btn_btnsignIn_login)
    return login
}

/** Signs a new verified user in and opens the main screen from the Intent that login started. */
fun openMainScreen(email: String = newAccount()): AllNotesActivity = logIn(email).follow(AllNotesActivity::class.java)

/** The data stored at a path of the database, as a listener added there is first told of it. */
fun stored(path: String): Any? {
    var data: Any? = null
    FirebaseDatabase.getInstance().getReference(path).addValueEventListener(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            data = snapshot.value
        }

        override fun onCancelled(error: DatabaseError) {}
    })
    idle()
    return data
}

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

fun Dialog.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

/** Presses a button of the AlertDialog shown last. */
fun pressAlert(which: Int) {
    (latestDialog() as AlertDialog).getButton(which).performClick()
    idle()
}

/** The item views of a list, in adapter order, after a layout pass. */
fun Activity.cards(listId: Int): List<View> {
    val list = findViewById<RecyclerView>(listId)
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 4000)
    return (0 until (list.adapter?.itemCount ?: 0)).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
}

/** One card of a list bound to these positions in turn, as scrolling recycles it. */
@Suppress("UNCHECKED_CAST")
fun Activity.recycled(listId: Int, vararg positions: Int): View {
    val list = findViewById<RecyclerView>(listId)
    val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    val holder = adapter.createViewHolder(list, 0)
    positions.forEach { adapter.bindViewHolder(holder, it) }
    return holder.itemView
}

/**
 * For a list of a note with a title and no text, a favorite with text and no title, and a plain
 * note with both (newest first): cards recycled from either of the first two show the plain note whole.
 */
fun Activity.assertRecycledCardsShowTheirNoteWhole(listId: Int) {
    val card = recycled(listId, 1, 2)
    assertEquals(View.VISIBLE, card.findViewById<View>(R.id.tv_title_recyclerAllNotes).visibility)
    assertNotEquals(R.drawable.bg_cardview_favorite, shadowOf(card.background).createdFromResId)
    val next = recycled(listId, 0, 2)
    assertEquals(View.VISIBLE, next.findViewById<View>(R.id.tv_notes_recyclerAllNotes).visibility)
}

/** What another device of the same user writes to a path of the database. */
fun elsewhere(path: String, value: Any?) {
    FirebaseDatabase.getInstance().getReference(path).setValue(value)
    idle()
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The titles on the cards of a list, in adapter order. */
fun Activity.titles(list: Int) = cards(list).map { it.text(R.id.tv_title_recyclerAllNotes) }

/** Opens the editor's bottom sheet and picks one of its items. */
fun NewNoteActivity.menu(item: Int) {
    click(R.id.moremenu_newNote)
    click(item)
}

/** Taps an icon that asks first, and confirms. */
fun Activity.confirm(icon: Int) {
    click(icon)
    pressAlert(DialogInterface.BUTTON_POSITIVE)
}

fun View.tap() {
    findViewById<View>(R.id.parentConstraint).performClick()
    idle()
}

/** Builds the activity that this one started last. */
fun <T : Activity> Activity.follow(activity: Class<T>): T {
    val intent = nextStarted()
    assertStarted(intent, activity)
    return Robolectric.buildActivity(activity, intent).setup().get().also { idle() }
}

/** The notes of a user as the database holds them, by key. */
@Suppress("UNCHECKED_CAST")
fun storedNotes(uid: String) =
    (stored("NotesCreator/TBLM_Notes/$uid") ?: emptyMap<String, Any>()) as Map<String, Map<String, Any?>>

/** Picks an item of the main screen's drawer. */
fun AllNotesActivity.select(item: Int) {
    findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    idle()
}

fun openSignUp(): SignUpActivity =
    Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply { click(R.id.btn_btnsignup_login) }
        .follow(SignUpActivity::class.java)

fun SignUpActivity.fill(name: String, email: String, password: String, confirm: String) {
    type(R.id.et_username_signUp, name)
    type(R.id.et_email_signUp, email)
    type(R.id.et_password_signUp, password)
    type(R.id.et_confiPassword_signUp, confirm)
    click(R.id.btn_btnsignup_signUp)
}

/** Signs a user up through the app, who follows the verification link and signs out; returns the email. */
fun signUp(name: String): String {
    val email = "${name.lowercase()}${accounts.incrementAndGet()}@example.com"
    val signUp = openSignUp()
    signUp.fill(name, email, "secret1", "secret1")
    assertStarted(signUp.nextStarted(), LoginActivity::class.java)
    FirebaseAuth.getInstance().verifyEmail(email)
    FirebaseAuth.getInstance().signOut()
    return email
}
