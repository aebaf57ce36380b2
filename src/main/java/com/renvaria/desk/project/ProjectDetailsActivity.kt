/*
 * Shows one project's details as a three-page pager (tasks, files, moments) built from the project
 * id, name and member list carried in the launching intent. The toolbar menu follows the selected
 * page: search opens task searching, while add either opens a bottom dialog (upload a document,
 * pick a photo, create a folder) or, when a company id is set, opens root-folder creation. Every
 * upload and every folder result goes to the single cached file fragment. Project list results
 * from the presenter fill a local adapter, and radio buttons in a lazily built popup switch the
 * presenter's list type.
 */
package com.renvaria.desk.project

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton

import co.rendara.base.activity.BaseToolbarActivity

import com.tbruyelle.rxpermissions2.RxPermissions
import com.renvaria.R
import com.renvaria.adpter.ProjectAdapter
import com.renvaria.core.entity.ProjectList
import com.renvaria.core.entity.User
import com.renvaria.core.model.FileArgumentModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.desk.file.CreateFolderActivity
import com.renvaria.desk.file.CreateRootFolderActivity
import com.renvaria.widget.LFilePicker

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_project_details.*

import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.manager.PhotoManager
import org.norridor.common.view.ArrowPopupWindow

import rx_activity_result2.Result
import rx_activity_result2.RxActivityResult

