/*
 * Checks the main screen: the drawer header, switching between the notes, archive, bin and profile
 * fragments and remembering the last one, the back key with the drawer open, the profile's invite
 * and rate-us Intents, and the PIN screen that guards hidden notes. Tests reach AllNotesActivity
 * through login, and some build it again with restart to see what it restores from Preferences and
 * the database. The PIN helpers press the on-screen digit views by index, and hideNew writes notes
 * straight into the hidden state, so hidden-notes tests start from a known list. Every test starts
 * signed out.
 */
package com.om.notescreator

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.activity.NewNoteActivity
import com.om.notescreator.activity.allnotes.AllNotesActivity
import com.om.notescreator.activity.hidenotes.HideEditNoteActivity
import com.om.notescreator.activity.hidenotes.HideNotesActivity
import com.om.notescreator.activity.hidenotes.PasswordActivity
import com.om.notescreator.fragment.AllNotesFragment
import com.om.notescreator.fragment.ArchiveNotesFragment
import com.om.notescreator.fragment.BinNotesFragment
import com.om.notescreator.fragment.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {
    /**
     * Indexed by digit value: position n holds the view that types n, which enter relies on.
     */
    private val digits = listOf(R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4,
        R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9)

    @Before
    fun signedOut() = FirebaseAuth.getInstance().signOut()

    /**
     * Only valid while a user is signed in; the !! throws otherwise.
     */
    private fun uid() = FirebaseAuth.getInstance().currentUser!!.uid

    /**
     * Builds a new AllNotesActivity for the signed-in user, as a later app start would, and idles
     * so its database reads have arrived before anything is checked.
     */
    private fun restart(): AllNotesActivity =
        Robolectric.buildActivity(AllNotesActivity::class.java).setup().get().also { idle() }

    /**
     * Reads a TextView inside the first header view of the drawer's NavigationView.
     */
    private fun AllNotesActivity.header(id: Int) =
        findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(id).text.toString()

    /**
     * The fragment now placed in content_frame, or null if none was added.
     */
    private fun AllNotesActivity.screen() = supportFragmentManager.findFragmentById(R.id.content_frame)

    private fun AllNotesActivity.title() = findViewById<TextView>(R.id.toolebartitle_allNotes).text.toString()

    /**
     * Each character minus '0' gives its digit, so "1234" clicks digits[1], digits[2], digits[3]
     * and digits[4]; a non-digit character would index out of range.
     */
    private fun PasswordActivity.enter(pin: String) = pin.forEach { click(digits[it - '0']) }

    private fun PasswordActivity.pin() = findViewById<EditText>(R.id.et_pin_Password).text.toString()

    private fun PasswordActivity.prompt() = findViewById<TextView>(R.id.tv_enter_pin_password).text.toString()

    private fun AllNotesActivity.openPin(): PasswordActivity {
        // A long press on the floating button opens the PIN screen, while a plain click opens the
        // note editor.
        findViewById<View>(R.id.floating_action_button).performLongClick()
        return follow(PasswordActivity::class.java)
    }

    /** Creates a PIN, entering it twice, which opens hidden notes. */
    private fun AllNotesActivity.openHidden(pin: String = "1111"): HideNotesActivity =
        openPin().apply { enter(pin); enter(pin) }.follow(HideNotesActivity::class.java)

    @Test
    fun drawerHeaderShowsTheStoredNameAndEmail() {
        // signUp goes through the app's own form so the name is stored; the header is then read on
        // a screen built after login has completed.
        val email = signUp("Meera")
        openMainScreen(email)
        val main = restart()
        assertEquals("Meera", main.header(R.id.tv_name_header_all_notes))
        assertEquals(email, main.header(R.id.tv_email_header_all_notes))
    }

    @Test
    fun drawerItemsSwitchScreensAndTheNextStartReopensTheLast() {
        val main = openMainScreen()
        // Ordered so the stored flag after each pick is its index plus one, modulo 4: archive 1,
        // bin 2, profile 3, notes 0.
        val screens = listOf(
            Triple(R.id.nav_archive, ArchiveNotesFragment::class.java, "Archive"),
            Triple(R.id.nav_bin, BinNotesFragment::class.java, "Bin"),
            Triple(R.id.nav_profile, ProfileFragment::class.java, "Profile"),
            Triple(R.id.nav_notes, AllNotesFragment::class.java, "Notes"))
        screens.forEachIndexed { flag, (item, fragment, title) ->
            main.select(item)
            assertEquals(fragment, main.screen()!!.javaClass)
            assertEquals(title, main.title())
            // Preferences returns the flag as a string; for notes at index 3, (3 + 1) % 4 gives
            // "0".
            assertEquals(((flag + 1) % 4).toString(), Preferences(main).getNavigationFlag())
        }
        // With bin picked last, a newly built screen must open on the bin fragment and show its
        // drawer item checked.
        main.select(R.id.nav_bin)
        val again = restart()
        assertEquals(BinNotesFragment::class.java, again.screen()!!.javaClass)
        assertTrue(again.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_bin).isChecked)
    }

    @Test
    fun backClosesAnOpenDrawerFirst() {
        val main = openMainScreen()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // the drawer slides as it is drawn: let time pass and draw, until it settles
        fun slide() = repeat(2) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            drawer.computeScroll()
        }
        // The toolbar button opens the drawer.
        main.click(R.id.navigation_drawer_button)
        slide()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // With the drawer open, the first back press must only close it and keep the activity.
        main.onBackPressed()
        slide()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
        // With the drawer closed, back finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun profileShowsTheUserAndInvitesThroughTheShareChooser() {
        // The name Kiran is stored by sign-up and shown on the profile after a restart.
        val email = signUp("Kiran")
        openMainScreen(email)
        val main = restart()
        main.select(R.id.nav_profile)
        assertEquals("Kiran", main.findViewById<TextView>(R.id.tv_userName).text.toString())
        assertEquals(email, main.findViewById<TextView>(R.id.tv_email).text.toString())

        main.click(R.id.btn_invite_profile)
        // The invite is wrapped in a chooser; its inner ACTION_SEND text must carry the store
        // details link for this package.
        val chooser = main.nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val invite = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, invite.action)
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=com.om.notescreator"))
    }

    @Test
    fun rateUsOpensTheStoreAppOrElseTheBrowser() {
        val main = openMainScreen()
        main.select(R.id.nav_profile)
        // With checkActivities on, starting an Intent that no activity resolves throws, so the
        // test decides which of the two targets exists.
        shadowOf(main.application).checkActivities(true)
        val browser = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.om.notescreator"))
        // At first only the browser URL resolves, so rate-us must fall back to it.
        shadowOf(main.packageManager).addResolveInfoForIntent(browser, handler("browser"))
        main.click(R.id.btn_rateUs_profile)
        assertEquals(browser.data, main.nextStarted().data)

        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.om.notescreator"))
        // Once the market: scheme also resolves, rate-us must prefer it over the browser link.
        shadowOf(main.packageManager).addResolveInfoForIntent(market, handler("store"))
        main.click(R.id.btn_rateUs_profile)
        assertEquals(market.data, main.nextStarted().data)
    }

    /**
     * A minimal ResolveInfo naming a package and activity, enough for the package manager to
     * report a match for the Intent.
     */
    private fun handler(name: String) = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = name; this.name = "$name.Main" }
    }

    @Test
    fun aNewPinIsEnteredTwiceStoredAndOpensHiddenNotes() {
        val main = openMainScreen(signUp("Noor"))
        // A freshly signed-up user has no PIN yet, so the first four digits only lead to the
        // re-enter prompt.
        val pin = main.openPin()
        pin.enter("1234")
        assertEquals("ReEnter your PIN for Hidden Notes", pin.prompt())
        pin.enter("1243")
        // A second entry that differs shows the retry prompt and empties the field.
        assertEquals("Please ReEnter your Correct PIN for Hidden Notes", pin.prompt())
        assertEquals("", pin.pin())
        // Matching the first entry stores the PIN in the user record, keeping the name, and opens
        // hidden notes.
        pin.enter("1234")
        pin.follow(HideNotesActivity::class.java)
        val user = stored("NotesCreator/TBLM_User/${uid()}") as Map<*, *>
        assertEquals(listOf("1234", "Noor"), listOf(user["hiddenPIN"], user["name"]))
    }

    @Test
    fun aStoredPinOpensHiddenNotesOnlyWhenRight() {
        // openHidden sets 4321 on the first visit; after restart the PIN is already stored, so a
        // single entry is checked against it.
        openMainScreen(signUp("Omar")).openHidden("4321")
        val pin = restart().openPin()
        // A wrong four-digit PIN toasts and starts nothing, and the field must be empty again,
        // since "43" then a delete leaves only "4".
        pin.enter("4322")
        assertEquals("Please Enter Correct PIN", lastToast())
        assertNull(shadowOf(pin).nextStartedActivity)
        pin.enter("43")
        // tv_delete removes the last digit: "43" becomes "4", and entering "321" after it gives
        // 4321.
        pin.click(R.id.tv_delete)
        assertEquals("4", pin.pin())
        pin.enter("321")
        pin.follow(HideNotesActivity::class.java)
    }

    /** Writes a new note and hides it from the editor; returns the main screen it goes back to. */
    private fun AllNotesActivity.hideNew(title: String, text: String, favorite: Boolean = false): AllNotesActivity {
        // A plain click, unlike the long press, opens the new-note editor.
        click(R.id.floating_action_button)
        val editor = follow(NewNoteActivity::class.java)
        editor.type(R.id.et_title_newNote, title)
        editor.type(R.id.et_note_newNote, text)
        // The favorite toggle is set before hiding, so the hidden list can hold a favorite card.
        if (favorite) editor.menu(R.id.constraint_favorite_bottomsheet)
        // Hiding asks for confirmation, then returns to AllNotesActivity, which is followed and
        // returned so calls can chain.
        editor.confirm(R.id.hide_newNote)
        return editor.follow(AllNotesActivity::class.java)
    }

    @Test
    fun aRecycledHiddenCardShowsItsNextNoteWhole() {
        // Newest first, this gives the title-only note at 0, the favorite text-only note at 1 and
        // the plain note at 2, the order the shared assertion expects.
        val main = openMainScreen().hideNew("Plain", "both filled").hideNew("", "no title", favorite = true)
            .hideNew("No text", "")
        main.openHidden().assertRecycledCardsShowTheirNoteWhole(R.id.recyclerView_hideNotes)
    }

    @Test
    fun aHiddenNoteThatNeverLoadedIsNeitherSavedNorUnhidden() {
        val hidden = openMainScreen().hideNew("Secret", "text").openHidden()
        // The only stored note is the hidden one, so single() yields its key.
        val key = storedNotes(uid()).keys.single()
        hidden.cards(R.id.recyclerView_hideNotes)[0].tap()
        // Another device marks the note inactive between the tap and the start of the editor.
        elsewhere("NotesCreator/TBLM_Notes/${uid()}/$key/activeStatus", "I")
        val edit = hidden.follow(HideEditNoteActivity::class.java)
        // Neither save nor unhide may change the stored title or hideStatus, and the editor must
        // start nothing.
        edit.click(R.id.btn_save_HideEditNote)
        edit.confirm(R.id.hide_HideEditNote)
        assertNull(shadowOf(edit).nextStartedActivity)
        assertEquals(listOf("Secret", "T", "I"), storedNotes(uid()).getValue(key).let { listOf(it["title"], it["hideStatus"], it["activeStatus"]) })
    }

    @Test
    fun aHiddenNoteLeavesNotesAndIsListedEditedAndUnhiddenInHiddenNotes() {
        var main = openMainScreen()
        // Here the note is first saved visible and then hidden from its card's editor, unlike
        // hideNew, which hides a new note.
        main.click(R.id.floating_action_button)
        var editor = main.follow(NewNoteActivity::class.java)
        editor.type(R.id.et_title_newNote, "Secret")
        editor.type(R.id.et_note_newNote, "text")
        editor.click(R.id.btn_save_newNote)
        main = editor.follow(AllNotesActivity::class.java)
        main.cards(R.id.recyclerView_allNotes)[0].tap()
        editor = main.follow(NewNoteActivity::class.java)
        editor.confirm(R.id.hide_newNote)
        main = editor.follow(AllNotesActivity::class.java)
        // A hidden note no longer appears in the main list.
        assertEquals(emptyList<String>(), main.titles(R.id.recyclerView_allNotes))

        // With no PIN set yet, openHidden enters 1111 twice to get in.
        var hidden = main.openHidden()
        assertEquals(listOf("Secret"), hidden.titles(R.id.recyclerView_hideNotes))
        hidden.cards(R.id.recyclerView_hideNotes)[0].tap()
        var edit = hidden.follow(HideEditNoteActivity::class.java)
        assertEquals("text", edit.findViewById<EditText>(R.id.et_note_HideEditNote).text.toString())
        edit.type(R.id.et_title_HideEditNote, "Secret kept")
        // Saving returns to HideNotesActivity, which is rebuilt from that Intent to show the new
        // title.
        edit.click(R.id.btn_save_HideEditNote)
        hidden = edit.follow(HideNotesActivity::class.java)
        assertEquals(listOf("Secret kept"), hidden.titles(R.id.recyclerView_hideNotes))

        hidden.cards(R.id.recyclerView_hideNotes)[0].tap()
        edit = hidden.follow(HideEditNoteActivity::class.java)
        // Confirming hide on a hidden note unhides it: it leaves this list and is back in the main
        // list after the back arrow.
        edit.confirm(R.id.hide_HideEditNote)
        hidden = edit.follow(HideNotesActivity::class.java)
        assertEquals(emptyList<String>(), hidden.titles(R.id.recyclerView_hideNotes))
        hidden.click(R.id.backarrow_hideNotes)
        main = hidden.follow(AllNotesActivity::class.java)
        assertEquals(listOf("Secret kept"), main.titles(R.id.recyclerView_allNotes))
    }
}
