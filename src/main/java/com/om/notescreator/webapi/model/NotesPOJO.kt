package com.om.notescreator.webapi.model

class NotesPOJO (
    var Id: String, var Title: String, var Notes: String,
    var Label: String? = null, var ReminderStatus: String, var DateReminder: String? = null,
    var TimeReminder: String? = null, var ActiveStatus: String , var HideStatus: String,var DateTime: String,var Archive: String,var Favorite: String
)
