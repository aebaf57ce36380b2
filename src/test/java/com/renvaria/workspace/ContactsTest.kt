/*
 * Tests the contact lists in the Contacts tab and in ContractsActivity, against the company that
 * company() builds. That company has the signed-in Li Lei, 王五 as Designer, Zhao Liu, and a pending
 * Amy. Each list is expected to hold six rows: three letter headers and the three active members,
 * with the pending one left out. The first test opens a member's card and places a call from it.
 * The second filters by name and then picks a contact for a result.
 */
package com.renvaria.workspace

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.renvaria.R
import com.renvaria.contacts.ContactsFragment
import com.renvaria.contacts.ContractsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.norridor.common.indexablerv.IndexableLayout
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ContactsTest : WorkspaceTest() {

    /**
     * Builds the company, enters it, and returns its id.
     */
    private fun company(): Long {
        val acme = team(signIn(), "Acme")
        val wang = member(acme, "王五", "13800000002")
        // single() relies on the company having exactly one department, which then holds the new
        // position.
        val top = backend.teams.departments.all().single().get("id").asLong
        val designer = backend.teams.positions.insert(JsonObject().apply { addProperty("companyId", acme); addProperty("departmentId", top); addProperty("name", "Designer") })
        // Attaching the position to the membership makes the row read "王五 Designer".
        backend.teams.membership(acme, wang.get("id").asLong).add("positionId", designer.get("id"))
        member(acme, "Zhao Liu", "13800000003")
        // Pending members are expected not to appear in either list.
        member(acme, "Amy", "13800000004", pending = true)
        enter(acme)
        return acme
    }

    @Test
    fun contactsTabListsTheMembersByLetterAndTheCardCalls() {
        company()
        // With CALL_PHONE granted, the card's call goes straight to ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val index = index()
        index.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_contacts
        val list = index.tab<ContactsFragment>().view.findViewById<IndexableLayout>(R.id.companyContactIndexableLayout).recyclerView
        // Six rows: three letter headers plus three active members.
        waitFor("the members") { list.adapter!!.itemCount == 6 }
        assertEquals(listOf("L", "Li Lei", "W", "王五 Designer", "Z", "Zhao Liu"), list.rowTexts())

        // Row 3 is 王五, and tapping it opens the contact card dialog.
        list.tap(3)
        val card = ShadowDialog.getLatestDialog()
        assertEquals("13800000002", card.findViewById<TextView>(R.id.tvContactsPhone).text.toString())
        card.findViewById<android.view.View>(R.id.ivCall).performClick()
        confirm()
        val call = nextIntent(index)
        // The call intent dials the member's own mobile.
        assertEquals(Intent.ACTION_CALL to "tel:13800000002", call.action to call.dataString)
    }

    @Test
    fun searchFiltersByNameAndPickModeReturnsTheContact() {
        company()
        val search = open<ContractsActivity>(ContractsActivity.initIntent(app, null, true))
        val list = search.findViewById<IndexableLayout>(R.id.indexableLayout).recyclerView
        waitFor("the members") { list.adapter!!.itemCount == 6 }
        search.window.decorView.first<EditText>().setText("zh")
        // Typing "zh" keeps one header with empty text and Zhao Liu.
        assertEquals(listOf("", "Zhao Liu"), list.rowTexts())

        val pick = open<ContractsActivity>(ContractsActivity.initIntent(app, "Approver"))
        val rows = pick.findViewById<IndexableLayout>(R.id.indexableLayout).recyclerView
        waitFor("the members") { rows.adapter!!.itemCount == 6 }
        // Row 5 is Zhao Liu; in this mode the tap finishes with RESULT_OK and the contact.
        rows.tap(5)
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        // getData reads the picked contact back out of the result intent.
        assertEquals("13800000003", ContractsActivity.getData(shadowOf(pick).resultIntent)!!.mobile)
    }
}
