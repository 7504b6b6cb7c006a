// Stand-in for the Firebase Realtime Database (see FirebaseDatabase.kt): what a value listener
// is told.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
