/*
 * Tests the notebook and note screens against backend tables seeded directly, with a user signed
 * in before each test. `notebook` inserts a notebook and numbered notes owned by that user.
 * Navigation runs from the notebooks screen to a notebook's notes through `openNotes`, or to the
 * add-note screen through the toolbar popup. Rows are compared as the visible texts of each row
 * joined by spaces, and `confirm` clicks a dialog's positive button and then idles the main looper
 * so that the work it posts runs.
 */
package com.renvaria.desk.notes

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.text.Spanned
import android.text.style.StyleSpan
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import co.rendara.base.router.RouterManager
import com.google.gson.JsonObject
import com.renvaria.R
import com.renvaria.test.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Notebooks and notes: WorkNoteBooksActivity -> NoteListActivity -> NoteDetailActivity, AddNoteActivity. */
class NotesTest : AppTest() {

    private var userId = 0L

    @Before
    fun signInUser() {
        userId = signIn().get("id").asLong
    }

    private fun notebook(name: String, notes: Int = 0): Long {
        // insert returns the stored object, whose id links the notes to the notebook.
        val book = backend.notesAgenda.notebooks.insert(JsonObject().apply { addProperty("ownerId", userId); addProperty("name", name) })
        repeat(notes) { i ->
            backend.notesAgenda.notes.insert(JsonObject().apply {
                addProperty("ownerId", userId); add("notebookId", book.get("id"))
                addProperty("name", "Note ${i + 1}"); addProperty("content", "text ${i + 1}")
                // Each note is created one minute after the one before it, so the last note is the
                // newest; with 12 notes, "Note 12" is expected first.
                addProperty("createDate", 1_700_000_000_000L + i * 60_000L)
            })
        }
        return book.get("id").asLong
    }

    /**
     * Reads the notebook's notes from the backend rather than the screen.
     */
    private fun notesOf(book: Long) = backend.notesAgenda.notes.find { it.get("notebookId").asLong == book }

    private fun openNotebooks(): WorkNoteBooksActivity {
        RouterManager.startWorkNoteBooksActivity(app)
        return open(shadowOf(app).nextStartedActivity)
    }

