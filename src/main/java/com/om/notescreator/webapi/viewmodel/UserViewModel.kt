/*
 * Passes a user's credential lookup and hidden-PIN update to the UserRepository instance returned
 * by getInstance(), keeping the lookup's LiveData and a flag for the update.
 */
package com.om.notescreator.webapi.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.om.notescreator.webapi.model.UserPOJO
import com.om.notescreator.webapi.repository.UserRepository

class UserViewModel(var context:Context):ViewModel(){
    lateinit var userRepository: UserRepository
    lateinit var mutableLiveData:MutableLiveData<UserPOJO?>
    var response=false
    fun userCredential(UserId:String)
    {
        userRepository= UserRepository(context=context).getInstance()
        mutableLiveData=userRepository.getUserCredential(UserId)
    }
    /**
     * userCredential must run first, since reading the lateinit mutableLiveData before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    fun getUserCredential():LiveData<UserPOJO?>
    {
        return mutableLiveData
    }
    fun UpdateHiddenPIN(hiddenPIN:String,userId:String,username:String,email:String)
    {
        userRepository= UserRepository(context=context).getInstance()
        userRepository.UpdateHiddenPIN(hiddenPIN,userId,username,email)
        // Set once the repository call returns, without reading any result from it; nothing here
        // resets it to false.
        response=true
    }
    fun getUpdateHiddenPIN():Boolean
    {
        return response
    }
}
