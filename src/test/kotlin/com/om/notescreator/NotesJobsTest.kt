/*
 * Exercises the note editor and the notes, archive and bin lists against the signed-in user's
 * TBLM_Notes node. Before each test a new verified account signs in and main holds its
 * AllNotesActivity. Every helper that leaves the editor rebuilds main from the Intent the editor
 * started, so later checks and taps use the current screen. Titles are read from the laid-out
 * RecyclerView cards and the stored map from storedNotes, keyed by note id. elsewhere writes
 * straight to the database, acting as another device, and the last tests call the repositories
 * directly and check that two users' notes stay apart.
 */
package com.om.notescreator

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.om.notescreator.activity.NewNoteActivity
import com.om.notescreator.activity.allnotes.AllNotesActivity
import com.om.notescreator.activity.hidenotes.PasswordActivity
import com.om.notescreator.webapi.repository.NotesRepository
import com.om.notescreator.webapi.repository.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotesJobsTest {
    /**
     * Reassigned whenever an editor or dialog starts a new AllNotesActivity, so it always names
     * the screen built last.
     */
    private lateinit var main: AllNotesActivity
    /**
     * The first user's uid; twoUsersNotesNeverMix keeps reading it after a second user signs in.
     */
    private lateinit var uid: String

    @Before
    fun signIn() {
        FirebaseAuth.getInstance().signOut()
        main = openMainScreen()
        uid = FirebaseAuth.getInstance().currentUser!!.uid
    }

    private fun newNote(): NewNoteActivity {
        main.click(R.id.floating_action_button)
        return main.follow(NewNoteActivity::class.java)
    }

    /**
     * Taps the card at index in the given list, by default the main notes list, and builds the
     * editor it starts.
     */
    private fun openCard(index: Int = 0, list: Int = R.id.recyclerView_allNotes): NewNoteActivity {
        main.cards(list)[index].tap()
        return main.follow(NewNoteActivity::class.java)
    }

    /** Leaves the editor through its own Intent back to the main screen. */
    private fun NewNoteActivity.back() {
        // Updates main, so it must run before any list is checked after the editor closes.
        main = follow(AllNotesActivity::class.java)
    }

    private fun NewNoteActivity.save(title: String, text: String) {
        type(R.id.et_title_newNote, title)
        type(R.id.et_note_newNote, text)
        // Saving goes back to the main screen, which back() then follows.
        click(R.id.btn_save_newNote)
        back()
    }

    private fun titles(list: Int = R.id.recyclerView_allNotes) = main.titles(list)

    private fun NewNoteActivity.field(id: Int) = findViewById<EditText>(id).text.toString()

    @Test
    fun notesListShowsNewestFirstWithFavoriteCardsAndItsButtonsOpenEditorAndPin() {
        newNote().save("First", "one")
        val editor = newNote()
        // Marking favorite before saving gives the second note the favorite background.
        editor.menu(R.id.constraint_favorite_bottomsheet)
        editor.save("Second", "two")

        // Newest first: Second was saved after First.
        assertEquals(listOf("Second", "First"), titles())
        // Destructures the two cards in list order, so favorite is the card for Second.
        val (favorite, plain) = main.cards(R.id.recyclerView_allNotes)
        assertEquals(R.drawable.bg_cardview_favorite, shadowOf(favorite.background).createdFromResId)
        assertNotEquals(R.drawable.bg_cardview_favorite, shadowOf(plain.background).createdFromResId)

        // A long press on the add button leads to the PIN screen; only the started Intent is
        // checked.
        main.findViewById<View>(R.id.floating_action_button).performLongClick()
        assertStarted(main.nextStarted(), PasswordActivity::class.java)
    }

    @Test
    fun writingANoteStoresItAndAnEmptyOneIsDiscarded() {
        newNote().save("Groceries", "milk")
        assertEquals("Your Note is Saved", lastToast())
        // The first save creates exactly one node, whose id field equals its key.
        val (key, note) = storedNotes(uid).entries.single()
        // A new note starts not archived N, active A, not hidden F and not favorite N; other
        // stored fields such as dates are left out by the filter.
        assertEquals(mapOf("id" to key, "title" to "Groceries", "notes" to "milk", "archive" to "N",
            "activeStatus" to "A", "hideStatus" to "F", "favorite" to "N"),
            note.filterKeys { it in listOf("id", "title", "notes", "archive", "activeStatus", "hideStatus", "favorite") })
        assertEquals(listOf("Groceries"), titles())

        // A title and text of only whitespace count as empty: the note is discarded and the store
        // still holds one node.
        newNote().save("  ", " ")
        assertEquals("Your Note is Discarded", lastToast())
        assertEquals(1, storedNotes(uid).size)
    }

    @Test
    fun tappingACardEditsThatNote() {
        newNote().save("Draft", "old text")
        val key = storedNotes(uid).keys.single()
        // Tapping the card opens the editor filled from the stored note.
        val editor = openCard()
        assertEquals("Draft", editor.field(R.id.et_title_newNote))
        assertEquals("old text", editor.field(R.id.et_note_newNote))

        // Editing keeps the same key instead of adding a second node.
        editor.save("Final", "new text")
        val note = storedNotes(uid).getValue(key)
        assertEquals(listOf("Final", "new text"), listOf(note["title"], note["notes"]))
        assertEquals(1, storedNotes(uid).size)
    }

    @Test
    fun archivingMovesTheNoteToArchiveWhoseCardsOpenTheEditorToUnarchive() {
        newNote().save("Trip", "plan")
        // Archiving needs a confirmation, after which the editor returns to the main screen.
        openCard().apply { confirm(R.id.archive_newNote) }.back()
        assertEquals("Your Note is Archived", lastToast())
        assertEquals(emptyList<String>(), titles())

        // The archive item swaps in a fragment with its own list, recyclerView_archive.
        main.select(R.id.nav_archive)
        assertEquals(listOf("Trip"), titles(R.id.recyclerView_archive))
        val editor = openCard(list = R.id.recyclerView_archive)
        assertEquals("Trip", editor.field(R.id.et_title_newNote))
        // The same icon on an archived note unarchives it after confirming.
        editor.confirm(R.id.archive_newNote)
        editor.back()
        assertEquals("Your Notes is UnArchived", lastToast())
        assertEquals(emptyList<String>(), titles(R.id.recyclerView_archive))
        // The note shows in the main list again after switching back to the notes fragment.
        main.select(R.id.nav_notes)
        assertEquals(listOf("Trip"), titles())
    }

    @Test
    fun favoriteAndUnfavoriteAreKeptWithTheNextSave() {
        newNote().save("Idea", "text")
        val editor = openCard()
        // Picking favorite only toasts here; the value is written with the following save.
        editor.menu(R.id.constraint_favorite_bottomsheet)
        assertEquals("Note is favorite", lastToast())
        editor.save("Idea", "text")
        assertEquals("Y", storedNotes(uid).values.single()["favorite"])

        val again = openCard()
        again.menu(R.id.constraint_favorite_bottomsheet)
        assertEquals("Note is Un-favorite", lastToast())
        again.save("Idea", "text")
        assertEquals("N", storedNotes(uid).values.single()["favorite"])
    }

    @Test
    fun moreMenuSendsCopiesAndMovesToBin() {
        newNote().save("Idea", "text")
        var editor = openCard()
        // Send wraps an ACTION_SEND carrying the note text in a chooser.
        editor.menu(R.id.constraint_send_bottomsheet)
        val chooser = editor.nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text"), listOf(send.action, send.getStringExtra(Intent.EXTRA_TEXT)))

        // Copy adds a second node with the same title and text, and both then show in the main
        // list.
        editor.menu(R.id.constraint_copy_bottomsheet)
        editor.back()
        assertEquals(listOf("text", "text"), storedNotes(uid).values.map { it["notes"] })
        assertEquals(listOf("Idea", "Idea"), titles())

        editor = openCard()
        // Delete moves one of the two copies to the bin by setting its activeStatus to I; sorting
        // makes the check independent of which copy.
        editor.menu(R.id.constraint_delete_bottomsheet)
        editor.back()
        assertEquals("Your Note is Moved to Bin", lastToast())
        assertEquals(listOf("A", "I"), storedNotes(uid).values.map { it["activeStatus"] }.sortedBy { it.toString() })
        assertEquals(listOf("Idea"), titles())
        main.select(R.id.nav_bin)
        assertEquals(listOf("Idea"), titles(R.id.recyclerView_bin))
    }

    @Test
    fun binRestoresANoteToItsOwnListOrDeletesItForGood() {
        // Two binned notes are prepared: Kept after being archived, Gone from the main list.
        newNote().save("Kept", "archived one")
        openCard().apply { confirm(R.id.archive_newNote) }.back()
        main.select(R.id.nav_archive)
        openCard(list = R.id.recyclerView_archive).apply { menu(R.id.constraint_delete_bottomsheet) }.back()
        main.select(R.id.nav_notes)
        newNote().save("Gone", "binned one")
        openCard().apply { menu(R.id.constraint_delete_bottomsheet) }.back()

        main.select(R.id.nav_bin)
        // The bin lists Gone before Kept, so index 1 is the archived note.
        assertEquals(listOf("Gone", "Kept"), titles(R.id.recyclerView_bin))
        main.cards(R.id.recyclerView_bin)[1].tap()
        // Restore puts the note back in its own list, here archive, and starts a new main screen
        // that must be followed.
        latestDialog().click(R.id.btn_Restore)
        assertEquals("Your Note Restored successfully", lastToast())
        main = main.follow(AllNotesActivity::class.java)
        assertEquals(listOf("Gone"), titles(R.id.recyclerView_bin))
        main.select(R.id.nav_archive)
        assertEquals(listOf("Kept"), titles(R.id.recyclerView_archive))

        main.select(R.id.nav_bin)
        main.cards(R.id.recyclerView_bin)[0].tap()
        // Delete in the bin dialog removes the node for good, leaving only Kept stored.
        latestDialog().click(R.id.btn_Delete)
        assertEquals("Your Note is Deleted", lastToast())
        assertEquals(listOf("Kept"), storedNotes(uid).values.map { it["title"] })
    }

    @Test
    fun aRecycledCardShowsItsNextNoteWhole() {
        newNote().save("Plain", "both filled")
        // Builds the three shapes the shared assertion expects, newest first: title without text,
        // favorite without title, plain with both.
        newNote().apply { menu(R.id.constraint_favorite_bottomsheet) }.save("", "no title")
        newNote().save("No text", "")

        main.assertRecycledCardsShowTheirNoteWhole(R.id.recyclerView_allNotes)
    }

    @Test
    fun listsDropTheLastNoteWhenAnotherDeviceTakesIt() {
        newNote().save("Shared", "text")
        val key = storedNotes(uid).keys.single()
        // Making the only note inactive from outside must drop it from the open list; elsewhere
        // idles, so the list has updated before titles() reads it.
        elsewhere("NotesCreator/TBLM_Notes/$uid/$key/activeStatus", "I")
        assertEquals(emptyList<String>(), titles())

        main.select(R.id.nav_bin)
        assertEquals(listOf("Shared"), titles(R.id.recyclerView_bin))
        // Removing the node outright must empty the bin list as well.
        elsewhere("NotesCreator/TBLM_Notes/$uid/$key", null)
        assertEquals(emptyList<String>(), titles(R.id.recyclerView_bin))
    }

    @Test
    fun deletingANoteThatNeverLoadedLeavesItAsStored() {
        newNote().save("Shared", "text")
        val key = storedNotes(uid).keys.single()
        main.cards(R.id.recyclerView_allNotes)[0].tap()
        // Another device archives the note between the tap and the start of the editor.
        elsewhere("NotesCreator/TBLM_Notes/$uid/$key/archive", "Y")
        val editor = main.follow(NewNoteActivity::class.java)
        editor.menu(R.id.constraint_delete_bottomsheet)
        editor.back()
        // The move to bin is not applied: title, text and activeStatus A stay as stored.
        assertEquals(listOf("Shared", "text", "A"), storedNotes(uid).getValue(key).let { listOf(it["title"], it["notes"], it["activeStatus"]) })
    }

    @Test
    fun repositoriesUseTheSameNodesOnEveryCall() {
        val notes = NotesRepository(main)
        // getAllItem runs before addNewNotes, and the write must still land in the node
        // storedNotes reads for this uid.
        notes.getAllItem(uid)
        notes.addNewNotes(uid, "key1", "Direct", "text", "F", "now", "N", "N")
        assertEquals(listOf("Direct"), storedNotes(uid).values.map { it["title"] })

        val users = UserRepository(main)
        // The user is read once before the update, then again after it, and the second read must
        // return the new name and PIN.
        users.getUserCredential(uid)
        users.UpdateHiddenPIN("2468", uid, "Lena", "lena@example.com")
        // idle lets the read's listener post the user to the returned LiveData before value is
        // taken.
        val user = users.getUserCredential(uid).also { idle() }.value!!
        assertEquals(listOf("Lena", "2468"), listOf(user.name, user.hiddenPIN))
    }

    @Test
    fun twoUsersNotesNeverMix() {
        newNote().save("Mine", "first user")
        // Signing out and opening a new account's screen must show none of the first user's notes.
        FirebaseAuth.getInstance().signOut()
        main = openMainScreen()
        assertEquals(emptyList<String>(), titles())
        newNote().save("Theirs", "second user")
        assertEquals(listOf("Theirs"), titles())
        // uid still names the first user, whose node holds only Mine.
        assertEquals(listOf("Mine"), storedNotes(uid).values.map { it["title"] })
    }
}
