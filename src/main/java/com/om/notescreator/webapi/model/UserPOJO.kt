package com.om.notescreator.webapi.model

data class UserPOJO(
    var Id: String,
    var Name: String,
    var Email: String,
    var HiddenPIN: String,
    var CreatedDate: String
)
