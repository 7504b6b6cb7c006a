/*
 * Reads and writes user records kept under a fixed root node in Firebase Realtime Database.
 * getUserCredential attaches a listener to one user's node and posts each snapshot, turned into a
 * UserPOJO, into a LiveData, or null if the read is cancelled. UpdateHiddenPIN overwrites that
 * node with a freshly built record.
 */
package com.om.notescreator.webapi.repository

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.Constants
import com.om.notescreator.webapi.model.UserPOJO

class UserRepository(var context: Context) {

    lateinit var userRepository: UserRepository
    val db_name = Constants.db_name
    val TBLM_USER = Constants.TBLM_USER
    val list: ArrayList<UserPOJO> = ArrayList()

    var database = FirebaseDatabase.getInstance()
    var myRef = database.getReference(db_name)
    /**
     * The cast throws ClassCastException unless the context passed in is an Activity.
     */
    var commonUtils = CommonUtils(context as Activity)


    /**
     * Builds a new repository on each call and stores it in userRepository.
     */
    fun getInstance(): UserRepository {
        userRepository = UserRepository(context)
        return userRepository
    }

    fun getUserCredential(userId:String) : MutableLiveData<UserPOJO?>{

        val mutableLiveData = MutableLiveData<UserPOJO?>()

        // The listener stays attached, so each later change to this node emits again.
        myRef.child(TBLM_USER).child(userId).addValueEventListener(object :ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {

                // A missing child has a null value, which toString turns into the text "null".
                var id = snapshot.child("id").value.toString()
                var name = snapshot.child("name").value.toString()
                var email = snapshot.child("email").value.toString()
                var hiddenPIN = snapshot.child("hiddenPIN").value.toString()
                var createdDate = snapshot.child("createdDate").value.toString()

                var pojo = UserPOJO(id,name,email,hiddenPIN,createdDate)

                mutableLiveData.setValue(pojo)
            }

            override fun onCancelled(error: DatabaseError) {
                mutableLiveData.setValue(null)
            }

        })

        return mutableLiveData
    }

    fun UpdateHiddenPIN(hiddenPIN:String,userId: String,username:String,email:String): Boolean{

        var pojo = UserPOJO(userId,username,email,hiddenPIN,commonUtils.getDateTime())
        // setValue replaces the whole node, so createdDate becomes the time of this call.
        myRef.child(commonUtils.TBLM_USER).child(userId).setValue(pojo)

        // Returns true without waiting for the write to finish.
        return true
    }
}
