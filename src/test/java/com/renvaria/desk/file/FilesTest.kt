/*
 * Exercises the file screens against the backend, seeding data as the users' own apps would and
 * then driving the screens as the signed-in user. root, folder and file create folders, rights and
 * uploads through the backend's routes. openFiles and projectFiles open a screen. names, path and
 * row read what the screen shows, while option, sheet, enterText and press work its sheets and
 * dialogs. screen pairs a child activity with a callback that hands that activity's result back to
 * its opener. Most dialog helpers act on the dialog shown last, so each must run right after the
 * tap that opened it, and checks compare the screen with the backend's folders, files and powers
 * tables.
 */
package com.renvaria.desk.file

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import co.rendara.base.router.RouterManager
import com.google.gson.JsonObject
import com.renvaria.R
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.desk.project.ProjectDetailsActivity
import com.renvaria.desk.project.ProjectSession
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Files and folders: the team's, one's own and a project's; folders with members and rights. */
class FilesTest : ProjectSession() {

    /** A root folder the user makes in the team's (or a project's) files, with members and their rights (1 edit, 2 read). */
    private fun root(by: JsonObject, name: String, members: Map<JsonObject, Int> = emptyMap(), type: Int = 1, keyId: Long = company): Long {
        // The member list maps each user to an id and powerType entry, and the creator is not in
        // it. The tests still expect the creator among the folder's rights, as in
        // folderSettingsNameMembersAndPermissions. keyId is the team's id for type 1 and a
        // project's id for type 2.
        call(by, "POST", "fileFolders/addRoot", mapOf("keyId" to keyId, "type" to "$type", "companyId" to company, "fileFolderName" to name,
                "powerUserInfoList" to members.map { (user, power) -> mapOf("id" to id(user), "powerType" to power) }))
        // The reply is not read; the id is taken from the first folder row with this name, so
        // seeded roots are given distinct names.
        return backend.files.folders.first { it.get("name").asString == name }.get("id").asLong
    }

    /** A folder made in a folder (parent 0: at the top of the user's own files). */
    private fun folder(by: JsonObject, parent: Long, name: String): Long {
        // Picks the route by where the parent sits. Parent 0, or a folder whose rootId is 0, goes
        // to the user's own files route; any other parent goes to that folder's addChild route. A
        // non-zero parent must already be a row in the folders table.
        val path = if (parent == 0L || backend.files.folders.get(parent).get("rootId").asLong == 0L) "personalFileAndFolder/addFolder" else "fileFolders/$parent/addChild"
        // Both routes get the same body, with type "3" and the creator's id as keyId; the new
        // folder's id comes from the reply's data.
        return call(by, "POST", path, mapOf("parentId" to parent, "name" to name, "type" to "3", "keyId" to id(by)))
                .getAsJsonObject("data").get("id").asLong
    }

