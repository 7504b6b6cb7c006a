// Stand-in for Firebase Authentication's signed-in user (see FirebaseAuth.kt): an account kept in
// memory. Sending the verification email succeeds without sending anything.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(val uid: String, internal var password: String) {
    var isEmailVerified = false
        internal set

    fun sendEmailVerification(): Task<Void> = Tasks.forResult(null)

    fun updatePassword(password: String): Task<Void> {
        this.password = password
        return Tasks.forResult(null)
    }
}
