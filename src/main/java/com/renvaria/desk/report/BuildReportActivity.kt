/*
 * Screen for writing a daily, weekly or monthly work report. The launching intent picks the title
 * and report type, and the user picks a department and copy recipients through activities that
 * return a result. The commit button hands a WorkReportDetail to BuildReportPresenter. The
 * activity watches the department name and content fields and enables commit only when both hold
 * text. The presenter answers through BuildReportContract.View, either closing the screen or
 * re-enabling the button.
 */
package com.renvaria.desk.report

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.application.BaseApplication

import org.norridor.common.widget.RecyclerViewItemDecoration
import com.renvaria.R
import com.renvaria.adpter.ApproverAdapter
import com.renvaria.contacts.ContractsActivity
import com.renvaria.core.entity.CompanyStructure
import com.renvaria.core.model.CommitReportModel
import com.renvaria.core.response.ContactsResponse

import io.reactivex.functions.Consumer

import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.view.OneKeyClearEditText

import rx_activity_result2.RxActivityResult

class BuildReportActivity : BaseToolbarActivity(), TextWatcher, BuildReportContract.View {

    companion object {
        const val DAY_REPORT_KEY = "day"
        const val WEEK_REPORT_KEY = "week"
        const val MONTH_REPORT_KEY = "month"

        /**
         * Stores the type under the extra key "day", which init reads back; the type should be one
         * of the three keys above, or no title or theme gets set.
         */
        fun initIntent(context: Context, type: String): Intent {
            return Intent(context, BuildReportActivity::class.java).putExtra("day", type)
        }
    }

    /**
     * Member ids of the chosen copy recipients, in the same order as the adapter's rows, so a row
     * position also removes the matching entry here; the list is sent as it is with the commit.
     */
    var copyOfPerson = arrayListOf<CommitReportModel.CompanyMemberInfo>()
    /**
     * Report type sent with the commit; it stays empty when the intent extra matches none of the
     * three keys.
     */
    private var theme: String = ""
    /**
     * Department chosen in ReportStructureActivity; it is null until one is picked or when the
     * result carries no data.
     */
    private var departId: Long? = null
    private var presenter: BuildReportPresenter? = null

    /**
     * Creates the presenter on the first commit and reuses it afterwards.
     */
    private fun getPresenter(): BuildReportPresenter {
        if (presenter == null) {
            presenter = BuildReportPresenter(this)
        }
        return presenter!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_build_report)

        setBorderEnable(false)

