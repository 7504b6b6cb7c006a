// Stand-in for the Firebase Realtime Database (see FirebaseDatabase.kt): the in-memory tree has no
// access rules and no network, so it never cancels a listener and never makes one of these.
package com.google.firebase.database

class DatabaseError private constructor()
