/*
 * Holds one user record as it is read from or written to the database.
 */
package com.om.notescreator.webapi.model

data class UserPOJO(
    var id: String,
    var name: String,
    var email: String,
    var hiddenPIN: String,
    var createdDate: String
)
