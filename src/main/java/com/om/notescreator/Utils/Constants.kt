/*
 * Exposes database and table names as companion values, usable without creating an instance.
 */
package com.om.notescreator.Utils

class Constants{
    companion object {
        val db_name : String = "NotesCreator"
        val TBLM_NOTES : String = "TBLM_Notes"
        val TBLM_USER : String = "TBLM_User"
        val TBLM_NOTES_TEST : String = "TBLM_Notes_Test"
    }
}
