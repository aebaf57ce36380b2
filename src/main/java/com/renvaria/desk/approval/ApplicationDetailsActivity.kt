/*
 * Builds a form for filing one approval application from the ApprovalTemplate in the start intent,
 * with one generated row per template field and answers gathered as the user edits. Each row's
 * input writes its text into map under the field's position, paired with the field id. Required
 * inputs also go into tvList, so isAllItemFillIn and a non-empty approver list together decide
 * whether commit is enabled. Photo attachments are uploaded one by one into annexAdapter, and
 * approvers and copied people are picked through ContractsActivity into two ApproverAdapter
 * instances. On commit the presenter gets the content text, the field map, attachment ids, both
 * user id lists and the template id, and answers through onNetRequestComplete,
 * onRefreshDurtionSuccess and onCreateApplicationSuccess.
 */
package com.renvaria.desk.approval

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.kxt.showToast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.norridor.bottomdialog.BottomDialog
import org.norridor.common.widget.RecyclerViewItemDecoration
import com.renvaria.R
import com.renvaria.adpter.ApprovalEnclosureAdapter
import com.renvaria.adpter.ApproverAdapter
import com.renvaria.contacts.ContractsActivity
import com.renvaria.core.entity.ApplicationCreation
import com.renvaria.core.entity.ApprovalTemplate
import com.renvaria.core.entity.EnclosureInfo
import com.renvaria.core.http.UploadManager
import com.renvaria.core.http.callback.BaseRequestCallback
import com.renvaria.core.response.EnclosureResponse

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_application_details.*

import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.SoftInputHelper
import org.norridor.common.kxt.setThumbColor
import org.norridor.common.manager.ActivityManager
import org.norridor.common.util.ListUtils
import org.norridor.common.view.OneKeyClearEditText
import org.json.JSONArray

import rx_activity_result2.RxActivityResult

/**
 * 申请详情页面
 */
class ApplicationDetailsActivity: BaseToolbarActivity(), TextWatcher, ApplicationDetailsContract.View {

    /**
     * Runs once a presenter request has ended: it re-enables the commit button that the commit
     * click disabled and hides the loading dialog shown there.
     */
    override fun onNetRequestComplete() {
        btnCommit.isEnabled = true
        dismissLoadingDialog()
    }

    /**
     * Built on first use by getPresenter with this activity as its view, so the presenter's
     * callbacks come back to this class.
     */
    private var presenter:ApplicationDetailsPresenter?=null
    /**
     * Creates the presenter lazily; after the first call it returns the same instance.
     */
    private fun getPresenter(): ApplicationDetailsPresenter? {
        if(presenter == null){
            presenter = ApplicationDetailsPresenter(this)
        }
        return presenter
    }

    /**
     * Field answers keyed by the field's index in approvalTemplateFormSet, each holding the
     * template field id and the row's current text. A later edit on the same row replaces the
     * earlier pair, and a row that has never changed has no entry.
     */
    internal val map = hashMapOf<Int, Pair<Int?, String?>>()

    /**
     * Inputs that must hold non-empty text before commit. The application content editor is always
     * first, followed by each required generated field except switches.
     */
    private val tvList = arrayListOf<TextView>()

    /**
     * Holds the enclosures uploaded so far; their ids are sent with the application.
     */
    internal val annexAdapter by lazy { ApprovalEnclosureAdapter() }

    companion object {

        private const val DATA_KEY = "data"

        /**
         * Opens the form for the given template, which onCreate reads back under DATA_KEY.
         */
        fun start(context: Context, data: ApprovalTemplate){
            context.startActivity(Intent(context, ApplicationDetailsActivity::class.java)
                    .putExtra(DATA_KEY, data))
        }
    }


