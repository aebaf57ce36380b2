/*
 * These tests follow the two entries at the head of the contacts tab. Entry 0 opens the org chart.
 * There the user drills into a department, opens a member's card, goes back up a level without
 * closing the screen, and shares the invitation by copy, SMS and QQ. Entry 1 opens the device's
 * phone book, which the PhoneBook provider below supplies once it is registered under the contacts
 * authority and READ_CONTACTS is granted. Each step waits on the list's item count, because the
 * screens load their data asynchronously.
 */
package com.renvaria.workspace

import android.Manifest
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.AUTHORITY
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.google.gson.JsonObject
import com.renvaria.R
import com.renvaria.contacts.CompanyStructureActivity
import com.renvaria.contacts.ContactsFragment
import com.renvaria.contacts.LocalContactsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class OrgChartTest : WorkspaceTest() {

    @Test
    fun orgChartDrillsIntoDepartmentsAndInvites() {
        val acme = team(signIn(), "Acme")
        // team() leaves exactly one top department, and Design is placed under it.
        val top = backend.teams.departments.all().single().get("id").asLong
        val design = backend.teams.departments.insert(JsonObject().apply { addProperty("companyId", acme); addProperty("name", "Design"); addProperty("parentId", top) })
        val designer = backend.teams.positions.insert(JsonObject().apply { addProperty("companyId", acme); add("departmentId", design.get("id")); addProperty("name", "Designer") })
        val wang = member(acme, "Wang Wu", "13800000002")
        backend.teams.membership(acme, wang.get("id").asLong).apply { add("departmentId", design.get("id")); add("positionId", designer.get("id")) }
        enter(acme)
        val index = index()
        index.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_contacts
        index.tab<ContactsFragment>().view.findViewById<RecyclerView>(R.id.horizontalRecyclerView).tap(0)
        val chart = next<CompanyStructureActivity>(index)
        val list = chart.findViewById<RecyclerView>(R.id.recyclerView)
        // The top level holds two rows: the Design department, then the owner, Li Lei. Wang Wu
        // sits inside Design, not at the top.
        waitFor("Acme's departments and members") { list.adapter?.itemCount == 2 }
        assertTrue(list.rowTexts()[0].startsWith("Design"))
        assertTrue(list.rowTexts()[1].startsWith("Li Lei"))
        list.tap(0)
        // Inside Design, the only row is Wang Wu.
        waitFor("Design's members") { list.adapter!!.itemCount == 1 }
        list.tap(0)
        // Tapping a member opens a card dialog showing name, phone and position.
        val card = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Wang Wu", "13800000002", "Designer"), listOf(R.id.tvContactsName, R.id.tvContactsPhone, R.id.tvContactsPosition).map { card.findViewById<TextView>(it).text.toString() })
        card.dismiss()
        // Back inside a department climbs to the top level, with its 2 rows again, instead of
        // closing the screen.
        chart.onBackPressed()
        assertEquals(2, list.adapter!!.itemCount)
        assertFalse(chart.isFinishing)

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        chart.menuButton(app.getString(R.string.invitation))
        // The card is still the latest dialog until the invitation dialog opens, so the test waits
        // for a different one.
        waitFor("the invitation") { ShadowDialog.getLatestDialog() != card }
        val invite = ShadowDialog.getLatestDialog()
        val uuid = backend.teams.invitation(acme)
        invite.findViewById<TextView>(R.id.tvCopy).performClick()
        assertEquals(uuid, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        invite.findViewById<TextView>(R.id.tvSMS).performClick()
        val sms = nextIntent(chart)
        assertEquals("smsto:", sms.dataString)
        // The SMS intent carries the invitation text in sms_body, ending with the code.
        assertTrue(sms.getStringExtra("sms_body")!!.endsWith(uuid))
        invite.findViewById<TextView>(R.id.tvQQ).performClick()
        val qq = nextIntent(chart)
        assertEquals(Intent.ACTION_SEND to "com.tencent.mobileqq", qq.action to qq.`package`)
        assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(uuid))
    }

    @Test
    fun phoneBookShowsTheDevicesContacts() {
        enter(team(signIn()))
        // Registering PhoneBook under ContactsContract's authority sends the screen's contact
        // queries to it. The granted permission lets the screen read them.
        Robolectric.setupContentProvider(PhoneBook::class.java, AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val index = index()
        index.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_contacts
        index.tab<ContactsFragment>().view.findViewById<RecyclerView>(R.id.horizontalRecyclerView).tap(1)
        val book = next<LocalContactsActivity>(index)
        val list = book.findViewById<RecyclerView>(R.id.recyclerView)
        // The two rows are Dad and Mum, in the order PhoneBook adds them, so Mum is at position 1.
        // Her card shows 13900000001.
        waitFor("the phone's contacts") { list.adapter?.itemCount == 2 }
        assertTrue(list.rowTexts()[1].startsWith("Mum"))
        list.tap(1)
        assertEquals("13900000001", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvContactsPhone).text.toString())
    }

    /** The device's address book. */
    class PhoneBook : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER)).apply {
                // Only the phone content URI gets rows. Any other URI yields an empty cursor with
                // the same three columns.
                if (uri == Phone.CONTENT_URI) { addRow(arrayOf(1L, "Dad", "13900000002")); addRow(arrayOf(2L, "Mum", "13900000001")) }
            }
        /**
         * Writes are not supported: insert gives null, and delete and update report 0 rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