        init()
    }

    private fun init() {
        // Maps the extra to a title and a theme; a missing or unknown value sets neither.
        when (intent.getStringExtra("day")) {
            DAY_REPORT_KEY -> {
                initCenterTitle(getString(R.string.fill_in_the_daily_report))
                theme = DAY_REPORT_KEY
            }
            WEEK_REPORT_KEY -> {
                initCenterTitle(getString(R.string.fill_in_the_weekly_report))
                theme = WEEK_REPORT_KEY
            }
            MONTH_REPORT_KEY -> {
                initCenterTitle(getString(R.string.fill_in_the_monthly_report))
                theme = MONTH_REPORT_KEY
            }
        }

        // Both watchers call onTextChanged, so the commit button follows the department name as
        // well as the content.
        findViewById<TextView>(R.id.tvName).addTextChangedListener(this)
        findViewById<OneKeyClearEditText>(R.id.etReportContent).addTextChangedListener(this)

        // Marks the content and report-object labels as required with a red asterisk.
        val redStar = CharSequenceHelper.setColor(" *", ContextCompat.getColor(this, R.color.color_FF6379))
        findViewById<TextView>(R.id.tvLabelReportContent).append(redStar)
        findViewById<TextView>(R.id.tvReportObject).append(redStar)

        findViewById<LinearLayout>(R.id.llChoseReportObject).setOnClickListener {

            RxActivityResult.on(this)
                    .startIntent(Intent(this, ReportStructureActivity::class.java))
                    .subscribe(Consumer { result ->
                        if (result.resultCode() == Activity.RESULT_OK) {
                            // A null result sets an empty name and clears departId, and the
                            // watcher on tvName then disables commit.
                            val data: CompanyStructure.Data? = ReportStructureActivity.getData(result.data())
                            findViewById<TextView>(R.id.tvName).text = data?.name
                            departId = data?.id
                        }
                    })
        }
        val ellipsis = ContextCompat.getDrawable(this, R.drawable.ic_ellipsis)
        // A start padding of minus 14 dp, converted to pixels, is given to the decoration that
        // draws the ellipsis drawable between recipients.
        val paddingStart = DensityHelper.dip2px(this, -14f).toInt()
        findViewById<RecyclerView>(R.id.rvCcpeople).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvCcpeople)
                .addItemDecoration(RecyclerViewItemDecoration.Builder(this)
                        .paddingStart(paddingStart)
                        .drawable(ellipsis)
                        .create())
        val approverAdapter = ApproverAdapter()
        findViewById<RecyclerView>(R.id.rvCcpeople).adapter = approverAdapter
        approverAdapter.onPlusClickListener = (object : ApproverAdapter.OnPlusClickListener {
            override fun onClicked(view: View) {
                RxActivityResult.on(this@BuildReportActivity)
                        .startIntent(ContractsActivity.initIntent(this@BuildReportActivity, getString(R.string.select_ccPeople)))
                        .subscribe(Consumer { result ->
                            if (result.resultCode() == Activity.RESULT_OK) {
                                val data: ContactsResponse.Data? = ContractsActivity.getData(result.data())
                                val user = data?.user
                                // The adapter stores this triple of id string, name and avatar.
                                // Because Triple compares by value, a recipient picked twice is
                                // not added twice. copyOfPerson is only appended when the adapter
                                // is, which keeps the two lists aligned.
                                val triple = Triple(data?.userId.toString(), user?.name, user?.avatar)
                                if (!approverAdapter.data.contains(triple)) {
                                    copyOfPerson.add(CommitReportModel.CompanyMemberInfo(user?.id))
                                    approverAdapter.addData(triple)
                                }
                            }
                        })
            }
        })

        approverAdapter.onCloseClickListener = (object : ApproverAdapter.OnCloseClickListener {
            override fun onClicked(view: View, position: Int) {
                // Removes the same index from both lists so they stay parallel.
                approverAdapter.removeData(position)
                copyOfPerson.removeAt(position)
            }
        })

        findViewById<Button>(R.id.btnCommit).setOnClickListener {
            // Fills the detail with an empty first list, the recipient ids, the typed content, the
            // department and the theme; the three nulls are left unset.
            val detail = CommitReportModel.WorkReportDetail(
                    mutableListOf()
                    , copyOfPerson
                    , findViewById<OneKeyClearEditText>(R.id.etReportContent).text.toString()
                    , departId
                    , null
                    , null
                    , null
                    , theme)
            // Stays disabled until onNetRequestComplete, which blocks repeated submits while the
            // request is running.
            findViewById<Button>(R.id.btnCommit).isEnabled = false
            getPresenter().commitReport(detail)
        }

        // Hide the soft keyboard when the content is touched
        findViewById<NestedScrollView>(R.id.nestedScrollView).setOnTouchListener { v, event ->
            currentFocus?.windowToken?.run {
                // Returns true only when the keyboard is actually hidden, which consumes that
                // touch; when nothing has a focused window token it returns false and the touch is
                // handled as usual.
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                inputMethodManager?.hideSoftInputFromWindow(currentFocus.windowToken, 0) == true
            } ?: false
        }
    }

    override fun onCommitSuccess() {
        // Uses the application context, so the toast still shows after finish closes this
        // activity.
        Toast.makeText(BaseApplication.context, BaseApplication.context.getString(R.string.submitted_successfully), Toast.LENGTH_SHORT).show()
        setResult(RESULT_OK)
        finish()
    }

    override fun onNetRequestComplete() {
        // Re-enables commit once the request completes, so the user can submit again.
        findViewById<Button>(R.id.btnCommit).isEnabled = true
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        // Commit is enabled only when both fields are non-empty; for example, content "done" with
        // no department chosen leaves it disabled.
        val enable = !findViewById<OneKeyClearEditText>(R.id.etReportContent).text.isNullOrEmpty()
                && findViewById<TextView>(R.id.tvName).text.isNotEmpty()
        findViewById<Button>(R.id.btnCommit).isEnabled = enable
    }

    override fun afterTextChanged(editable: Editable?) {}
}