    /**
     * Builds the whole screen in one pass: header, content editor, generated field rows,
     * attachment list, approver and copied-people lists and the commit handler. All of them close
     * over the template read below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_application_details)

        // The template drives the title, the generated rows, the preset copied people, and the id
        // and type sent to the presenter.
        val data = intent.getParcelableExtra<ApprovalTemplate>(DATA_KEY)

        // Clears the default title so that only the centred custom view below shows the template
        // name.
        title = null
        setNavigationContentView(  TextView(this).apply {
            setTextColor(ContextCompat.getColor(context, R.color.Color_LibBase_NavigationIcon))
            paint.isFakeBoldText = true
            text = data.name
            textSize = 18f
            gravity = Gravity.CENTER
            layoutParams = Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT).apply {
                this.gravity = Gravity.CENTER
            }
        })
        setBorderEnable(false)

        // The red " *" span marks a label as required; the same span is appended to every required
        // field label built below.
        val spannableString = CharSequenceHelper.setColor(" *",
                ContextCompat.getColor(this, R.color.color_FF6379))
        tvAppliactionContentLabel.append(spannableString)
        tvApproverLabel.append(spannableString)
        // Keeps the content within 200 characters. Pasting text to a length of 205 first shows
        // "205/200", then setText with the first 200 characters fires this listener again. That
        // second call shows "200/200" and stops, because the length is no longer above 200.
        etApplicationContent.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvCount.text = "${s?.length}/200"
                if(s?.length ?: 0 > 200){
                    etApplicationContent.setText(s?.subSequence(0,200)?.toString() ?: "")
                    // Moves the caret to the end of the shortened text.
                    etApplicationContent.setSelection(200)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        // The activity also watches the content, so every edit checks again whether commit is
        // allowed.
        etApplicationContent.addTextChangedListener(this)
        tvList.add(etApplicationContent)

        // Animates the rows as they are added to the container.
        llContainer.layoutTransition = LayoutTransition()

        // Builds one row per template field. index is the key the row's answers use in map, so it
        // follows the field's position in the template.
        data.approvalTemplateFormSet?.forEachIndexed { index, set ->
            val linearLayout = LinearLayout(this).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityHelper.dip2px(context, 53f).toInt())
                gravity = Gravity.CENTER_VERTICAL
                orientation = LinearLayout.HORIZONTAL
            }
            // Defaults for a single-line row: the input takes the width left beside the label
            // through weight 1 and has 16dp start padding. The textarea branch overrides these.
            var layoutParams = LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            var textParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            var paddingStart = DensityHelper.dip2px(this, 16f).toInt()
            var paddingEnd = DensityHelper.dip2px(this, 0f).toInt()
            var paddingTop = DensityHelper.dip2px(this, 0f).toInt()
            var paddingBottom = DensityHelper.dip2px(this, 0f).toInt()
            var isSingleLine = true
            // The branches yield the common TextView supertype, so the shared setup after the when
            // applies to editors, switches and picker-backed text views alike.
            val child = when(set?.fieldType){
                "textarea" ->{
                    // A textarea stacks the label (full width, 53dp tall) above a multi-line
                    // editor that spans the row, with 12dp bottom padding and no side padding. The
                    // row therefore switches to vertical and wraps its content.
                    isSingleLine = false
                    paddingBottom = DensityHelper.dip2px(this, 12f).toInt()
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                    linearLayout.gravity = Gravity.TOP
                    linearLayout.orientation = LinearLayout.VERTICAL
                    linearLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    textParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            DensityHelper.dip2px(this, 53f).toInt())
                    val child = OneKeyClearEditText(linearLayout.context).apply {
                        compoundDrawablePadding = paddingStart
                        // Four fixed lines tall, with the text starting at the top.
                        maxLines = 4
                        setLines(4)
                        gravity = Gravity.TOP
                        maxEms = 200
                    }
                    paddingEnd = 0
                    paddingStart = 0
                    child
                }
                "number" -> {
                    OneKeyClearEditText(linearLayout.context).apply {
                        gravity = Gravity.END
                        // Accepts digits with a decimal point.
                        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                        // Only a numeric field with one of these four labels gets the tvDurtion
                        // id. refreshDurtion and onRefreshDurtionSuccess look up that id to show a
                        // computed duration.
                        if(set.fieldName == "实际小时" || set.fieldName == "出差时长" ||
                                set.fieldName == "Actual hours" || set.fieldName == "Duration of business trip") {
                            id = R.id.tvDurtion
                        }

                    }

                }
                "checkbox" -> {
                    SwitchCompat(linearLayout.context).apply {
                        gravity = Gravity.END
                        // Registered before isChecked is set from the default. A default of "true"
                        // therefore fires it at once and records "true" in map. A missing or other
                        // default leaves the switch off and writes no entry until the switch is
                        // toggled.
                        setOnCheckedChangeListener{
                            _, isChecked ->
                            map[index] = Pair(set.id, isChecked.toString())
                        }
                        val checked = set.defaultValue
                        isChecked = when(checked){
                            null -> false
                            else -> checked.toBoolean()
                        }
                        setThumbColor(ContextCompat.getColor(context, R.color.colorPrimary),
                                ContextCompat.getColor(context, R.color.colorDivider))
                        // Tapping anywhere on the row closes the keyboard and toggles the switch.
                        linearLayout.setOnClickListener {
                            SoftInputHelper.closeSoftKeyboard(it)
                            this.toggle()
                        }
                    }
                }
                "select","radiogroup" -> {
                    val child = TextView(this).apply {
                        gravity = Gravity.END
                    }
                    // The option labels shown in the picker. The selected index option1 reads from
                    // the same list, so its order matches approvalTemplateFormTypeSet.
                    val list = set.approvalTemplateFormTypeSet?.map { it?.label } as ArrayList<String?>?
                    val picker = OptionsPickerBuilder(this, OnOptionsSelectListener { option1, p2, p3, view ->
                        val text = list?.get(option1)
                        // Setting the text fires the watcher added below, which stores the chosen
                        // label in map.
                        child.text = text
                    }).build<String>()
                    picker.setPicker(list)
                    linearLayout.setOnClickListener {
                        SoftInputHelper.closeSoftKeyboard(it)
                        picker.show()
                    }
                    child
                }
                "date" -> {
                    val child = TextView(this).apply {
                        gravity = Gravity.END
                    }
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                    // The type array turns on the year, month and day wheels only, matching the
                    // "yyyy-MM-dd" text written back.
                    val picker = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                        child.text = format.format(date)
                    })
                            .setType(booleanArrayOf(true, true, true, false, false, false)).isCyclic(true)
                            .setDecorView(findViewById(android.R.id.content)).build()
                    linearLayout.setOnClickListener {
                        SoftInputHelper.closeSoftKeyboard(it)
                        picker.show()
                    }
                    child
                }
                "datetime" -> {
                    val child = TextView(this).apply {
                        gravity = Gravity.END
                        // The labels that mark start and end fields are compared exactly as
                        // written. Only fields that match get the ids used to cross-check the two
                        // times.
                        if(set.fieldName == "开始时间" || set.fieldName == "Starting time ")
                            id = R.id.tvStartTime

                        if(set.fieldName == "结束时间" || set.fieldName == "Ending time")
                            id = R.id.tvEndTime

                    }
                    // The zero-padded, fixed-width format lets the listener compare times as
                    // strings: "... 08:05" sorts before "... 10:00" because '0' < '1' at the first
                    // differing position.
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                    // The start time must stay before the end time; once both are set the duration is refreshed
                    val picker = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                        val dateStr = format.format(date)
                        // Equal times fail the strict comparison and are rejected. When the other
                        // field is absent or still empty, the picked value is shown without a
                        // duration request.
                        when(child.id){
                            R.id.tvStartTime -> {
                                val tvEndTime = llContainer.findViewById<TextView>(R.id.tvEndTime)
                                if(tvEndTime != null){
                                    val endTime = tvEndTime.text.toString()
                                    if(endTime.isNotEmpty()){
                                        if(dateStr.compareTo(endTime) < 0){
                                            refreshDurtion(dateStr, endTime, data.type)
                                        }else{
                                            getString(R.string.start_time_must_be_less_than_end_time).showToast()
                                            // Returns before the text is set, so the field keeps
                                            // its previous value.
                                            return@OnTimeSelectListener
                                        }
                                    }
                                }
                                child.text = dateStr
                            }
                            R.id.tvEndTime -> {
                                val tvStartTime = llContainer.findViewById<TextView>(R.id.tvStartTime)
                                if(tvStartTime != null){
                                    val startTime = tvStartTime.text.toString()
                                    if(startTime.isNotEmpty()){
                                        if(startTime.compareTo(dateStr) < 0) {
                                            refreshDurtion(startTime, dateStr, data.type)
                                        }else{
                                            getString(R.string.end_time_must_be_greater_than_start_time).showToast()
                                            return@OnTimeSelectListener
                                        }
                                    }
                                }
                                child.text = dateStr
                            }
                            else -> {
                                child.text = dateStr
                            }
                        }
                    })
                            .setType(booleanArrayOf(true, true, true, true, true, false)).isCyclic(true)
                            .setDecorView(findViewById(android.R.id.content)).build()
                    linearLayout.setOnClickListener {
                        SoftInputHelper.closeSoftKeyboard(it)
                        picker.show()
                    }
                    child
                }
                "checkboxgroup" -> {
                    val child = TextView(this).apply {
                        gravity = Gravity.END
                    }
                    // Preselected values come from defaultValue as a JSON array of strings. A null
                    // or unparsable default is swallowed by the catch and leaves nothing selected.
                    val oldItems = arrayListOf<String>()
                    try {
                        val jsonArray = JSONArray(set.defaultValue)
                        val size = jsonArray.length()
                        for (i in 0 until size) {
                            oldItems.add(jsonArray.getString(i))
                        }
                    }catch (e:Exception){
                    }

                    // list runs parallel to approvalTemplateFormTypeSet: slot i holds option i's
                    // value while it is selected and null otherwise. For options A, B and C with
                    // the default ["B"], it starts as [null, B, null].
                    val list = set.approvalTemplateFormTypeSet?.map { it?.value }
                            ?.toCollection(ArrayList<String?>())
                    list?.forEachIndexed { index, o ->
                        if(!oldItems.contains(o)){
                            list[index] = null
                        }
                    }

                    // The preset selection is written to the row text and to map before any
                    // watcher is attached, so a form with defaults starts with this entry.
                    val text = ListUtils.listToString(oldItems, ",")
                    child.text = text
                    map[index] = Pair(set.id, text)


                    // The bottom sheet lists one checkbox per option, with the field name as its
                    // title.
                    val bottomView = layoutInflater.inflate(R.layout.dialog_bottom_checkboxes, null)
                    val tvTitle = bottomView.findViewById<TextView>(R.id.tvTitle)
                    tvTitle.text = set.fieldName

                    set.approvalTemplateFormTypeSet?.forEachIndexed { i, item ->

                            val view = CheckBox(this).apply {
                                this.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        DensityHelper.sp2px(context, 44f).toInt())
                                val name = item?.value
                                this.text = name
                                background = null
                                buttonDrawable = null
                                // Each checkbox starts checked when its value is in list. Toggling
                                // it writes or clears only its own slot i, which keeps list
                                // aligned with the option order.
                                isChecked = list?.contains(name) ?: false
                                setOnCheckedChangeListener{
                                    _, isChecked ->
                                    list?.set(i, when(isChecked){
                                        true -> name
                                        else -> null
                                    })
                                    child.text = ListUtils.listToString(list,",")
                                }
                                // The tick selector is drawn at the end of the row in place of the
                                // hidden default button.
                                val drawable = ContextCompat.getDrawable(context, R.drawable.selector_tick)
                                drawable?.setBounds(0,0,drawable.intrinsicWidth,drawable.intrinsicHeight)
                                setCompoundDrawables(null,null,drawable,null)
                                // paddingStart is still the 16dp default here, since this branch
                                // never changes it; it is applied to both sides.
                                setPadding(paddingStart,0,paddingStart,0)
                            }

                    bottomView.findViewById<LinearLayout>(R.id.llItemContainer).addView(view)

                    }

                    val bottomDialog = BottomDialog(bottomView)
                    val tvConfirm = bottomView.findViewById<Button>(R.id.tvConfirm)
                    tvConfirm.setOnClickListener {
                        bottomDialog.dismiss()
                    }
                    // Whether the sheet closes through confirm or otherwise, the row text is
                    // rebuilt from the selected values only, with null slots dropped. The watcher
                    // then records that string in map.
                    bottomDialog.setOnDismissListener {
                        val newValues = list?.filterNotNull()
                        child.text = ListUtils.listToString(newValues, ",")
                    }
                    linearLayout.setOnClickListener {
                        SoftInputHelper.closeSoftKeyboard(it)
                        bottomDialog.show()
                    }
                    child
                }
                else -> {
                    // Any other field type, including a missing one, becomes a plain single-line
                    // editor.
                    OneKeyClearEditText(linearLayout.context).apply {
                        gravity = Gravity.END
                    }
                }
            }
            val label = TextView(this).apply {
                setTextColor(ContextCompat.getColor(context, R.color.color_333333))
                gravity = Gravity.CENTER_VERTICAL
                this.layoutParams = textParams
                text = set?.fieldName
                textSize = 15f
                paint.isFakeBoldText = true
            }
            linearLayout.addView(label)
            child.apply {
                // Picker-backed rows get a chevron and a "please select" hint; editors and
                // switches get a "please enter" hint.
                if(this !is OneKeyClearEditText && this !is SwitchCompat) {
                    setHint(R.string.please_select)
                    val drawable = ContextCompat.getDrawable(context, R.drawable.ic_next)
                    drawable?.setBounds(0,0,drawable.intrinsicWidth,drawable.intrinsicHeight)
                    setCompoundDrawables(null,null,drawable,null)
                    compoundDrawablePadding = DensityHelper.dip2px(context, 10f).toInt()
                } else {
                    setHint(R.string.please_enter_content)
                }
                // Single-line rows cut off overflowing text with an ellipsis at the end.
                setSingleLine(isSingleLine)
                textSize = 15f
                background = null
                setHintTextColor(ContextCompat.getColor(context, R.color.colorHint))
                // Inside this apply, the name resolves to the local variable from above, the row
                // default or the textarea override, rather than to the view's own property.
                this.layoutParams = layoutParams
                setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
                ellipsize = TextUtils.TruncateAt.END
                set?.let {
                    // A field is required when requiredField converts to 1: its label gets the
                    // asterisk and its input takes part in commit gating. Switches are kept out of
                    // tvList, so they never hold back commit.
                    if(it.requiredField?.toInt() == 1){
                        label.append(spannableString)
                        addTextChangedListener(this@ApplicationDetailsActivity)
                        if(this !is SwitchCompat){
                            tvList.add(this)
                        }
                    }
                }
                // Every input, required or not, mirrors its latest text into map under its row
                // index.
                addTextChangedListener(object :TextWatcher{
                    override fun afterTextChanged(p0: Editable?) {
                    }

                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        map[index] = Pair(set?.id, text.toString())
                    }
                })
                linearLayout.addView(this)
            }

            llContainer.addView(linearLayout)
        }

        rvFile.layoutManager = LinearLayoutManager(this)
        rvFile.adapter = annexAdapter
        // The chosen photo is uploaded right away. On success the returned record is wrapped as an
        // EnclosureInfo and appended, so only uploaded files reach the commit.
        btnAddFile.setOnClickListener {
            DialogHelper.showPhotoDialog(this,object : DialogHelper.OnPhotoCallback{
                override fun onSuccess(path: String) {
                    UploadManager.uploadPhotoEnclosure(path,7,null,
                            object : BaseRequestCallback<EnclosureResponse>(uniqueCode){
                                override fun onStart(d: Disposable) {
                                    // The loading dialog is shown when the request starts and
                                    // dismissed on success, on failure and on completion.
                                    showLoadingDialog()
                                }
                                override fun onSuccess(t: EnclosureResponse) {
                                    dismissLoadingDialog()
                                    val data = t.data
                                    annexAdapter.addData(EnclosureInfo(data.id,
                                            data.createDate,
                                            data.updateDate,
                                            data.companyId,
                                            data.type,
                                            data.keyId,
                                            data.size.toLong(),
                                            data.mimeType,
                                            data.url,
                                            data.downloadUrl,
                                            data.name,
                                            data.cdnBucket,
                                            data.cdnKey,
                                            data.createBy,
                                            data.updateBy,data.mongodbId))
                                }

                                override fun onFailure(code: Int, message: String?) {
                                    super.onFailure(code, message)
                                    dismissLoadingDialog()
                                }

                                override fun onComplete() {
                                    dismissLoadingDialog()
                                }
                            })
                }

                // Choosing no photo does nothing.
                override fun onFailure() {
                }
            })
        }

        rvApprover.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val approverAdapter = ApproverAdapter()
        // Keeps commit in step with approver changes. An insertion means at least one approver
        // exists, so only the required fields are checked. After a removal the list may be empty,
        // so its emptiness is checked as well.
        approverAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver(){
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                btnCommit.isEnabled = isAllItemFillIn()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                btnCommit.isEnabled = !(rvApprover.adapter as ApproverAdapter).data.isEmpty() && isAllItemFillIn()
            }
        })
        rvApprover.adapter = approverAdapter
        val divider = ContextCompat.getDrawable(this, R.drawable.ic_arrow)
        divider?.setBounds(0,0,divider.intrinsicWidth,divider.intrinsicHeight)
        // A negative start padding of -14dp shifts each divider drawable; the same value is reused
        // for the copied-people list.
        val paddingStart = DensityHelper.dip2px(this, -14f).toInt()
        rvApprover.addItemDecoration(RecyclerViewItemDecoration.Builder(this)
                .paddingStart(paddingStart)
                .drawable(divider)
                .create())
        approverAdapter.onPlusClickListener = object : ApproverAdapter.OnPlusClickListener{
            override fun onClicked(view: View) {
                // Opens ContractsActivity for a result, and only RESULT_OK adds a user.
                RxActivityResult.on(this@ApplicationDetailsActivity)
                        .startIntent(ContractsActivity.initIntent(this@ApplicationDetailsActivity,getString(R.string.select_approver)))
                        .subscribe { result ->
                            when(result.resultCode()){
                                Activity.RESULT_OK -> {
                                    val participatorModel = ContractsActivity.getData(result.data())
                                    val user = participatorModel?.user
                                    // Each approver is a Triple of the user id as a string, the
                                    // name and the avatar, and the contains check compares all
                                    // three components.
                                    val value = Triple(participatorModel?.userId.toString(), user?.name, user?.avatar)
                                    if(!approverAdapter.data.contains(value)){
                                        approverAdapter.addData(value)
                                    }
                                }
                            }
                        }
            }
        }
        approverAdapter.onCloseClickListener = object : ApproverAdapter.OnCloseClickListener{
            override fun onClicked(view: View, position: Int) {
                // Removes the tapped approver by its adapter position.
                approverAdapter.removeData(position)
            }
        }

        val divider2 = ContextCompat.getDrawable(this, R.drawable.ic_ellipsis_10dp)
        val dividerSize = DensityHelper.dip2px(this, 10f).toInt()
        divider2?.setBounds(0,0,dividerSize,dividerSize)
        // Copied people use the same adapter type but have no data observer, so they never affect
        // whether commit is enabled.
        rvCcpeople.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvCcpeople.addItemDecoration(RecyclerViewItemDecoration.Builder(this)
                .paddingStart(paddingStart)
                .drawable(divider2)
                .create())
        val ccPeopleAdapter = ApproverAdapter()
        rvCcpeople.adapter = ccPeopleAdapter
        ccPeopleAdapter.onPlusClickListener = object : ApproverAdapter.OnPlusClickListener{
            override fun onClicked(view: View) {
                RxActivityResult.on(this@ApplicationDetailsActivity)
                        .startIntent(ContractsActivity.initIntent(this@ApplicationDetailsActivity,getString(R.string.select_ccPeople)))
                        .subscribe { result ->
                            when(result.resultCode()){
                                Activity.RESULT_OK -> {
                                    val participatorModel = ContractsActivity.getData(result.data())
                                    val user = participatorModel?.user
                                    val value = Triple(participatorModel?.userId.toString(), user?.name, user?.avatar)
                                    if(!ccPeopleAdapter.data.contains(value)){
                                        ccPeopleAdapter.addData(value)
                                    }
                                }
                            }
                        }
            }
        }
        ccPeopleAdapter.onCloseClickListener = object : ApproverAdapter.OnCloseClickListener{
            override fun onClicked(view: View, position: Int) {
                ccPeopleAdapter.removeData(position)
            }
        }

        // Users preset on the template are preloaded as copied people and can still be removed.
        data.userInfoList?.forEach {
            ccPeopleAdapter.addData(Triple(it.id.toString(), it.userName, it.avatar))
        }

        btnCommit.setOnClickListener {
            showLoadingDialog()

            val imgList = annexAdapter.data
            // Stays disabled until onNetRequestComplete, so further taps do nothing while the
            // request runs.
            btnCommit.isEnabled = false
            // Only the first component, the user id string, of each approver and copied person is
            // sent. Attachments without an id are skipped by mapNotNull.
            getPresenter()?.createApplication(etApplicationContent.text.toString(),
                    map as HashMap<Int, Pair<Int, String>>, ArrayList(imgList.mapNotNull { it.id }), approverAdapter.data.map { it.first },
                    ccPeopleAdapter.data.map { it.first }, data.id)
        }

    }

    /**
     * Asks the presenter only when the form has a duration field; the type passed along is the
     * template's type.
     */
    private fun refreshDurtion(startTime: String, endTime: String, type: Int) {
        val findViewById = llContainer.findViewById<View>(R.id.tvDurtion)
        if(findViewById != null){
            showLoadingDialog()
            getPresenter()?.refreshDurtion(startTime,endTime,type)
        }
    }

