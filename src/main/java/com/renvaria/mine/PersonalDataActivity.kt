/*
 * Shows the signed-in user's profile and lets each field be edited. onCreate fetches the user info
 * once through CommonInterface, fills the views, and only inside that success callback attaches
 * the click and editor listeners, so if the fetch fails nothing becomes editable. Each edit is
 * handed to a lazily created PersonalDataPresenter, and the View callbacks at the bottom put the
 * confirmed value into the matching view. Name and avatar changes are also stored in
 * BaseParameters and set the activity result to RESULT_OK so the caller can tell something
 * changed.
 */
package com.renvaria.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.application.BaseApplication

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.norridor.bottomdialog.BottomDialog
import com.renvaria.R
import com.renvaria.activity.LongEditTextActivity
import com.renvaria.core.entity.UserInfoRequest
import com.renvaria.core.http.CommonInterface
import com.renvaria.core.http.OnUserInfoCallback
import com.renvaria.core.parameters.BaseParameters

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_personal_data.*

import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.SoftInputHelper
import org.norridor.common.kxt.url
import org.norridor.common.kxt.loadUrl

import rx_activity_result2.RxActivityResult

class PersonalDataActivity : BaseToolbarActivity(), PersonalDataContract.View {

    // Created on first access
    private var presenter: PersonalDataPresenter? = null
        get() {
            // The backing field is filled on first read, so every later read returns the same
            // presenter; the property type stays nullable, which is why calls use ?.
            if (field == null) {
                field = PersonalDataPresenter(this)
            }
            return field
        }

    companion object {
        /**
         * Matched in onActivityResult for the avatar screen only; profile and address edits return
         * through RxActivityResult subscriptions instead.
         */
        private const val AVATAR_REQUEST_CODE = 101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_data)
        initCenterTitle(getString(R.string.personal_info))
        setBorderEnable(false)

