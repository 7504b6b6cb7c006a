/*
 * Hosts the notes screens behind a navigation drawer and reopens whichever screen was shown last.
 * onCreate first builds the helpers and views in init. It then starts a user-details request whose
 * observer stores the name, email and PIN in Preferences, copies the stored name and email into
 * the drawer header, and wires the drawer. displaySelectedScreen swaps the fragment in
 * content_frame, sets the toolbar title and saves a flag from "0" to "3", which onCreate reads on
 * the next start. The logout item opens a confirmation dialog instead of a fragment.
 */
package com.om.notescreator.activity.allnotes

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.google.android.material.navigation.NavigationView
import com.om.notescreator.R
import com.om.notescreator.Utils.CommonUtils
import com.om.notescreator.Utils.Preferences
import com.om.notescreator.activity.login.LoginActivity
import com.om.notescreator.fragment.AllNotesFragment
import com.om.notescreator.fragment.ArchiveNotesFragment
import com.om.notescreator.fragment.BinNotesFragment
import com.om.notescreator.fragment.ProfileFragment
import com.om.notescreator.webapi.viewmodel.UserViewModel

class AllNotesActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    private lateinit var navigation_drawer_button:ImageView
    private lateinit var userViewModel:UserViewModel
    private lateinit var userId:String
    private lateinit var commonUtils:CommonUtils
    private lateinit var preferences:Preferences
    /**
     * Filled by getPrefData and shown in the drawer header; it must be set before navigationInit
     * runs, because reading an unset lateinit throws.
     */
    private lateinit var Username:String
    private lateinit var EmailId:String
    lateinit var title:TextView

    lateinit var navView:NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_notes)

        // init must run first, since every later call uses preferences, userViewModel or the views
        // it looks up.
        init()
        UserDetails()
        // Reads the credentials held in Preferences at this point; navigationInit copies them into
        // the header, so this call has to come before it.
        getPrefData()


        navigationInit()
        // Restores the screen saved by displaySelectedScreen; the flag also gives the menu
        // position to check, e.g. "2" shows the bin screen and checks item 2. Any other value
        // falls back to the notes screen.
        when(preferences.getNavigationFlag()){
            "0"-> {
                displaySelectedScreen(R.id.nav_notes)
                navView.menu.getItem(0).isChecked = true
            }
            "1"->{
                displaySelectedScreen(R.id.nav_archive)
                navView.menu.getItem(1).isChecked = true
            }
            "2"->{
                displaySelectedScreen(R.id.nav_bin)
                navView.menu.getItem(2).isChecked = true

            }
            "3"->{
                displaySelectedScreen(R.id.nav_profile)
                navView.menu.getItem(3).isChecked = true

            }
            else->
            {
                 displaySelectedScreen(R.id.nav_notes)
                navView.menu.getItem(0).isChecked  = true

            }
        }
    }

    private fun getPrefData() {
        val userCredential = preferences.getUserCredential()
        // If the entry is absent, toString() on the null result gives the text "null" instead of
        // throwing.
        Username = userCredential["USERNAME"].toString()
        EmailId = userCredential["EMAIL"].toString()
    }

    fun init()
    {
        commonUtils = CommonUtils(this)
        preferences = Preferences(this)
        userViewModel = UserViewModel(this)
        navigation_drawer_button = findViewById(R.id.navigation_drawer_button)
        title = findViewById(R.id.toolebartitle_allNotes)

    }

    /**
     * Runs with the window's decor view as receiver, so findViewById searches the whole layout.
     */
    fun navigationInit() = with(window.decorView){

        val layout = findViewById<DrawerLayout>(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)

        navigation_drawer_button.setOnClickListener {
            layout.openDrawer(Gravity.LEFT)
        }
        layout.openDrawer(
            Gravity.LEFT)

        layout.closeDrawer(
            Gravity.LEFT)


        // Item taps reach onNavigationItemSelected, which hands the id to displaySelectedScreen.
        navView.setNavigationItemSelectedListener(this@AllNotesActivity)
        //SET DATA INTO HEADER VIEW
        val headerLayout = navView.getHeaderView(0)
        headerLayout.findViewById<TextView>(R.id.tv_name_header_all_notes).text = Username
        headerLayout.findViewById<TextView>(R.id.tv_email_header_all_notes).text = EmailId
    }

    /**
     * Asks the view model to load the user for the stored uid and observes the result for this
     * activity's lifecycle; each non-null user received is written to Preferences as name, email
     * and hidden PIN.
     */
    fun UserDetails(){
        userId = preferences.getUid()
        userViewModel.userCredential(userId)

        userViewModel.getUserCredential().observe(this, Observer {
            it?.let { user->
                    preferences.setUserCredential(user.name,user.email,user.hiddenPIN)

            }
        })
    }

    override fun onBackPressed() {

        val layout = this@AllNotesActivity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // An open drawer absorbs Back; only when it is closed does the activity handle Back
        // normally.
        if (layout.isDrawerOpen(GravityCompat.START)) {
            layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        displaySelectedScreen(item.itemId)
        // Returning true marks the tapped item as selected in the drawer.
        return true
    }

    /**
     * fragment stays null for logout and for unknown ids, so no transaction runs and only the
     * drawer is closed.
     */
    private fun displaySelectedScreen(itemid:Int) {
        var fragment: Fragment? = null

        when (itemid) {
            R.id.nav_notes -> {
                fragment = AllNotesFragment()
                title.text = getString(R.string.notes)
                // onCreate reads this flag on the next start to reopen the same screen.
                preferences.setNavigationFlag("0")
            }
            R.id.nav_archive->{
                fragment = ArchiveNotesFragment()
                title.text = getString(R.string.archive)
                preferences.setNavigationFlag("1")

            }
            R.id.nav_bin -> {
                fragment = BinNotesFragment()
                title.text = getString(R.string.bin)
                preferences.setNavigationFlag("2")
            }
            R.id.nav_profile -> {
                fragment = ProfileFragment()
                title.text = getString(R.string.profile)
                preferences.setNavigationFlag("3")
            }
            // Logout leaves the navigation flag and the current fragment unchanged. Only the
            // positive button calls commonUtils.Logout and then startActivityWithFinishClearTask
            // for LoginActivity.
            R.id.nav_logout ->{
                val builder = AlertDialog.Builder(this)
                    builder.setTitle("Logout")
                    .setMessage("Are you sure you want to logout ?")
                        .setPositiveButton("Logout",
                            DialogInterface.OnClickListener { dialog, which ->
                                commonUtils.Logout()
                                commonUtils.startActivityWithFinishClearTask(LoginActivity::class.java)
                                dialog.dismiss()
                            })
                    .setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                    })
                builder.create().show()

            }
        }
        if (fragment != null) {
            val ft = supportFragmentManager.beginTransaction()
            // replace removes whatever fragment is already in content_frame, and no back-stack
            // entry is added, so Back does not step through earlier screens.
            ft.replace(R.id.content_frame, fragment)
            ft.commit()
        }
        val layout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer closes after every selection, including logout, whose dialog stays on top.
        layout.closeDrawer(GravityCompat.START)
    }


}