    /** A file uploaded to the storage and recorded in a folder (0: at the top of the user's own files, or of the own project's). */
    private fun file(by: JsonObject, folder: Long, name: String, text: String, project: Long? = null): Long {
        // The storage key is derived from the name alone; tests that check stored bytes look them
        // up by the cdnKey recorded on the file row.
        val key = "k/$name"
        // Same multipart form as the base upload helper, but sent without an Authorization header,
        // and the reply is closed unread.
        OkHttpClient().newCall(Request.Builder().url(backend.baseUrl()).post(MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", "t").addFormDataPart("key", key)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("text/plain"), text)).build()).build()).execute().close()
        val url = backend.baseUrl() + "files/" + key
        // Same routing rule as for folders: folder 0 or a folder with rootId 0 records the file
        // among the user's own files, and any other folder goes to files/{folder}.
        val path = if (folder == 0L || backend.files.folders.get(folder).get("rootId").asLong == 0L) "personalFileAndFolder/addFile" else "files/$folder"
        // With a project, the file is recorded as type 2 keyed by the project's id, otherwise as
        // type 3 keyed by the user's id. createAFolderInAProjectsFilesTab passes folder 0 with a
        // project, so its files take the own-files route yet belong to the project.
        return call(by, "POST", path, mapOf("cdnKey" to key, "name" to name, "folderId" to folder, "type" to if (project != null) 2 else 3, "keyId" to (project ?: id(by)),
                "mimetype" to "text/plain", "url" to url, "downloadUrl" to "$url?attname=")).getAsJsonObject("data").get("id").asLong
    }

    /**
     * Defaults open the team's files (team id, type 1); a user's own files are opened with the
     * user's id and type 3.
     */
    private fun openFiles(id: Long = company, type: Int = 1): FileActivity {
        RouterManager.startFileActivity(app, id, type)
        // The router starts the screen from the application, so the intent is taken from the
        // application's started-activity queue, which Robolectric empties as it is read.
        return open(shadowOf(app).nextStartedActivity)
    }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerView)

    /** The names of the folders and files listed. */
    private fun names(activity: Activity) = names(list(activity))

    /**
     * A row is a folder row if it has tvFolderName, otherwise a file row with tvFileName. Only
     * children laid out by the list are read, in screen order.
     */
    private fun names(l: RecyclerView) = (0 until l.childCount).map { (l.getChildAt(it).findViewById<TextView>(R.id.tvFolderName) ?: l.getChildAt(it).findViewById(R.id.tvFileName)).text.toString() }

    /** The folder path shown above the list. */
    private fun path(activity: Activity) = activity.findViewById<RadioGroup>(R.id.rgLabel).let { g ->
        (0 until g.childCount).map { (g.getChildAt(it) as TextView).text.toString().removePrefix(">\t\t") }
    }

    /**
     * The child index matches names() because both read the same children in order; the name must
     * be listed, and a repeated name gives its first row.
     */
    private fun row(activity: Activity, name: String): View = list(activity).getChildAt(names(activity).indexOf(name))

    private fun openFolder(activity: Activity, name: String, shows: List<String>) {
        row(activity, name).performClick()
        // Waits until the list shows exactly `shows`, in order; an empty list waits for an empty
        // folder.
        waitFor("$name's content") { names(activity) == shows }
    }

    /** The row's options: its sheet's entry (R.id.tvRename, tvMove, tvSelection, tvDownload, tvDelete). */
    private fun option(activity: Activity, name: String, entry: Int) {
        // Folder rows carry ivFolderMore and file rows ivFileMore; whichever the row has opens its
        // options sheet.
        row(activity, name).let { it.findViewById<View>(R.id.ivFolderMore) ?: it.findViewById(R.id.ivFileMore) }.performClick()
        // The entry is looked up in the latest dialog, which is the sheet the click above just
        // opened.
        ShadowDialog.getLatestDialog().findViewById<View>(entry).performClick()
        // Runs what the entry posted to the main looper before the test goes on.
        shadowOf(activity.mainLooper).idle()
    }

    /**
     * findItem gives null until the toolbar menu is set up, so tests wait with ?.isVisible before
     * dereferencing the item.
     */
    private fun menu(activity: Activity, item: Int) = activity.findViewById<Toolbar>(R.id.tbNavigation).menu.findItem(item)

    /** Picks the entry of the list sheet shown last. */
    private fun sheet(position: Int) {
        val entries = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        // Idling first lets the sheet's list lay out its rows, since getChildAt only returns
        // laid-out children.
        shadowOf(entries.context.mainLooper).idle()
        // Positions as the tests use them on the add sheet: 0 a document from the device, 1 a
        // picture, 2 a new folder.
        entries.getChildAt(position).performClick()
        shadowOf(entries.context.mainLooper).idle()
    }

    private fun enterText(text: String) {
        // Fills the first EditText found depth-first in the latest dialog, then confirms with the
        // positive button.
        findType(ShadowDialog.getLatestDialog().window!!.decorView, EditText::class.java)!!.setText(text)
        press()
    }

    /** Opens the screen the given one started for a result, and hands its result back when done. */
    private fun <T : Activity> screen(from: Activity): Pair<T, () -> Unit> {
        val request = nextIntent(from)
        // The screen must be opened from the next intent `from` started, so call this right after
        // the tap that started it.
        val opened = open<T>(request)
        // Call the returned callback only once the opened screen has finished; it hands back
        // whatever result code and intent that screen has set, then idles so `from` handles them.
        return opened to { shadowOf(from).receiveResult(request, shadowOf(opened).resultCode, shadowOf(opened).resultIntent); shadowOf(from.mainLooper).idle() }
    }

    private fun folderRow(name: String) = backend.files.folders.first { it.get("name").asString == name }

    /**
     * Kotlin's first throws if no row has the name, failing the test at once.
     */
    private fun fileRow(name: String) = backend.files.files.first { it.get("name").asString == name }

    /**
     * Maps each member's name to powerType for the folder. The tests read 0 as the administrator
     * (the creator), 1 as edit and 2 as read; a user with two rows keeps the last.
     */
    private fun powers(folder: Long) = backend.files.powers.find { it.get("folderId").asLong == folder }
            .associate { backend.accounts.users.get(it.get("userId").asLong).get("name").asString to it.get("powerType").asInt }

    @Test
    fun browseTheTeamsFoldersWithThePathAndBack() {
        val hm = colleague("Han Mei", "13800000001")
        val design = root(hm, "Design", mapOf(me to 1))
        // Created with no members, so this root is not shown to the signed-in user.
        root(hm, "Board", emptyMap())
        val logos = folder(hm, design, "Logos")
        file(hm, design, "brief.txt", "make it blue")
        file(hm, logos, "logo.svg", "<svg/>")

        val files = openFiles()
        // Only the root the user is a member of is listed; the other root stays hidden.
        waitFor("the folders I'm a member of") { names(files) == listOf("Design") }
        openFolder(files, "Design", listOf("Logos", "brief.txt"))
        openFolder(files, "Logos", listOf("logo.svg"))
        // The path starts with the files label, followed by one entry per folder opened.
        assertEquals(listOf(app.getString(R.string.file), "Design", "Logos"), path(files))

        // Back goes up one level and drops the last path entry.
        files.onBackPressed()
        waitFor("back in Design") { names(files) == listOf("Logos", "brief.txt") && path(files).size == 2 }
        openFolder(files, "Logos", listOf("logo.svg"))
        // Tapping the first path label jumps straight back to the top.
        files.findViewById<View>(R.id.rbFile).performClick()
        waitFor("back at the top") { names(files) == listOf("Design") && path(files).size == 1 }
    }

    @Test
    fun browseOnesOwnFiles() {
        // With no team set, the screen works on the user's own files only.
        BaseParameters.companyId = null
        val notes = folder(me, 0, "Notes")
        file(me, 0, "todo.txt", "milk")
        file(me, notes, "ideas.txt", "fly")

        val files = openFiles(id(me), 3)
        waitFor("my files") { names(files) == listOf("Notes", "todo.txt") }
        openFolder(files, "Notes", listOf("ideas.txt"))
        assertEquals(listOf(app.getString(R.string.file), "Notes"), path(files))
        files.onBackPressed()
        waitFor("back at the top") { names(files) == listOf("Notes", "todo.txt") }
    }

    @Test
    fun browseTheProjectsFilesTab() {
        val hm = colleague("Han Mei", "13800000001")
        val apollo = project("Apollo", listOf(hm))
        // The colleague's second project does not include the signed-in user, so it must not
        // appear among the project folders.
        project("Gemini", by = hm)
        // A root of type 2 is keyed by the project's id, and the signed-in user gets read rights
        // in it.
        val plans = root(hm, "Plans", mapOf(me to 2), type = 2, keyId = apollo)
        file(hm, plans, "road.txt", "to the moon")

        val files = openFiles()
        // The tab is tapped only once the first list is set up, so the switch is not undone by the
        // team load.
        waitFor("the team's folders") { list(files).adapter != null }
        (files.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        waitFor("my projects as folders") { names(files) == listOf("Apollo") }
        openFolder(files, "Apollo", listOf("Plans"))
        openFolder(files, "Plans", listOf("road.txt"))
        assertEquals(listOf(app.getString(R.string.file), "Apollo", "Plans"), path(files))
        files.onBackPressed()
        waitFor("back in the project") { names(files) == listOf("Plans") }
        // A second back leaves the project and shows the projects again.
        files.onBackPressed()
        waitFor("back at the projects") { names(files) == listOf("Apollo") }
    }

    @Test
    fun twoProjectsWithTheSameNameEachShowTheirOwnFolders() {
        // The newer project is listed first.
        val second = project("Apollo")
        // Named by listed position: the project made later is listed first, so `second` is the
        // older one and owns Landing.
        val first = project("Apollo")
        root(me, "Launch", type = 2, keyId = first)
        root(me, "Landing", type = 2, keyId = second)

        val files = openFiles()
        waitFor("the team's folders") { list(files).adapter != null }
        (files.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        waitFor("my projects as folders") { names(files) == listOf("Apollo", "Apollo") }
        // The second Apollo shows its own folder, not the first one's.
        list(files).getChildAt(1).performClick()
        // Waits for the list to change before asserting, since the clicked row's content arrives
        // later.
        waitFor("the project opened") { names(files) != listOf("Apollo", "Apollo") }
        assertEquals(listOf("Landing"), names(files))
    }

    /** The project's screen, opened from its card, on its files tab. */
    private fun projectFiles(name: String): Pair<ProjectDetailsActivity, RecyclerView> {
        val details = openProject(name)
        // The project's tab is picked by its visible label, the same string as the files screen's
        // title.
        tap(details.findViewById(R.id.tabLayout), app.getString(R.string.file))
        // The fragment's view must exist here, so the tab is chosen before its list is read.
        return details to details.getProjectFileFragment()!!.view.findViewById(R.id.recyclerView)
    }

    @Test
    fun browseAProjectFolderFromTheProjectsFilesTab() {
        val hm = colleague("Han Mei", "13800000001")
        // The colleague makes the root in the project, giving the signed-in user edit rights.
        val plans = root(hm, "Plans", mapOf(me to 1), type = 2, keyId = project("Apollo", listOf(hm)))
        file(hm, folder(hm, plans, "Maps"), "moon.txt", "craters")
        val (details, tab) = projectFiles("Apollo")
        waitFor("the project's folders") { names(tab) == listOf("Plans") }

        tab.getChildAt(0).performClick()
        // Tapping a folder in the project's tab starts a FileActivity, which is opened from that
        // request.
        val files = open<FileActivity>(nextIntent(details))
        waitFor("the folder's content") { names(files) == listOf("Maps") }
        openFolder(files, "Maps", listOf("moon.txt"))
        assertEquals(listOf(app.getString(R.string.file), "Plans", "Maps"), path(files))
        files.onBackPressed()
        waitFor("back in the folder") { names(files) == listOf("Maps") }
        files.onBackPressed()
        // Backing out from the folder the tab opened closes the files screen instead of showing a
        // team list.
        assertTrue("the project's tab is next", files.isFinishing)
    }

    @Test
    fun uploadToAProjectWithoutATeam() {
        BaseParameters.companyId = null
        // A personal project exists without a team, so its files are keyed by the project alone.
        val garden = project("Garden", personal = true)
        val (details, tab) = projectFiles("Garden")
        waitFor("the files tab") { tab.adapter != null }
        shadowOf(details).clickMenuItem(R.id.menu_item_add)
        // Entry 1 of the add sheet asks for a picture, and the screen then waits for a result.
        sheet(1)
        val picture = File(app.filesDir, "rose.png").apply { writeBytes(ByteArray(2000) { it.toByte() }) }
        // Hands the picked file's URI back as the result of the request the screen just started.
        shadowOf(details).receiveResult(nextIntent(details), Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The upload goes through storage and the backend, so the wait is longer than usual.
        waitFor("the picture uploaded", 20_000) { names(tab) == listOf("rose.png") }
        assertEquals(garden, fileRow("rose.png").get("keyId").asLong)
        // The loading dialog must be closed after the upload, not left showing.
        waitFor("the loading dialog closed") { ShadowDialog.getShownDialogs().none { it is org.norridor.common.widget.LoadingDialog && it.isShowing } }
    }

    /** Picks "new folder" in the add sheet the screen has opened, and names the folder in CreateFolderActivity. */
    private fun createFolder(from: Activity, name: String) {
        // Entry 2 of the add sheet starts CreateFolderActivity for a result.
        sheet(2)
        val (create, done) = screen<CreateFolderActivity>(from)
        create.findViewById<EditText>(R.id.etFolderName).setText(name)
        tap(create.window.decorView, app.getString(R.string.complete))
        // The result is handed back only after the folder screen finishes, so its folder is
        // already made.
        waitFor("the folder made") { create.isFinishing }
        done()
    }

    @Test
    fun createAFolderInAProjectsFilesTab() {
        BaseParameters.companyId = null
        val garden = project("Garden", personal = true)
        file(me, 0, "roses.txt", "red", garden)
        // Both files sit at the project's top level, with no folder.
        file(me, 0, "tulips.txt", "yellow", garden)
        val (details, tab) = projectFiles("Garden")
        waitFor("the project's files") { names(tab) == listOf("roses.txt", "tulips.txt") }
        shadowOf(details).clickMenuItem(R.id.menu_item_add)
        createFolder(details, "Seeds")
        // The new folder is listed above the files, each still listed once.
        assertEquals(listOf("Seeds", "roses.txt", "tulips.txt"), names(tab))
    }

    @Test
    fun createARootFolderWithMembersAndTheirRights() {
        colleague("Han Mei", "13800000001")
        colleague("Wang Wu", "13800000002")
        val files = openFiles()
        // The add item is an action view, so it is clicked through its view rather than as a menu
        // item.
        waitFor("the add button") { menu(files, R.id.menu_item_add)?.isVisible == true }
        menu(files, R.id.menu_item_add).actionView.performClick()
        val (create, done) = screen<CreateRootFolderActivity>(files)
        create.findViewById<EditText>(R.id.etFolderName).setText("Design")
        create.findViewById<View>(R.id.tvAddMember).performClick()
        // The member picker is started for a result by the folder screen, and opened from that
        // request.
        val request = nextIntent(create)
        val picker = open<Activity>(request)
        waitFor("the team") { find(picker.window.decorView, "Wang Wu") != null }
        tap(picker.findViewById(R.id.recyclerView), "Han Mei")
        tap(picker.findViewById(R.id.recyclerView), "Wang Wu")
        // Confirming sets the picker's result, which is then handed to the folder screen.
        picker.findViewById<View>(R.id.tvConfirm).performClick()
        shadowOf(create).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(create.mainLooper).idle()
        val members = create.findViewById<RecyclerView>(R.id.recyclerView)
        // Newly picked members start with edit rights.
        waitFor("the members") { rows(members) == listOf("Han Mei Edit", "Wang Wu Edit") }
        members.getChildAt(1).performClick()
        // On the rights sheet for the second member, entry 1 sets read rights.
        sheet(1)
        assertEquals(listOf("Han Mei Edit", "Wang Wu Read"), rows(members))

        tap(create.window.decorView, app.getString(R.string.complete))
        waitFor("the folder made") { create.isFinishing }
        done()
        waitFor("the new folder listed") { names(files) == listOf("Design") }
        // The creator is stored as administrator (0) and the picked members as edit (1) and read
        // (2).
        assertEquals(mapOf("Li Lei" to 0, "Han Mei" to 1, "Wang Wu" to 2), powers(folderRow("Design").get("id").asLong))
    }

    @Test
    fun createASubfolder() {
        val hm = colleague("Han Mei", "13800000001")
        val design = root(hm, "Design", mapOf(me to 1))
        file(hm, design, "brief.txt", "make it blue")
        val files = openFiles()
        waitFor("the folders") { names(files) == listOf("Design") }
        openFolder(files, "Design", listOf("brief.txt"))
        // Inside a folder with edit rights the add button is shown, and its sheet offers a new
        // folder.
        menu(files, R.id.menu_item_add).actionView.performClick()
        createFolder(files, "Logos")
        assertEquals(listOf("Logos", "brief.txt"), names(files))
        // The folder made in Design is stored with Design as its parent.
        assertEquals(design, folderRow("Logos").get("parentId").asLong)
    }

    private fun intoDesign(): FileActivity {
        val files = openFiles()
        waitFor("the folders") { names(files).contains("Design") }
        row(files, "Design").performClick()
        // Waits on the path length only; callers wait for the exact content themselves.
        waitFor("Design's content") { path(files).size == 2 }
        return files
    }

    @Test
    fun uploadADocumentFromTheDevice() {
        val hm = colleague("Han Mei", "13800000001")
        root(hm, "Design", mapOf(me to 1))
        // With storage permissions granted and external storage mounted, the device picker can
        // list files there.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val doc = File(Environment.getExternalStorageDirectory(), "plan.txt").apply { writeText("the plan") }

        val files = intoDesign()
        menu(files, R.id.menu_item_add).actionView.performClick()
        // Entry 0 of the add sheet starts FilePickerActivity for a result.
        sheet(0)
        val (picker, done) = screen<FilePickerActivity>(files)
        shadowOf(picker).clickMenuItem(R.id.menu_item_more)
        // The more menu's root-folder entry makes the picker browse the storage root, where
        // plan.txt was written.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvRootFolder).performClick()
        shadowOf(picker.mainLooper).idle()
        tap(picker.findViewById(R.id.recyclerView), "plan.txt")
        // Tapping a file picks it and finishes the picker at once.
        assertTrue(picker.isFinishing)
        done()

        waitFor("the file uploaded", 20_000) { names(files) == listOf("plan.txt") }
        val stored = fileRow("plan.txt")
        // Checks the recorded size, the stored bytes, the folder and the team feed entry for the
        // upload.
        assertEquals(doc.length(), stored.get("size").asLong)
        assertEquals("the plan", String(backend.uploads.files[stored.get("cdnKey").asString]!!.bytes))
        assertEquals(folderRow("Design").get("id"), stored.get("folderId"))
        assertEquals("uploaded the file plan.txt", backend.feed.dynamics.all().last().get("content").asString)
    }

    @Test
    fun uploadAPictureFromTheAlbum() {
        BaseParameters.companyId = null
        val files = openFiles(id(me), 3)
        waitFor("the add button") { menu(files, R.id.menu_item_add)?.isVisible == true }
        menu(files, R.id.menu_item_add).actionView.performClick()
        // Entry 1 of the add sheet starts a system picker, which is answered by hand below.
        sheet(1)
        val pick = nextIntent(files)
        assertEquals(Intent.ACTION_PICK, pick.action)
        val picture = File(app.filesDir, "beach.png").apply { writeBytes(ByteArray(3000) { (it * 7).toByte() }) }
        shadowOf(files).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        waitFor("the picture uploaded", 20_000) { names(files) == listOf("beach.png") }
        val stored = fileRow("beach.png")
        // The mimetype is derived from the picked file, here from its .png name.
        assertEquals("image/png", stored.get("mimetype").asString)
        // Without a team, the upload is keyed by the user's own id.
        assertEquals(id(me), stored.get("keyId").asLong)
        assertTrue(picture.readBytes().contentEquals(backend.uploads.files[stored.get("cdnKey").asString]!!.bytes))
    }

    @Test
    fun renameAFileKeepingItsExtensionAndAFolder() {
        val hm = colleague("Han Mei", "13800000001")
        val design = root(hm, "Design", mapOf(me to 1))
        folder(hm, design, "Logos")
        file(hm, design, "brief.txt", "make it blue")
        val files = intoDesign()
        waitFor("the content") { names(files) == listOf("Logos", "brief.txt") }

        option(files, "brief.txt", R.id.tvRename)
        // The rename dialog is filled with the name without its extension.
        assertEquals("brief", findType(ShadowDialog.getLatestDialog().window!!.decorView, EditText::class.java)!!.text.toString())
        enterText("summary")
        // Only the base name is replaced: "summary" becomes summary.txt, and the one file row is
        // renamed in place.
        waitFor("the file renamed") { backend.files.files.all().single().get("name").asString == "summary.txt" && names(files) == listOf("Logos", "summary.txt") }

        option(files, "Logos", R.id.tvRename)
        // A folder is renamed in FolderNameActivity, not in the file's dialog.
        val (name, done) = screen<FolderNameActivity>(files)
        name.findViewById<EditText>(R.id.etFolderName).setText("Marks")
        tap(name.window.decorView, app.getString(R.string.save))
        waitFor("the folder renamed") { name.isFinishing }
        done()
        assertEquals(listOf("Marks", "summary.txt"), names(files))
        assertEquals("Marks", backend.files.folders.get(folderRow("Marks").get("id").asLong).get("name").asString)
    }

    @Test
    fun deleteAFileAndAFolderWithItsContent() {
        val hm = colleague("Han Mei", "13800000001")
        val design = root(hm, "Design", mapOf(me to 1))
        val logos = folder(hm, design, "Logos")
        file(hm, logos, "logo.svg", "<svg/>")
        file(hm, design, "brief.txt", "make it blue")
        val files = intoDesign()
        waitFor("the content") { names(files) == listOf("Logos", "brief.txt") }

        option(files, "brief.txt", R.id.tvDelete)
        // Confirms the delete in the alert the sheet entry opened.
        press()
        waitFor("the file gone") { names(files) == listOf("Logos") }
        option(files, "Logos", R.id.tvDelete)
        press()
        // Deleting a folder also removes its content, so logo.svg goes with Logos.
        waitFor("the folder gone") { names(files).isEmpty() }
        assertTrue(backend.files.files.all().isEmpty())
        // Only the root stays in the backend after both deletes.
        assertEquals(listOf("Design"), backend.files.folders.all().map { it.get("name").asString })
    }

    @Test
    fun downloadAFileAndOpenIt() {
        val hm = colleague("Han Mei", "13800000001")
        file(hm, root(hm, "Design", mapOf(me to 1)), "brief.txt", "make it blue")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val files = intoDesign()
        waitFor("the content") { names(files) == listOf("brief.txt") }

        option(files, "brief.txt", R.id.tvDownload)
        var chooser: Intent? = null
        // The opening intent may be started from the activity or from the application, so both
        // queues are checked until one has it.
        waitFor("the file downloaded and opened") { chooser = shadowOf(files).nextStartedActivity ?: shadowOf(app).nextStartedActivity; chooser != null }
        // The download is saved under SampleApp/Download on external storage.
        assertEquals("make it blue", File(Environment.getExternalStorageDirectory(), "SampleApp/Download/brief.txt").readText())
        // The started intent is a chooser wrapping the view intent in EXTRA_INTENT.
        val viewer = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("text/plain", viewer.type)
    }

    @Test
    fun selectSeveralToDeleteThemAndToMoveThem() {
        val hm = colleague("Han Mei", "13800000001")
        val design = root(hm, "Design", mapOf(me to 1))
        val logos = folder(hm, design, "Logos")
        folder(hm, design, "Old")
        for (name in listOf("brief.txt", "notes.txt", "plan.txt")) file(hm, design, name, name)
        val files = intoDesign()
        waitFor("the content") { names(files) == listOf("Logos", "Old", "brief.txt", "notes.txt", "plan.txt") }

        // The selection entry only starts selecting; the row it came from is not selected, so
        // delete stays disabled.
        option(files, "brief.txt", R.id.tvSelection)
        val delete = files.findViewById<View>(R.id.btnMultiDel)
        assertFalse(delete.isEnabled)
        row(files, "Old").performClick()
        // Folders and files can be selected together, and each tap selects one more row.
        row(files, "brief.txt").performClick()
        assertTrue(delete.isEnabled)
        delete.performClick()
        press()
        // The selected folder and file are removed both here and in the backend.
        waitFor("the selection deleted") { names(files) == listOf("Logos", "notes.txt", "plan.txt") }
        assertEquals(listOf("notes.txt", "plan.txt"), backend.files.files.all().map { it.get("name").asString })

        option(files, "notes.txt", R.id.tvSelection)
        // The selection is cleared after the delete, so a new round starts with nothing chosen.
        assertFalse("nothing selected any more", delete.isEnabled)
        row(files, "notes.txt").performClick()
        row(files, "plan.txt").performClick()
        files.findViewById<View>(R.id.btnMultiMove).performClick()
        val (target, done) = screen<FileMoveTargetActivity>(files)
        // The target screen opens in the current folder and lists its content.
        waitFor("the folder tree") { names(target) == listOf("Logos", "notes.txt", "plan.txt") }
        // Opening the empty Logos folder makes it the move target.
        openFolder(target, "Logos", emptyList())
        target.findViewById<View>(R.id.tvMove).performClick()
        waitFor("moved") { target.isFinishing }
        done()
        waitFor("the selection gone from here") { names(files) == listOf("Logos") }
        // Both files are now stored under Logos.
        assertEquals(listOf(logos, logos), listOf("notes.txt", "plan.txt").map { fileRow(it).get("folderId").asLong })
    }

    @Test
    fun moveAFileIntoAnotherFolder() {
        val hm = colleague("Han Mei", "13800000001")
        val design = root(hm, "Design", mapOf(me to 1))
        val logos = folder(hm, design, "Logos")
        file(hm, design, "brief.txt", "make it blue")
        val files = intoDesign()
        waitFor("the content") { names(files) == listOf("Logos", "brief.txt") }

        option(files, "brief.txt", R.id.tvMove)
        val (target, done) = screen<FileMoveTargetActivity>(files)
        waitFor("the folder tree") { names(target) == listOf("Logos", "brief.txt") }
        // Moving is disabled while the target is the folder the file already sits in.
        assertFalse("not where it is", target.findViewById<View>(R.id.tvMove).isEnabled)
        openFolder(target, "Logos", emptyList())
        target.findViewById<View>(R.id.tvMove).performClick()
        waitFor("moved") { target.isFinishing }
        done()
        waitFor("the file gone from here") { names(files) == listOf("Logos") }
        assertEquals(logos, fileRow("brief.txt").get("folderId").asLong)
    }

    @Test
    fun searchAFoldersTreeAndRenameAResult() {
        val hm = colleague("Han Mei", "13800000001")
        val design = root(hm, "Design", mapOf(me to 1))
        val logos = folder(hm, design, "Logo drafts")
        file(hm, logos, "logo.svg", "<svg/>")
        file(hm, design, "brief.txt", "make it blue")
        // A matching file in another root checks that the search stays inside the current folder's
        // tree.
        file(hm, root(hm, "Board", mapOf(me to 1)), "logo-old.svg", "<svg/>")
        val files = intoDesign()
        waitFor("the search button") { menu(files, R.id.menu_item_search)?.isVisible == true }

        menu(files, R.id.menu_item_search).actionView.performClick()
        val search = open<FileSearchingActivity>(nextIntent(files))
        val box = search.findViewById<EditText>(R.id.etSearching)
        // An upper-case query still finds lower-case names, so matching ignores case.
        box.setText("LOGO")
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        // Results include the matching folder and a file found deeper in the tree, but not the
        // other root's file.
        waitFor("what is found in Design") { names(search) == listOf("Logo drafts", "logo.svg") }
        option(search, "logo.svg", R.id.tvRename)
        // Renaming from the results keeps the extension, as in the folder list.
        enterText("mark")
        waitFor("the found file renamed") { names(search) == listOf("Logo drafts", "mark.svg") }
        openFolder(search, "Logo drafts", listOf("mark.svg"))
    }

    /** Opens the folder settings from the row's info button at the top. */
    private fun settings(files: FileActivity, name: String): Pair<FolderSettingsActivity, () -> Unit> {
        waitFor("the folders") { names(files).contains(name) }
        // The info button sits on the root's row in the list.
        row(files, name).findViewById<View>(R.id.ivFolderInfo).performClick()
        val opened = screen<FolderSettingsActivity>(files)
        // The settings screen fills its name from the folder's info, which arrives later.
        waitFor("the settings") { opened.first.findViewById<TextView>(R.id.tvFolderName).text.toString() == name }
        return opened
    }

    @Test
    fun folderSettingsNameMembersAndPermissions() {
        val hm = colleague("Han Mei", "13800000001")
        colleague("Wang Wu", "13800000002")
        // The signed-in user makes this root, so they are its creator and administrator.
        val design = root(me, "Design", mapOf(hm to 1))
        val (settings, _) = settings(openFiles(), "Design")
        assertEquals("Li Lei", settings.findViewById<TextView>(R.id.tvUserName).text.toString())
        // The administrator is offered the delete button.
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.btnDelFolder).visibility)

        settings.findViewById<View>(R.id.tvFolderName).performClick()
        val (name, renamed) = screen<FolderNameActivity>(settings)
        name.findViewById<EditText>(R.id.etFolderName).setText("Studio")
        tap(name.window.decorView, app.getString(R.string.save))
        waitFor("the folder renamed") { name.isFinishing }
        // Handing the rename result back makes the settings screen show the new name.
        renamed()
        assertEquals("Studio", settings.findViewById<TextView>(R.id.tvFolderName).text.toString())
        assertEquals("Studio", backend.files.folders.get(design).get("name").asString)

        settings.findViewById<View>(R.id.tvEditMember).performClick()
        val request = nextIntent(settings)
        val picker = open<Activity>(request)
        waitFor("the team") { find(picker.window.decorView, "Wang Wu") != null }
        tap(picker.findViewById(R.id.recyclerView), "Wang Wu")
        picker.findViewById<View>(R.id.tvConfirm).performClick()
        shadowOf(settings).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Waits on the backend until the added member has a rights row.
        waitFor("Wang Wu added") { powers(design).keys == setOf("Li Lei", "Han Mei", "Wang Wu") }

        settings.findViewById<View>(R.id.ellipsisLayout).performClick()
        val (members, done) = screen<FolderMemberActivity>(settings)
        val people = members.findViewById<RecyclerView>(R.id.recyclerView)
        // Idles so the member list has laid out its rows before they are read by text.
        shadowOf(members.mainLooper).idle()
        people.getChildAt(rows(people).indexOfFirst { it.startsWith("Han Mei") }).performClick()
        // Entry 0 of the rights sheet makes the colleague administrator as well.
        sheet(0)
        tap(members.window.decorView, app.getString(R.string.save))
        assertTrue("two administrators are refused", visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
                .contains(app.getString(R.string.administrators_can_only_have_one)))
        // The refusal dialog is dismissed so the next sheet becomes the latest dialog.
        ShadowDialog.getLatestDialog().dismiss()
        people.getChildAt(rows(people).indexOfFirst { it.startsWith("Li Lei") }).performClick()
        // Entry 1 makes the signed-in user an editor, leaving one administrator.
        sheet(1)
        Thread.sleep(600) // the button takes no second tap within half a second
        tap(members.window.decorView, app.getString(R.string.save))
        waitFor("the rights saved") { members.isFinishing }
        done()
        // The rights are swapped: the colleague is administrator, while the signed-in user and the
        // added member edit.
        assertEquals(mapOf("Li Lei" to 1, "Han Mei" to 0, "Wang Wu" to 1), powers(design))
        // After giving up administration, the settings screen hides the delete button.
        waitFor("no more deleting") { settings.findViewById<View>(R.id.btnDelFolder).visibility == View.GONE }
    }

    @Test
    fun membersTappedBeforeTheFolderInfoArrives() {
        root(me, "Design")
        val files = openFiles()
        waitFor("the folders") { names(files).contains("Design") }
        // The backend holds the folder's info back while its folders are locked here.
        synchronized(backend.files.folders) {
            row(files, "Design").findViewById<View>(R.id.ivFolderInfo).performClick()
            // Opened while the backend is held back, so the folder info has not arrived yet.
            val settings = open<FolderSettingsActivity>(nextIntent(files))
            settings.findViewById<View>(R.id.ellipsisLayout).performClick()
            // Even then, tapping members starts the member screen.
            assertEquals(FolderMemberActivity::class.java.name, nextIntent(settings).component!!.className)
        }
    }

    @Test
    fun leaveAFolder() {
        val hm = colleague("Han Mei", "13800000001")
        val design = root(hm, "Design", mapOf(me to 1))
        val files = openFiles()
        val (settings, done) = settings(files, "Design")
        settings.findViewById<View>(R.id.btnExitFolder).performClick()
        // The confirm is a view in the latest dialog, not an alert button, so press is not used.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        waitFor("left") { settings.isFinishing }
        done()
        waitFor("the folder gone from my list") { names(files).isEmpty() }
        // Leaving removes only the signed-in user's rights row.
        assertEquals(setOf("Han Mei"), powers(design).keys)
    }

    @Test
    fun theAdministratorDeletesAFolder() {
        val hm = colleague("Han Mei", "13800000001")
        file(me, root(me, "Design", mapOf(hm to 1)), "brief.txt", "make it blue")
        val files = openFiles()
        val (settings, done) = settings(files, "Design")
        settings.findViewById<View>(R.id.btnDelFolder).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        waitFor("deleted") { settings.isFinishing }
        done()
        waitFor("the folder gone") { names(files).isEmpty() }
        // Deleting a root removes its folder, its files and all rights rows.
        assertTrue(backend.files.folders.all().isEmpty() && backend.files.files.all().isEmpty() && backend.files.powers.all().isEmpty())
    }

    @Test
    fun aReadOnlyMemberMayOnlyReadAndDownload() {
        val hm = colleague("Han Mei", "13800000001")
        file(hm, root(hm, "Design", mapOf(me to 2)), "brief.txt", "make it blue")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val files = intoDesign()
        waitFor("the content") { names(files) == listOf("brief.txt") }
        // Read rights hide the add button.
        assertFalse("no uploading or new folders", menu(files, R.id.menu_item_add).isVisible)
        // For a read-only member the file's more button downloads straight away instead of opening
        // the options sheet.
        row(files, "brief.txt").findViewById<View>(R.id.ivFileMore).performClick()
        val saved = File(Environment.getExternalStorageDirectory(), "SampleApp/Download/brief.txt")
        waitFor("the download") { saved.isFile }
        // No options sheet with rename, move or delete is ever shown.
        assertTrue("no rename, move or delete sheet", ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.tvRename) != null })

        // Settings are opened from a fresh files screen, as the info button sits on the root's row
        // at the top.
        val (settings, _) = settings(openFiles(), "Design")
        // A reader may not edit members or delete the folder.
        assertEquals(View.INVISIBLE, settings.findViewById<View>(R.id.tvEditMember).visibility)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.btnDelFolder).visibility)
    }

    @Test
    fun rightsTakenMeanwhileAreRefused() {
        val hm = colleague("Han Mei", "13800000001")
        val design = root(hm, "Design", mapOf(me to 1))
        file(hm, design, "brief.txt", "make it blue")
        val files = intoDesign()
        waitFor("the content") { names(files) == listOf("brief.txt") }
        // The creator lowers the signed-in user to read rights while the screen still shows edit
        // options.
        call(hm, "PUT", "fileFolderPower/updateUserPower", mapOf("fileFolderId" to design, "userPowerList" to listOf(mapOf("userId" to id(me), "powerType" to "2"))))

        option(files, "brief.txt", R.id.tvDelete)
        press()
        // The delete is refused by the backend and its message is shown as a toast.
        waitFor("the refusal shown") { ShadowToast.getTextOfLatestToast() == "You may only read the files of this folder" }
        assertEquals(listOf("brief.txt"), names(files))
        // The file stays both on screen and in the backend.
        assertEquals(1, backend.files.files.all().size)
    }
}