    /**
     * Joins each visible row's texts with spaces, for example the notebook name followed by its
     * note count.
     */
    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerView).let { list ->
        (0 until list.childCount).map { visibleTexts(list.getChildAt(it)).joinToString(" ") }
    }

    /** Taps the toolbar's add button and the popup's entry. */
    private fun popup(activity: Activity, entry: Int) {
        val toolbar = activity.findViewById<Toolbar>(R.id.tbNavigation)
        // The add item is a custom action view, so its view is clicked rather than the menu item.
        // That click opens a popup window.
        toolbar.menu.findItem(R.id.menu_item_add).actionView.performClick()
        // Takes the popup most recently shown by the app and clicks the entry with the given id.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(entry).performClick()
    }

    private fun confirm(activity: Activity) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Without idling, work posted by the dialog's button might not have run before the next
        // check.
        shadowOf(activity.mainLooper).idle()
    }

    @Test
    fun notebooksBrowseCreateAndDelete() {
        val work = notebook("Work", notes = 2)
        val books = openNotebooks()
        waitFor("the notebooks") { rows(books) == listOf("Work 2条笔记") }

        popup(books, R.id.tvNoteBooks)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The name field is found by searching the dialog's view tree for its first EditText.
        findEdit(dialog.window!!.decorView)!!.setText("Ideas")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the new notebook") { rows(books) == listOf("Work 2条笔记", "Ideas 0条笔记") }

        // Long-clicking the first row, "Work", asks for confirmation before the delete.
        books.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performLongClick()
        confirm(books)
        waitFor("the notebook gone") { rows(books) == listOf("Ideas 0条笔记") }
        assertEquals(listOf("Ideas"), backend.notesAgenda.notebooks.all().map { it.get("name").asString })
        // Deleting a notebook must also remove its notes from the backend.
        assertTrue("its notes went with it", notesOf(work).isEmpty())
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none.
     */
    private fun findEdit(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findEdit(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    private fun openNotes(book: String): NoteListActivity {
        val books = openNotebooks()
        waitFor("the notebooks") { rows(books).any { it.startsWith(book) } }
        // Opens the first visible row whose text starts with the notebook name.
        books.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(rows(books).indexOfFirst { it.startsWith(book) }).performClick()
        return next(books)
    }

    @Test
    fun notesPagedAndDeleted() {
        val book = notebook("Work", notes = 12)
        val notes = openNotes("Work")
        val list = notes.findViewById<RecyclerView>(R.id.recyclerView)
        // Only 10 of the 12 notes come in the first page.
        waitFor("the first page") { list.adapter!!.itemCount == 10 }
        assertTrue(rows(notes).first().startsWith("Note 12 "))

        // Pulling up loads the next page, which holds the remaining 2 notes.
        pullUp(notes)
        waitFor("the second page") { list.adapter!!.itemCount == 12 }

        // Scrolls back and idles so that child 0 is the newest note again before the long-click.
        list.scrollToPosition(0)
        shadowOf(notes.mainLooper).idle()
        list.getChildAt(0).performLongClick()
        confirm(notes)
        waitFor("the note gone") { list.adapter!!.itemCount == 11 }
        assertEquals(11, notesOf(book).size)
        assertTrue(notesOf(book).none { it.get("name").asString == "Note 12" })
        // The notes screen sets RESULT_OK after a delete, so its caller can refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(notes).resultCode)
    }

    private fun openAddNote(): Pair<WorkNoteBooksActivity, AddNoteActivity> {
        val books = openNotebooks()
        // Callers seed two notebooks, and the add screen is expected to preselect the first one.
        waitFor("the notebooks") { rows(books).size == 2 }
        popup(books, R.id.tvNote)
        return books to next(books)
    }

    private fun save(add: AddNoteActivity) {
        // The save button is the first child of the custom view in the toolbar's menu item.
        val toolbar = add.findViewById<Toolbar>(R.id.tbNavigation)
        ((toolbar.menu.findItem(R.id.menu_item).actionView as LinearLayout).getChildAt(0)).performClick()
    }

    @Test
    fun addNoteToTheChosenNotebook() {
        notebook("Work")
        val ideas = notebook("Ideas")
        val (books, add) = openAddNote()
        assertEquals("Work", add.findViewById<TextView>(R.id.tvBooksName).text.toString())

        add.findViewById<View>(R.id.tvBooksName).performClick()
        val picker = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        // Idling lays out the picker's rows so that child 1, the second notebook, exists before it
        // is clicked.
        shadowOf(add.mainLooper).idle()
        picker.getChildAt(1).performClick()
        assertEquals("Ideas", add.findViewById<TextView>(R.id.tvBooksName).text.toString())
        add.findViewById<EditText>(R.id.etNoteName).setText("Plan")
        add.findViewById<EditText>(R.id.etNodeContent).setText("Buy milk")
        save(add)
        waitFor("the note saved") { add.isFinishing }

        assertEquals(listOf("Plan"), notesOf(ideas).map { it.get("name").asString })
        assertEquals("Buy milk", notesOf(ideas)[0].get("content").asString)
        // The add screen's result is delivered to the notebooks screen by hand, and the counts
        // then refresh.
        shadowOf(books).receiveResult(add.intent, Activity.RESULT_OK, null)
        waitFor("the count shown") { rows(books) == listOf("Work 0条笔记", "Ideas 1条笔记") }
    }

    @Test
    fun noteWithoutTitleIsRefused() {
        // Two notebooks are seeded because openAddNote waits for exactly two rows.
        notebook("Work"); notebook("Ideas")
        val (_, add) = openAddNote()
        add.findViewById<EditText>(R.id.etNodeContent).setText("no title")
        save(add)
        // An empty title is refused on the screen with a toast, before any request is sent.
        assertEquals(app.getString(R.string.title_is_required), ShadowToast.getTextOfLatestToast())

        // Spaces pass the screen's check; the backend refuses them and the screen shows why.
        add.findViewById<EditText>(R.id.etNoteName).setText("   ")
        Thread.sleep(600) // the button ignores a second tap within 0.5 s
        save(add)
        // The text of this toast comes from the backend's refusal, not from a string resource.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "The title is required" }
        // The screen stays open and no note is stored.
        assertTrue(!add.isFinishing && backend.notesAgenda.notes.all().isEmpty())
    }

    @Test
    fun readNoteAsRichText() {
        val book = notebook("Work")
        backend.notesAgenda.notes.insert(JsonObject().apply {
            addProperty("ownerId", userId); addProperty("notebookId", book)
            // The content is HTML, so the detail screen is expected to render it as styled text.
            addProperty("name", "Plan"); addProperty("content", "<p>Buy <b>milk</b></p>")
        })
        val notes = openNotes("Work")
        val list = notes.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the note") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val detail = next<NoteDetailActivity>(notes)

        val content = detail.findViewById<TextView>(R.id.tvContent)
        waitFor("the note's content") { content.text.isNotEmpty() }
        // The rendered paragraph carries surrounding line breaks, so the text is trimmed before it
        // is compared.
        assertEquals("Buy milk", content.text.toString().trim())
        assertEquals("Plan", detail.findViewById<TextView>(R.id.tvNoteTitle).text.toString())
        assertEquals("Work", detail.findViewById<TextView>(R.id.tvNoteBookName).text.toString())
        val text = content.text as Spanned
        // Exactly one StyleSpan is expected, covering only the bold word.
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single()
        assertEquals("milk", text.substring(text.getSpanStart(bold), text.getSpanEnd(bold)))
    }
}