class ProjectDetailsActivity : BaseToolbarActivity(), CompoundButton.OnCheckedChangeListener,
        ProjectListContract.View {

    /**
     * The presenter gets this activity as its view, and its list results come back through the
     * onGet and onLoadMore callbacks below.
     */
    private val projectListPresenter = ProjectListPresenter(this)

    companion object {

        private const val PROJECT_ID_KEY = "project_id"
        private const val PROJECT_NAME_KEY = "project_name"
        private const val PROJECT_MEMBERS_KEY = "project_members"

        // Packs the arguments under the keys above. Readers use getLongExtra with a default of 0,
        // so a null projectId reaches the fragments as 0.
        fun start(context: Context, projectId: Long?, projectName: String?, projectMembers: ArrayList<User?>?) {
            val intent = Intent(context, ProjectDetailsActivity::class.java)
                    .putExtra(PROJECT_NAME_KEY, projectName)
                    .putExtra(PROJECT_ID_KEY, projectId)
                    .putExtra(PROJECT_MEMBERS_KEY, projectMembers)
            context.startActivity(intent)
        }
    }

    /**
     * Built on first read from popupWindowView, so the first access also inflates that view and
     * wires its radio buttons.
     */
    private var arrowPopupWindow: ArrowPopupWindow? = null
        get() {
            if (field == null) {
                field = ArrowPopupWindow(popupWindowView)
            }
            return field
        }

    /**
     * Inflated once on first read. The three radio buttons inside it all report to
     * onCheckedChanged, and a null button found by findViewById is skipped by the safe calls.
     */
    private var popupWindowView: View? = null
        get() {
            if (field == null) {
                field = layoutInflater.inflate(R.layout.activity_project_details, null)
                field?.run {
                    findViewById<RadioButton>(R.id.tvProcessing)?.run {
                        setOnCheckedChangeListener(this@ProjectDetailsActivity)
                    }
                }
                field?.run {
                    findViewById<RadioButton>(R.id.tvCompleted)?.run {
                        setOnCheckedChangeListener(this@ProjectDetailsActivity)
                    }
                }
                field?.run {
                    findViewById<RadioButton>(R.id.tvTerminated)?.run {
                        setOnCheckedChangeListener(this@ProjectDetailsActivity)
                    }
                }
            }
            return field
        }

    /**
     * Built on first read from the intent's project id (0 if absent) and member list. onCreate and
     * dispatchTouchEvent read this same cached instance.
     */
    private var projectTaskFragment: ProjectTaskFragment? = null
        get() {
            if (field == null) {
                intent.run {
                    field = ProjectTaskFragment.start(
                            intent.getLongExtra(PROJECT_ID_KEY, 0),
                            intent.getParcelableArrayListExtra<User>(PROJECT_MEMBERS_KEY))
                }
            }
            return field
        }

    /**
     * Cached by getProjectFileFragment, so the pager page and the later refresh, upload and
     * new-folder calls all reach one instance.
     */
    private var projectFileFragment: ProjectFileFragment? = null

    /**
     * Both items are cached in onPrepareOptionsMenu and stay null until then; the safe calls in
     * the page listener skip them while they are null.
     */
    private var searchMenuItem: MenuItem? = null
    private var addMenuItem: MenuItem? = null

    /**
     * Filled by setData and extended by addData from the presenter callbacks.
     */
    private val adapter = ProjectAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_details)
        val projectTitle = intent.getStringExtra(PROJECT_NAME_KEY)
        initCenterTitle(projectTitle)
        setBorderEnable(false)
        val projectId = intent.getLongExtra(PROJECT_ID_KEY, 0L);
        // This order must match the three tab titles below: index 0 is tasks, 1 is files and 2 is
        // moments. The page listener and onPrepareOptionsMenu rely on those indices.
        val list = arrayListOf<Fragment?>(projectTaskFragment,
                getProjectFileFragment(),
                BaseProjectFragment.start(DynamicFragment(), projectId));

        tabLayout.setViewPager(vpContainer, arrayOf(getString(R.string.tasks),
                getString(R.string.file), getString(R.string.moments)),
                this@ProjectDetailsActivity, list)

        vpContainer.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // For example, page 0 shows search only, page 1 shows add only, and page 2 hides
                // both.
                searchMenuItem?.isVisible = position == 0
                addMenuItem?.isVisible = position == 1
            }
        })

        ivOptions.setOnClickListener { }

        adapter.setOnItemClickListener(object : ProjectAdapter.OnItemClickListener {
            override fun onClicked(view: View, position: Int) {

            }

        })
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only the newly checked button acts, and a callback for an unchecked button is ignored.
        // Reading arrowPopupWindow here creates the popup if it does not exist yet, before
        // dismissing it.
        if (isChecked) {
            when (buttonView.id) {
                R.id.tvProcessing -> {
                    projectListPresenter.switchToProcessingType()
                }
                R.id.tvCompleted -> {
                    projectListPresenter.switchToCompletedType()
                }
                R.id.tvTerminated -> {
                    projectListPresenter.switchToTerminatedType()
                }
            }
            arrowPopupWindow?.run {
                dismiss()
            }
        }
    }

    override fun onGetCompanyProjectListSuccess(project: ProjectList) {
        setData(project)
    }

    override fun onLoadMoreCompanyProjectsSuccess(project: ProjectList) {
        addData(project)
    }

    override fun onGetPersonalProjectListSuccess(project: ProjectList) {
        setData(project)
    }

    override fun onLoadMorePersonalProjectsSuccess(project: ProjectList) {
        addData(project)
    }

    /**
     * Copies the rows into a fresh ArrayList, so later addData appends change the adapter's own
     * list and not the response. Null rows leave the adapter data null.
     */
    private fun setData(project: ProjectList) {
        val list = project.data?.rows
        adapter.data = list?.let { ArrayList(it) }
        adapter.notifyDataSetChanged()
    }

    /**
     * Appends one page of rows. A page with null rows changes nothing, and if setData left the
     * data null, the safe call skips the append.
     */
    private fun addData(project: ProjectList) {
        val list = project.data?.rows
        if (list != null) {
            adapter.data?.addAll(list)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The task fragment sees each touch first. If it returns false, ret is true and the event goes
     * through normal dispatch. If it returns true, or there is no result, the activity returns
     * false and does not call super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val ret = projectTaskFragment?.dispatchTouchEvent(ev)?.not() ?: false
        return if (ret) {
            super.dispatchTouchEvent(ev)
        } else {
            ret
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Caches both items so the page listener can toggle them later.
        searchMenuItem = menu?.findItem(R.id.menu_item_search)
        addMenuItem = menu?.findItem(R.id.menu_item_add)
        // Add is shown only while the pager is on the files page.
        addMenuItem?.isVisible = vpContainer.currentItem == 1
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_add -> {
                // With no company id, the upload and folder dialog opens. Otherwise the
                // root-folder screen opens with the project id as keyId and type "2", and an OK
                // result reloads the file list.
                if (BaseParameters.getCompanyId() == null) {
                    showMenuEditDialog()
                } else {
                    RxActivityResult.on(this)
                            .startIntent(CreateRootFolderActivity.initIntent(
                                    this@ProjectDetailsActivity,
                                    FileArgumentModel(keyId = intent.getLongExtra(PROJECT_ID_KEY, 0L)
                                            , type = "2")))
                            .subscribe(Consumer<Result<ProjectDetailsActivity>> { result ->
                                if (result.resultCode() == RESULT_OK) {
                                    getProjectFileFragment()?.refresh()
                                }
                            })
                }

            }
            R.id.menu_item_search -> {
                // Passes the same project id (0 if absent) and member list that the task fragment
                // received.
                TaskSearchingListActivity.start(this,
                        intent.getLongExtra(PROJECT_ID_KEY, 0),
                        intent.getParcelableArrayListExtra(PROJECT_MEMBERS_KEY)
                )
            }
        }

        return super.onOptionsItemSelected(item)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results act. 1000 is the request code given to the file picker in
        // showMenuEditDialog, which is started with withMutilyMode(false), and only the first
        // returned path is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Request code 100 only reloads the file list.
                100 -> {
                    getProjectFileFragment()?.refresh()
                }
                1000 -> {
                    val paths = data?.extras?.getStringArrayList("paths")
                    if (paths != null && paths.isNotEmpty()) {
                        uploadFile(paths.get(0))
                    }
                }

            }
        }
    }

    private fun showMenuEditDialog() {
        val items = listOf(getString(R.string.upload_doc), getString(R.string.upload_pic),
                getString(R.string.new_folder))
        // The position matches the order of items: 0 is a document, 1 is a photo and 2 is a new
        // folder.
        BottomDialogHelper.showTextSelectSquareDialog(this, items, Gravity.CENTER) { position ->
            when (position) {
                0 -> {
                    // A document upload goes ahead only when both storage permissions are granted
                    // and external storage is mounted. Otherwise the picker never opens and
                    // nothing happens.
                    val rxPermissions = RxPermissions(this@ProjectDetailsActivity)
                    rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(object : Consumer<Boolean> {
                                override fun accept(t: Boolean) {
                                    if (t) {
                                        //判断内存是否还存在(SD卡问题)
                                        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                                            LFilePicker()
                                                    .withActivity(this@ProjectDetailsActivity)
                                                    .withRequestCode(1000)
                                                    .withStartPath(Environment.getExternalStorageDirectory().path)//指定初始显示路径
                                                    .withMutilyMode(false)
                                                    .withBackgroundColor("#FFFFFF")
                                                    .withIsGreater(true)//过滤文件大小 小于指定大小的文件
                                                    .withFileSize((1).toLong())// 单位为M
                                                    .start()
                                        }
                                    }
                                }

                            })

                }

                1 -> {
                    // A picked photo's path takes the same upload route as a document, and a
                    // failed pick is ignored.
                    PhotoManager.openAlbum(this@ProjectDetailsActivity, object : PhotoManager.OnAlbumCallback {
                        override fun onSuccess(path: String) {
                            uploadFile(path)
                        }

                        override fun onFailure() {
                        }
                    })
                }
                2 -> {
                    // Creates a folder for the project with type "2" and zero for the two
                    // remaining ids. On an OK result, the returned folder is added to the file
                    // fragment directly, with no reload.
                    val projectId = intent.getLongExtra(PROJECT_ID_KEY, 0L)
                    val model = FileArgumentModel(projectId, "2", 0L, 0L)
                    RxActivityResult.on(this@ProjectDetailsActivity)
                            .startIntent(CreateFolderActivity.initIntent(this@ProjectDetailsActivity, model))
                            .subscribe(object : Consumer<Result<ProjectDetailsActivity>> {
                                override fun accept(t: Result<ProjectDetailsActivity>) {
                                    if (t.resultCode() == Activity.RESULT_OK) {
                                        val data = CreateFolderActivity.getData(t.data())
                                        getProjectFileFragment()?.addNewCreateFolder(data)
                                    }
                                }
                            })
                }
            }

        }
    }

    /**
     * Creates the file fragment on the first call with the project id (0 if absent) and reuses it
     * afterward. Calling it from onCreate puts this same instance into the pager.
     */
    fun getProjectFileFragment(): ProjectFileFragment? {
        if (projectFileFragment == null) {
            projectFileFragment = BaseProjectFragment.start(ProjectFileFragment(),
                    intent.getLongExtra(PROJECT_ID_KEY, 0)) as ProjectFileFragment?
        }
        return projectFileFragment
    }

    /**
     * Uploads through the file fragment with type 2 and the project id as keyId, in the argument
     * order of the contract's uploadFile(path, type, keyId).
     */
    fun uploadFile(path: String) {
        val projectId = intent.getLongExtra(PROJECT_ID_KEY, 0L)
        getProjectFileFragment()?.uploadFile(path, 2, projectId)
    }
}
