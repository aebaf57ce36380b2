/*
 * Checks where the launcher intent lands for two kinds of user. A new user goes through the guide
 * pages to the login screen. A signed-in member of a company, with the first-launch flag cleared,
 * goes straight to the tab screen. There, each navigation item must show exactly one of the four
 * tab fragments, and the selected tab must survive recreation. launch settles for three seconds,
 * following each screen started along the way, and returns the one it rests on.
 */
package com.renvaria.start

import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.renvaria.R
import com.renvaria.activity.IndexActivity
import com.renvaria.activity.SplashActivity
import com.renvaria.contacts.ContactsFragment
import com.renvaria.core.helper.SharedPreferencesHelper
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.desktop.DesktopFragment
import com.renvaria.discovery.DiscoveryFragment
import com.renvaria.login.activity.LoginActivity
import com.renvaria.mine.MineFragment
import com.renvaria.test.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.norridor.common.manager.ActivityManager
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    /**
     * The three seconds give the app's timers time to fire and each started screen time to open.
     */
    private fun launch() = settle(open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!), 3)

    @Test
    fun aNewUserGoesThroughTheGuideToLogin() {
        val guide = launch()
        // With no first_launch flag stored, the launch rests on the guide.
        assertTrue(guide is SplashActivity)
        val skip = guide.findViewById<View>(R.id.tvSkip)
        val experienceNow = guide.findViewById<View>(R.id.btnExperienceNow)
        assertEquals(View.VISIBLE, skip.visibility)
        // The last of the four pages swaps Skip for "experience now".
        ((guide.findViewById<ViewGroup>(R.id.banner)).getChildAt(0) as ViewPager).currentItem = 3
        // The page change hides Skip at once, without idling the looper.
        assertEquals(View.GONE, skip.visibility)
        experienceNow.performClick()
        // One more second lets the screen started by the button open.
        assertTrue(settle(guide, 1) is LoginActivity)
    }

    @Test
    fun aSignedInUserGoesStraightToTheTabs() {
        val user = signIn()
        // The user needs a company, a top department (parentId 0) and a membership before the tab
        // screen can load its data.
        val company = backend.teams.companies.insert(JsonObject().apply { addProperty("name", "Acme") })
        backend.teams.departments.insert(JsonObject().apply {
            add("companyId", company.get("id")); addProperty("name", "Acme"); addProperty("parentId", 0)
        })
        backend.teams.join(company.get("id").asLong, user.get("id").asLong, 1, true)
        BaseParameters.companyId = company.get("id").asLong
        // first_launch set to false skips the guide.
        SharedPreferencesHelper.putBoolean(app, "first_launch", false)

        // The cast fails the test if the launch rests on any other screen.
        val index = launch() as IndexActivity
        val navigation = index.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        val tabs = listOf(R.id.navigation_discovery to DiscoveryFragment::class.java, R.id.navigation_contacts to ContactsFragment::class.java,
                R.id.navigation_me to MineFragment::class.java, R.id.navigation_desktop to DesktopFragment::class.java)
        for ((tab, fragment) in tabs) {
            navigation.findViewById<View>(tab).performClick()
            // Idling commits the fragment transaction started by the click before the check.
            shadowOf(Looper.getMainLooper()).idle()
            // Only visible fragments of the four tab classes count, so other fragments cannot
            // break the exactly-one check.
            assertEquals(listOf(fragment), index.supportFragmentManager.fragments
                    .filter { !it.isHidden && tabs.any { t -> t.second == it.javaClass } }.map { it.javaClass })
        }
        // Turned (recreated) on the Contacts tab, the screen shows Contacts, not Me.
        navigation.findViewById<View>(R.id.navigation_contacts).performClick()
        // recreate stands for a rotation.
        index.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // The old instance is replaced, so the registry is asked for the new one.
        val turned = ActivityManager.getActivity(IndexActivity::class.java) as IndexActivity
        assertTrue(turned !== index)
        // The restored selection must still be Contacts.
        assertEquals(R.id.navigation_contacts, turned.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId)
        assertEquals(listOf(ContactsFragment::class.java), turned.supportFragmentManager.fragments
                .filter { !it.isHidden && tabs.any { t -> t.second == it.javaClass } }.map { it.javaClass })
    }
}
