/*
 * Collects a new project's title, optional description, optional deadline and chosen members, and
 * hands them to CreateProjectPresenter when the toolbar create button is pressed. The presenter
 * calls back onCreateProjectSuccess, which returns the created ProjectDetails to the caller as the
 * activity result and closes the screen. The title watcher, the date picker callback and
 * onCreateOptionsMenu each set the create button's enabled state from whether the title is blank.
 * memberList is shared state: the member picker replaces it, the adapter displays it, and the
 * create click sends its user ids.
 */
package com.renvaria.desk.project

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.rendara.base.activity.BaseToolbarActivity
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.renvaria.R
import com.renvaria.activity.UserMultipleChoiceActivity
import com.renvaria.adpter.FolderMemberAdapter
import com.renvaria.core.entity.CompanyStructure
import com.renvaria.core.entity.ProjectDetails
import com.renvaria.core.entity.RootFolderInfo
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.helper.AvatarHelper
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.norridor.common.helper.SoftInputHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.kxt.loadUrl
import org.norridor.common.view.OneKeyClearEditText
import rx_activity_result2.RxActivityResult

class CreateProjectActivity : BaseToolbarActivity(), CreateProjectContract.View {

    companion object {

        private const val PROJECT_KEY = "project"
        private const val COMPANY_ID_KEY = "company_id"

        fun initIntent(context: Context, companyId: Long?): Intent = Intent(context, CreateProjectActivity::class.java)
                .putExtra(COMPANY_ID_KEY, companyId)

        /**
         * Returns null when the result intent is null or has no project extra.
         */
        fun getData(data: Intent?) = data?.getParcelableExtra<ProjectDetails>(PROJECT_KEY)
    }

    private val presenter: CreateProjectPresenter by lazy { CreateProjectPresenter(this) }
    // -1 in the intent means no company was passed
    private val companyId: Long? by lazy { intent.getLongExtra(COMPANY_ID_KEY, -1).let { if (it == -1L) null else it } }
    private var adapter: FolderMemberAdapter? = null
    /**
     * Builds FolderMemberAdapter(2) and attaches it to the RecyclerView on the first call, then
     * returns the cached instance on every later call.
     */
    internal fun getAdapter(): FolderMemberAdapter? = adapter
            ?: FolderMemberAdapter(2).also {
                findViewById<RecyclerView>(R.id.recyclerView).adapter = it
                adapter = it
            }

    /**
     * Epoch milliseconds of the picked date, or null until a date is chosen; passed unchanged to
     * the presenter.
     */
    var deadline: Long? = null
    /**
     * Starts empty, is sent back to the picker as the current selection, and is replaced by each
     * confirmed pick.
     */
    var memberList: ArrayList<CompanyStructure.Member>? = arrayListOf()
    /**
     * Null until onCreateOptionsMenu runs, so title changes before that only update the state
     * through the sync in onCreateOptionsMenu.
     */
    var createBtn: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_project)
        initCenterTitle(getString(R.string.create_project))
        setBorderEnable(false)
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        findViewById<OneKeyClearEditText>(R.id.etTitle).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) = Unit

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                // A title of only spaces counts as blank and keeps creation disabled.
                createBtn?.isEnabled = !s.isBlank()
            }
        })
        // The picker is built on the first tap and reused on later taps.
        var timePickerView: TimePickerView? = null
        findViewById<LinearLayout>(R.id.llDeadline)
                .setOnClickListener {
                    SoftInputHelper.closeSoftKeyboard(it)
                    if (timePickerView == null) {
                        timePickerView = TimePickerBuilder(this@CreateProjectActivity, OnTimeSelectListener { date, _ ->
                            this@CreateProjectActivity.deadline = date.time
                            findViewById<TextView>(R.id.tvDeadline).text = format.format(date)
                            // The deadline does not gate creation; the button state still depends
                            // only on the title.
                            createBtn?.isEnabled = !findViewById<OneKeyClearEditText>(R.id.etTitle).text!!.isBlank()
                        }).setType(booleanArrayOf(true, true, true, false, false, false))
                                .setRangDate(Calendar.getInstance().apply { add(Calendar.DATE, 1) }, null)
                                .setDecorView(findViewById<ViewGroup>(android.R.id.content))
                                .build()
                    }
                    timePickerView?.show()
                }
        findViewById<CircleImageView>(R.id.ivAvatar).loadUrl(BaseParameters.userAvatar, AvatarHelper.getAvatarImageRes(BaseParameters.userName))
        findViewById<TextView>(R.id.tvUserName).text = BaseParameters.userName
        // Visibility follows BaseParameters.companyId, not the companyId passed in the intent.
        findViewById<ConstraintLayout>(R.id.layoutMember).visibility = if (BaseParameters.companyId == null) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.tvAddMember).setOnClickListener {
            // Passes the company name, or an empty string when null, the current selection, and
            // the current user's id, or -1 when that id is null.
            val d = RxActivityResult.on(this)
                    .startIntent(UserMultipleChoiceActivity.initIntent(this, BaseParameters.companyName
                            ?: "", memberList, longArrayOf(BaseParameters.userId ?: -1L)))
                    .subscribe(Consumer {
                        // Any other result code leaves memberList and the shown members unchanged.
                        if (it.resultCode() == Activity.RESULT_OK) {
                            memberList = UserMultipleChoiceActivity.getIntent(it.data())
                            // Each member is shown with folderPermissions defaulting to 1 when it
                            // is null.
                            getAdapter()?.setData(memberList?.map { item ->
                                RootFolderInfo.FolderMember(item?.userId, item?.userName, item?.avatar, item?.folderPermissions
                                        ?: 1)
                            })
                        }
                    })
            addDisposable(d)
        }
    }

    override fun onCreateProjectSuccess(projectDetails: ProjectDetails?) {
        // Stored under the project key, where getData reads it back.
        setResult(Activity.RESULT_OK, Intent().putExtra(PROJECT_KEY, projectDetails))
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        createBtn = ToolbarHelper.builderBlueBgBtn(menuInflater, menu, getString(R.string.create)) {
            Log.e("createProject", "createBtn click")
            // Reads title and description at click time, so the latest text is sent; the
            // description may be blank.
            presenter.createProject(companyId, findViewById<OneKeyClearEditText>(R.id.etTitle).text.toString(),
                    findViewById<OneKeyClearEditText>(R.id.etDescribe).text.toString(), deadline,
                    memberList?.map {
                        it?.userId
                    } as ArrayList<Long?>)
        }
        // Text may already be entered when the menu is built, so the button starts in the matching
        // state.
        createBtn?.isEnabled = !findViewById<OneKeyClearEditText>(R.id.etTitle).text!!.isBlank()
        return super.onCreateOptionsMenu(menu)
    }

}
