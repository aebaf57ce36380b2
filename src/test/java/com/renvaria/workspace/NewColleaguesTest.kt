/*
 * These tests cover the new colleagues screen, which lists pending join requests to a team. A
 * manager accepts one request and rejects another, then copies and shares the invitation code. A
 * second test answers two requests so quickly that the first reply has not reached the list yet. A
 * third checks that a non-manager cannot see the contacts menu entry, reaches the screen from the
 * desk instead, and is refused. The tests read membership status and member ids straight from the
 * backend to confirm what the screen did.
 */
package com.renvaria.workspace

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.renvaria.R
import com.renvaria.contacts.ContactsFragment
import com.renvaria.contacts.NewColleaguesActivity
import com.renvaria.desktop.DesktopFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class NewColleaguesTest : WorkspaceTest() {

    @Test
    fun managerAnswersJoinRequestsAndSharesTheLink() {
        val acme = team(signIn())
        // Passing pending = true makes Amy and Bob request to join rather than become members.
        val amy = member(acme, "Amy", "13800000004", pending = true).get("id").asLong
        val bob = member(acme, "Bob", "13800000005", pending = true).get("id").asLong
        val colleagues = openNewColleagues(acme)
        val list = colleagues.findViewById<RecyclerView>(R.id.recyclerView)
        // Each row's visible texts are joined with spaces. Cutting at the reject button's label
        // leaves only the name and the mobile number.
        assertEquals(listOf("Amy 13800000004", "Bob 13800000005"), list.rowTexts().map { it.substringBefore(" " + app.getString(R.string.reject)) })

        list.row(0).findViewById<View>(R.id.btnAccept).performClick()
        // An answered row leaves the list, so Bob moves up to row 0. That is why the next click is
        // on row 0 again.
        waitFor("Amy accepted") { list.adapter!!.itemCount == 1 }
        list.row(0).findViewById<View>(R.id.btnReject).performClick()
        waitFor("Bob rejected") { list.adapter!!.itemCount == 0 }
        // The backend must now hold status 1 for Amy, who was accepted, and 2 for Bob, who was
        // rejected.
        assertEquals(listOf(1, 2), listOf(amy, bob).map { backend.teams.membership(acme, it).get("status").asInt })
        // The two members are the owner and Amy. Bob was rejected and is not counted.
        assertEquals(2, backend.teams.memberIds(acme).size)

        val uuid = backend.teams.invitation(acme)
        // The copy button has no click listener until the invitation is loaded, so the test waits
        // for one.
        waitFor("the invitation link") { colleagues.findViewById<View>(R.id.tvCopyLink).hasOnClickListeners() }
        colleagues.findViewById<View>(R.id.tvCopyLink).performClick()
        assertEquals(uuid, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        colleagues.findViewById<View>(R.id.tvSmsInvitation).performClick()
        // The SMS invitation starts an intent with the bare smsto: scheme, which names no
        // recipient.
        assertEquals("smsto:", nextIntent(colleagues).dataString)
        colleagues.findViewById<View>(R.id.tvQQInvitation).performClick()
        // The QQ invitation starts an intent whose EXTRA_INTENT holds the actual send intent, as a
        // chooser does. Its text must end with the invitation code.
        val share = nextIntent(colleagues).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(true, share.getStringExtra(Intent.EXTRA_TEXT)?.endsWith(uuid))
    }

    /** The new colleagues screen, opened from the contacts tab once its two members are listed. */
    private fun openNewColleagues(acme: Long): NewColleaguesActivity {
        // enter defaults to manager = true, so the menu entry is visible.
        enter(acme)
        val index = index()
        index.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_contacts
        val contacts = index.tab<ContactsFragment>().view
        waitFor("the members") { contacts.findViewById<org.norridor.common.indexablerv.IndexableLayout>(R.id.companyContactIndexableLayout).recyclerView.adapter!!.itemCount == 2 }
        // The menu item is clicked through its action view, since that view is what the toolbar
        // shows.
        contacts.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_item_new_colleagues).actionView.performClick()
        return next<NewColleaguesActivity>(index)
    }

    @Test
    fun twoRequestsAnsweredBeforeTheFirstReply() {
        // Accepting one request and rejecting the next before the first answer is shown settles both rows.
        val acme = team(signIn())
        val amy = member(acme, "Amy", "13800000004", pending = true).get("id").asLong
        val bob = member(acme, "Bob", "13800000005", pending = true).get("id").asLong
        val list = openNewColleagues(acme).findViewById<RecyclerView>(R.id.recyclerView)
        // Both row views are taken before any click, so the second click lands on Bob's view from
        // before the list changes.
        val (first, second) = list.row(0) to list.row(1)

        first.findViewById<View>(R.id.btnAccept).performClick()
        // This polls the backend directly instead of the list. Bob's rejection is sent once Amy's
        // acceptance is stored but possibly before the list has removed her row.
        while (backend.teams.membership(acme, amy).get("status").asInt != 1) Thread.sleep(10)
        second.findViewById<View>(R.id.btnReject).performClick()
        waitFor("both answered") { list.adapter!!.itemCount == 0 }
        assertEquals(listOf(1, 2), listOf(amy, bob).map { backend.teams.membership(acme, it).get("status").asInt })
    }

    @Test
    fun onlyManagersSeeTheEntryAndMayAnswer() {
        val owner = signIn("13800000009", "Boss")
        val acme = team(owner, "Acme")
        // The second signed-in user joins Acme as a plain member. enter below marks them as not a
        // manager.
        backend.teams.join(acme, signIn().get("id").asLong, 1, false)
        val amy = member(acme, "Amy", "13800000004", pending = true).get("id").asLong
        enter(acme, manager = false)
        val index = index()
        index.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_contacts
        assertFalse(index.tab<ContactsFragment>().view.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_item_new_colleagues).isVisible)

        index.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_desktop
        val desk = index.tab<DesktopFragment>().view
        lateinit var started: Intent
        // The desk loads pending members asynchronously, so the add-team button is clicked again
        // on each try. This repeats until the started intent's "data" list is not empty.
        waitFor("the pending member on the desk") {
            desk.findViewById<View>(R.id.btnAddTeam).performClick()
            started = nextIntent(index)
            started.getParcelableArrayListExtra<android.os.Parcelable>("data")!!.isNotEmpty()
        }
        val colleagues = open<NewColleaguesActivity>(started)
        val list = colleagues.findViewById<RecyclerView>(R.id.recyclerView)
        list.row(0).findViewById<View>(R.id.btnAccept).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Only the team's managers may do this" }
        // The refused acceptance keeps Amy's row, and her status stays at 0.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(0, backend.teams.membership(acme, amy).get("status").asInt)
    }
}