    /**
     * Shows the presenter's result with two decimal places in the default locale, so 1.5 becomes
     * "1.50".
     */
    override fun onRefreshDurtionSuccess(time: Float?) {
        val tvDurtion = llContainer.findViewById<View>(R.id.tvDurtion) as TextView
        tvDurtion.text = String.format("%.2f",time)
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    /**
     * Fires for the content editor and each required input. Commit is enabled only when every
     * tvList entry has text and at least one approver is chosen.
     */
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        btnCommit.isEnabled = if(isAllItemFillIn()) (rvApprover.adapter as ApproverAdapter).data.isNotEmpty() else false
    }

    override fun afterTextChanged(p0: Editable?) {
    }

    //判断是否所有必填项都已填写
    private fun isAllItemFillIn(): Boolean {
        // Checks every entry without stopping early and returns false if any listed input has null
        // or empty text.
        var isAllItemFillIn = true
        tvList.forEach {
            val text = it.text
            if (text == null || text.isEmpty()) {
                isAllItemFillIn = false
            }
        }
        return isAllItemFillIn
    }

    /**
     * On success the template picker screen is closed and the list screen, if still open, is told
     * through onOperateSuccess. This form then finishes.
     */
    override fun onCreateApplicationSuccess(applicationCreation: ApplicationCreation) {
        dismissLoadingDialog()
        ActivityManager.finishActivity(ApprovalTypeActivity::class.java)
        (ActivityManager.getActivity(ApprovalListActivity::class.java) as ApprovalListActivity?)?.onOperateSuccess()
        finish()
    }
}
