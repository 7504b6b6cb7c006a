// Stand-in for Firebase Authentication's sign-in result (see FirebaseAuth.kt); the app reads
// nothing from it, only whether its Task succeeded.
package com.google.firebase.auth

class AuthResult internal constructor()
