/*
 * Checks that a verified account reaching the main screen through login first sees the notes
 * fragment in content_frame.
 */
package com.om.notescreator

import com.google.firebase.auth.FirebaseAuth
import com.om.notescreator.fragment.AllNotesFragment
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun signedOut() = FirebaseAuth.getInstance().signOut()

    @Test
    fun verifiedAccountSignsInFromTheLauncherAndSeesTheNotesList() {
        val main = openMainScreen()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_frame) is AllNotesFragment)
    }
}
