/*
 * These tests drive the picker screens. Each is opened from its own initIntent and read back
 * through its static helper on the shadow's result intent. The first test picks one person and
 * then several from a fixed list of users. The second picks members from the company's department
 * tree, including select all after going into a department and back. The third checks the long
 * text editor's 200-character limit and its disabled save button when the text is blank.
 */
package com.renvaria.workspace

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renvaria.R
import com.renvaria.activity.LongEditTextActivity
import com.renvaria.activity.UserListActivity
import com.renvaria.activity.UserMultipleChoiceActivity
import com.renvaria.activity.UserMultipleSelectListActivity
import com.renvaria.core.entity.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.norridor.common.indexablerv.IndexableLayout
import org.robolectric.Shadows.shadowOf

class PickersTest : WorkspaceTest() {

    /**
     * The users get ids 1 to 3 in list order. Gson's lenient parsing accepts the unquoted keys and
     * single-quoted names.
     */
    private val users = arrayListOf("Zhao Liu", "Amy", "Bob").mapIndexedTo(ArrayList()) { i, name -> Gson().fromJson("{id: ${i + 1}, name: '$name'}", User::class.java) }

    @Test
    fun onePersonAndSeveralPeopleFromAGivenList() {
        val one = open<UserListActivity>(UserListActivity.initIntent(app, users))
        val rows = one.findViewById<IndexableLayout>(R.id.indexableLayout).recyclerView
        // Position 5 is Zhao Liu, and position 1 is Amy below. This fits the names being sorted
        // with a heading before each: A, Amy, B, Bob, Z, Zhao Liu.
        rows.tap(5)
        assertEquals(Activity.RESULT_OK, shadowOf(one).resultCode)
        assertEquals("Zhao Liu", UserListActivity.getData(shadowOf(one).resultIntent)!!.name)

        val several = open<UserMultipleSelectListActivity>(UserMultipleSelectListActivity.initIntent(app, users))
        val list = several.findViewById<IndexableLayout>(R.id.contactIndexableLayout).recyclerView
        list.tap(1)
        list.tap(5)
        several.menuButton(app.getString(R.string.confirm))
        // Amy was tapped first, yet the result follows the order of the given list.
        assertEquals(listOf("Zhao Liu", "Amy"), UserMultipleSelectListActivity.getData(shadowOf(several).resultIntent)!!.map { it.name })
    }

    @Test
    fun membersFromTheCompanyTreeWithSelectAll() {
        val me = signIn()
        val acme = team(me, "Acme")
        val top = backend.teams.departments.all().single().get("id").asLong
        val design = backend.teams.departments.insert(JsonObject().apply { addProperty("companyId", acme); addProperty("name", "Design"); addProperty("parentId", top) })
        val wang = member(acme, "Wang Wu", "13800000002").get("id").asLong
        backend.teams.membership(acme, wang).add("departmentId", design.get("id"))
        val zhao = member(acme, "Zhao Liu", "13800000003").get("id").asLong
        enter(acme)
        // The signed-in user's id goes in the long array. The tree's top level then lists only
        // Design and Zhao Liu, without that user.
        val choice = open<UserMultipleChoiceActivity>(UserMultipleChoiceActivity.initIntent(app, "Members", null, longArrayOf(me.get("id").asLong)))
        val tree = choice.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the company tree") { tree.adapter?.itemCount == 2 }
        assertEquals(listOf("Design", "Zhao Liu"), tree.rowTexts())
        tree.tap(1)
        val confirm = choice.findViewById<TextView>(R.id.tvConfirm)
        // The confirm label counts the selection: one person after tapping Zhao Liu.
        assertEquals(app.getString(R.string.confirm2) + "(1)", confirm.text.toString())
        tree.tap(0)
        waitFor("Design's members") { tree.adapter!!.itemCount == 1 }
        // Back inside a department returns to the top level rather than finishing the screen.
        choice.onBackPressed()
        assertFalse(choice.isFinishing)
        choice.menuButton(app.getString(R.string.select_all))
        // Select all at the top level adds Wang Wu inside Design to Zhao Liu, which makes 2.
        assertEquals(app.getString(R.string.confirm2) + "(2)", confirm.text.toString())
        confirm.performClick()
        assertEquals(setOf(zhao, wang), UserMultipleChoiceActivity.getIntent(shadowOf(choice).resultIntent)!!.map { it.userId }.toSet())
    }

    @Test
    fun longTextKeepsTwoHundredCharactersAndNeedsTextWhenRequired() {
        // The last argument, true, gives the behavior the test name calls required: blank text
        // disables save.
        val editor = open<LongEditTextActivity>(LongEditTextActivity.initIntent(app, "Profile", "About me", "Hi", true))
        val content = editor.findViewById<EditText>(R.id.etContent)
        // The save button is found by its label in the window's view tree. Calling save() searches
        // again each time.
        val save = { editor.window.decorView.all().filterIsInstance<TextView>().first { it.text.toString() == app.getString(R.string.save) } }
        waitFor("the save button") { editor.window.decorView.all().any { it is TextView && it.text.toString() == app.getString(R.string.save) } }
        assertTrue(save().isEnabled)
        // Three spaces count as no text, so save is disabled.
        content.setText("   ")
        assertFalse(save().isEnabled)
        // 250 characters are cut to 200, and the counter reads 200/200.
        content.setText("x".repeat(250))
        assertEquals(200, content.text.length)
        assertEquals("200/200", editor.findViewById<TextView>(R.id.tvCount).text.toString())
        save().performClick()
        assertEquals("x".repeat(200), LongEditTextActivity.getContent(shadowOf(editor).resultIntent))
    }
}