        // One formatter for the initial birthday text, producing values such as 2000-01-31.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        CommonInterface.getUserInfo(object : OnUserInfoCallback {
            override fun onSuccess(userInfoRequest: UserInfoRequest) {
                userInfoRequest.apply {
                    val avatarUrl = data?.avatar
                    ivAvatar.loadUrl(avatarUrl, R.drawable.shape_circle_bg)

                    tvUserName.setText(data?.name)

                    // Sex code 1 is male and 2 is female; any other or missing value leaves the
                    // label empty.
                    tvSex.text = when(data?.sex){
                        1 -> getString(R.string.male)
                        2 -> getString(R.string.female)
                        else -> null
                    }

                    // The birthdate is read as epoch milliseconds; a missing one becomes 0, so the
                    // field shows 1970-01-01 (1969-12-31 in zones west of UTC).
                    val date = Date(data?.birthdate ?: 0L)
                    tvBirthday.text = format.format(date)

                    tvPersonalProfile.text = data?.description

                    tvAddress.text = data?.address

                    llAvatar.setOnClickListener {
                        AvatarActivity.start(this@PersonalDataActivity, ivAvatar, ivAvatar.url, AVATAR_REQUEST_CODE)
                    }

                    // The name is edited in place; on Done a blank name only shows a toast and
                    // leaves the keyboard open, and returning true consumes every editor action,
                    // not just Done.
                    tvUserName.setOnEditorActionListener { v, actionId, _ ->
                        if (actionId == EditorInfo.IME_ACTION_DONE){
                            val userName = v?.text.toString()
                            if (userName.isBlank()){
                                Toast.makeText(BaseApplication.context, getString(R.string.please_enter_name), Toast.LENGTH_SHORT).show()
                            }else{
                                presenter?.modifyUserName(userName)
                                SoftInputHelper.closeSoftKeyboard(v)
                            }
                        }
                        return@setOnEditorActionListener true
                    }

                    // Held in a local captured by the click listener, so the dialog is built on
                    // the first tap and reused on later taps.
                    var sexDialog : BottomDialog? = null
                    llSex.setOnClickListener {
                        if (sexDialog == null){
                            val linearLayout = LinearLayout(this@PersonalDataActivity)
                            linearLayout.orientation = LinearLayout.VERTICAL
                            linearLayout.background = ColorDrawable(Color.WHITE)
                            linearLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            val height = DensityHelper.dip2px(this@PersonalDataActivity, 44f).toInt()
                            // Row 0 is male and sends code 1, row 1 is female and sends code 2,
                            // matching the decoding above; each row is 44dp converted to pixels.
                            for (i in 0..1){
                                val textView = TextView(this@PersonalDataActivity)
                                textView.gravity = Gravity.CENTER
                                textView.setTextColor(ContextCompat.getColor(this@PersonalDataActivity, R.color.color_333333))
                                textView.textSize = 16f
                                textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                                textView.text = if (i==0) getString(R.string.male) else getString(R.string.female)
                                textView.setOnClickListener {
                                    // The dialog closes right away, but the label changes only
                                    // when onModifySexSuccess is called.
                                    presenter?.modifySex(if (i==0) 1 else 2)
                                    sexDialog?.dismiss()
                                }
                                linearLayout.addView(textView)
                            }
                            sexDialog = BottomDialog(linearLayout)
                        }
                        sexDialog?.show()
                    }

                    // Built on first tap and reused; the type flags show year, month and day only.
                    var timePickerView : TimePickerView? = null
                    llBirthday.setOnClickListener {
                        if (timePickerView == null){
                            timePickerView = TimePickerBuilder(this@PersonalDataActivity, OnTimeSelectListener { selectedDate, _ ->
                                presenter?.modifyBirthday(selectedDate)
                            }).setType(booleanArrayOf(true, true, true, false, false, false))
                                    .setDecorView(findViewById(android.R.id.content))
                                    .build()
                            // The picker is preset once, at creation, to the birthday loaded in
                            // onCreate; a later successful change is not copied back into it here.
                            val calendar = Calendar.getInstance()
                            calendar.time = date
                            timePickerView?.setDate(calendar)
                        }
                        timePickerView?.show()
                    }

                    // Opens the long-text editor seeded with the current text; only RESULT_OK
                    // passes the content on, so cancelling leaves the profile unchanged.
                    val title = getString(R.string.edit_personal_profile)
                    llPersonalProfile.setOnClickListener {
                        RxActivityResult.on(this@PersonalDataActivity)
                                .startIntent(LongEditTextActivity.initIntent(this@PersonalDataActivity, title, null, tvPersonalProfile.text.toString()))
                                .subscribe {
                                    if (it.resultCode() == Activity.RESULT_OK){
                                        val content = LongEditTextActivity.getContent(it.data())
                                        presenter?.modifyDescription(content)
                                    }
                                }
                    }

                    // Same flow as the profile text, but the result goes to modifyAddress.
                    val title2 = getString(R.string.personal_address)
                    llAddress.setOnClickListener {
                        RxActivityResult.on(this@PersonalDataActivity)
                                .startIntent(LongEditTextActivity.initIntent(this@PersonalDataActivity, title2, null, tvAddress.text.toString()))
                                .subscribe {
                                    if (it.resultCode() == Activity.RESULT_OK){
                                        val address = LongEditTextActivity.getContent(it.data())
                                        presenter?.modifyAddress(address)
                                    }
                                }
                    }
                }
                // Both the success and failure paths dismiss the loading view; on success it
                // happens after all listeners are wired.
                dismissLoadingView()
            }

            override fun onFailure() {
                dismissLoadingView()
            }
        })
    }

    /**
     * The intent carries no extras, so the caller learns only that something changed, not what.
     */
    private fun setResult(){
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Only name and avatar changes update BaseParameters and set the result; the other callbacks
     * just refresh their text view.
     */
    override fun onModifyUserNameSuccess(userName: String) {
        tvUserName.setText(userName)
        BaseParameters.userName = userName
        setResult()
    }

    /**
     * Receives a ready display string, unlike modifySex, which takes the integer code.
     */
    override fun onModifySexSuccess(sex: String) {
        tvSex.text = sex
    }

    override fun onModifyBirthdaySuccess(birthday: String) {
        tvBirthday.text = birthday
    }

    override fun onModifyDescriptionSuccess(description: String) {
        tvPersonalProfile.text = description
    }

    /**
     * The parts are joined with tab-dash-tab, e.g. province A, city B, area C gives
     * "A\t-\tB\t-\tC"; no listener in this activity calls modifyRegion.
     */
    override fun onModifyRegionSuccess(province: String, city: String, area: String) {
        tvAddress.text = "$province\t-\t$city\t-\t$area"
    }

    override fun onModifyAddressSuccess(address: String) {
        tvAddress.text = address
    }

    /**
     * Only the avatar request code is handled, and only on RESULT_OK; the returned URL is shown,
     * stored in BaseParameters and marks the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                AVATAR_REQUEST_CODE -> {
                    val avatarUrl = AvatarActivity.getUrl(data)
                    ivAvatar.loadUrl(avatarUrl)
                    BaseParameters.userAvatar = avatarUrl
                    setResult()
                }
            }
        }
    }
}
