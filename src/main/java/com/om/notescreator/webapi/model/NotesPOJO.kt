/*
 * Holds one note's fields as mutable strings, where only the label and the reminder date and time
 * may be null.
 */
package com.om.notescreator.webapi.model

class NotesPOJO (
    var id: String, var title: String, var notes: String,
    var label: String? = null, var reminderStatus: String, var dateReminder: String? = null,
    var timeReminder: String? = null, var activeStatus: String , var hideStatus: String,var dateTime: String,var archive: String,var favorite: String
)
