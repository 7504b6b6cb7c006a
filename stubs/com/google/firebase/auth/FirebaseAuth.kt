// Stand-in for Firebase Authentication, which no registry serves: a plain sign-in service that
// keeps its accounts in memory for the life of the process. It checks passwords, refuses a second
// account for one email and an unknown email, and answers with real Tasks from play-services-tasks.
// No email is ever sent: an account starts unverified, and only a test's own call to verifyEmail
// marks it verified, as the user following the link would.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    private val accounts = HashMap<String, FirebaseUser>()

    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val user = accounts[email]
            ?: return Tasks.forException(Exception("No account is registered for this email address."))
        if (user.password != password) {
            return Tasks.forException(Exception("The password is wrong for this account."))
        }
        currentUser = user
        return Tasks.forResult(AuthResult())
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (accounts.containsKey(email)) {
            return Tasks.forException(Exception("An account already exists for this email address."))
        }
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", ""), password)
        accounts[email] = user
        currentUser = user
        return Tasks.forResult(AuthResult())
    }

    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (accounts.containsKey(email)) Tasks.forResult(null)
        else Tasks.forException(Exception("No account is registered for this email address."))

    fun signOut() {
        currentUser = null
    }

    /** The user follows the verification link sent to this address; only tests call this. */
    fun verifyEmail(email: String) {
        accounts.getValue(email).isEmailVerified = true
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
