/*
 * Builds a form for creating a team. The user types a name and description, then picks an
 * industry, a staff size and a province-city-district location from bottom dialogs before
 * submitting. The chosen values live in local variables inside onCreate, and the click-listener
 * lambdas both read and change them. The submit button is enabled only while the industry, size
 * and area labels and the name field are all non-empty, and this is rechecked on every text
 * change. On success the new team's id goes back to the caller as the "companyId" extra with
 * RESULT_OK.
 */
package com.renvaria.desktop.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.context.AppContextWrapper

import com.google.gson.Gson
import com.renvaria.core.http.TeamInterface
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.response.TeamInfoResponse
import com.renvaria.desktop.R

import io.reactivex.disposables.Disposable

import java.io.Serializable

import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.helper.JsonHelper
import org.norridor.common.view.OneKeyClearEditText

class CreateTeamActivity : BaseToolbarActivity(), TextWatcher {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.module_desktop_activity_create_team)
        initCenterTitle(getString(R.string.set_up_a_team))
        setBorderEnable(false)
        // The listener lambdas below capture and reassign these locals, so each dialog reopens
        // with the last chosen value preselected.
        var logo: String? = null
        //行业
        var industry: String? = null
        //规模
        var size: String? = null
        //省
        var lProvince: String? = null
        //市
        var lCity: String? = null
        //区
        var lDistrict: String? = null
        // The industry options come from a bundled JSON file picked by locale and are parsed into
        // a list of strings, which is passed unchanged as the dialog's choices.
        val json = Gson().fromJson(
            JsonHelper.getJsonString(
                this@CreateTeamActivity,
                if (AppContextWrapper.isChinese()) "industry.json" else "industry-en.json"
            ), ArrayList<String>().javaClass
        )
        findViewById<LinearLayout>(R.id.llIndustry).setOnClickListener {
            BottomDialogHelper.showSelectDialog(this@CreateTeamActivity,
                getString(R.string.industry),
                industry,
                json,
                object : BottomDialogHelper.OnItemSelectListener {
                    override fun onSelect(item: String) {
                        industry = item
                        findViewById<TextView>(R.id.tvIndustry).text = item
                    }
                })
        }
        val sizeJsonArray = Gson().fromJson(
            JsonHelper.getJsonString(
                this@CreateTeamActivity,
                if (AppContextWrapper.isChinese()) "staff_size.json" else "staff_size-en.json"
            ), ArrayList<String>().javaClass
        )
        findViewById<LinearLayout>(R.id.llStaffSize).setOnClickListener {
            BottomDialogHelper.showSelectDialog(this@CreateTeamActivity,
                getString(R.string.staff_scale),
                size,
                sizeJsonArray,
                object : BottomDialogHelper.OnItemSelectListener {
                    override fun onSelect(item: String) {
                        size = item
                        findViewById<TextView>(R.id.tvStaffSize).text = item
                    }
                })
        }
        // This is set on the helper type itself, not on an instance, and before the area listener
        // is attached, so it is in place before the first picker opens.
        BottomDialogHelper.isChina = true
        findViewById<LinearLayout>(R.id.llArea).setOnClickListener {
            BottomDialogHelper.showAreaPickerView(
                this@CreateTeamActivity,
                getString(R.string.location),
                lProvince,
                lCity,
                lDistrict,
                object : BottomDialogHelper.OnAreaSelectListener {
                    override fun onSelected(
                        province: String,
                        city: String,
                        area: String
                    ) {
                        lProvince = province
                        lCity = city
                        lDistrict = area
                        // With province "A", city "B" and area "C", the label reads "A-B-C".
                        // Setting this text also fires onTextChanged, which rechecks whether the
                        // button can be enabled.
                        findViewById<TextView>(R.id.tvArea).text =
                            "$province-${city}-${area}"
                    }

                })
        }
        // The name and description are read when the button is clicked. The selections are passed
        // as their current captured values, which may still be null.
        findViewById<Button>(R.id.btnCreateTeam).setOnClickListener {
            createTeam(
                logo,
                findViewById<OneKeyClearEditText>(R.id.etTeamName).text.toString(),
                findViewById<OneKeyClearEditText>(R.id.etDescription).text.toString(),
                industry,
                size,
                lProvince,
                lCity,
                lDistrict
            )
        }
        // All four views report to the same watcher, so any typing or dialog choice reruns the
        // enablement check. The description is not watched, so it never affects the button.
        findViewById<OneKeyClearEditText>(R.id.etTeamName).addTextChangedListener(this@CreateTeamActivity)
        findViewById<TextView>(R.id.tvIndustry).addTextChangedListener(this@CreateTeamActivity)
        findViewById<TextView>(R.id.tvStaffSize).addTextChangedListener(this@CreateTeamActivity)
        findViewById<TextView>(R.id.tvArea).addTextChangedListener(this@CreateTeamActivity)
    }

    private fun createTeam(
        logo: String?,
        name: String,
        description: String,
        industry: String?,
        size: String?,
        province: String?,
        city: String?,
        district: String?
    ) {
        // The loading dialog stays up until success finishes the activity or failure dismisses it.
        showLoadingDialog()
        TeamInterface.createTeam(
            logo,
            name,
            description,
            industry,
            size,
            province,
            city,
            district,
            object : IOnRequestCallback<TeamInfoResponse> {
                // These overrides only delegate to the callback's default behaviour.
                override fun onComplete() {
                    super.onComplete()
                }

                override fun onComplete(d: Disposable) {
                    super.onComplete(d)
                }

                override fun onStart(d: Disposable) {
                    super.onStart(d)
                }

                // The id is null when the response has no data. The cast to Serializable? picks
                // the putExtra overload that accepts a nullable value.
                override fun onSuccess(t: TeamInfoResponse) {
                    setResult(
                        Activity.RESULT_OK,
                        Intent().putExtra("companyId", t.data?.id as Serializable?)
                    )
                    finish()
                }

                override fun onFailure(code: Int, message: String?) {
                    super.onFailure(code, message)
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * The arguments are ignored. The method rechecks all four watched fields from the views, so it
     * gives the same result whichever view changed.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        findViewById<Button>(R.id.btnCreateTeam).isEnabled =
            findViewById<TextView>(R.id.tvIndustry).text.isNotEmpty() &&
                    findViewById<TextView>(R.id.tvStaffSize).text.isNotEmpty() &&
                    findViewById<TextView>(R.id.tvArea).text.isNotEmpty() &&
                    findViewById<OneKeyClearEditText>(R.id.etTeamName).text!!.isNotEmpty()
    }

    /**
     * This callback and afterTextChanged are left empty because TextWatcher requires them but only
     * onTextChanged is used.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
