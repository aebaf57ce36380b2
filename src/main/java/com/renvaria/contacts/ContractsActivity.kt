/*
 * Shows the company's contacts in a letter-indexed list and either returns the tapped contact to
 * the caller or, in call-phone mode, opens a contact dialog for it. Callers start it with
 * initIntent and read the result with getData. BaseContactsPresenter loads the list on start and
 * on each pull-to-refresh, and reports back through onGetCompanyContactsSuccess or
 * onGetCompanyContactsFailure. Loaded contacts are kept in `data` so the search field can filter
 * them without reloading.
 */
package com.renvaria.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import co.rendara.base.activity.BaseToolbarActivity

import com.renvaria.R
import com.renvaria.adpter.ContactsIndexAdapter
import com.renvaria.core.model.ContactsModel
import com.renvaria.core.response.ContactsResponse
import com.renvaria.helper.AvatarHelper

import kotlinx.android.synthetic.main.activity_contracts.*

import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.indexablerv.IndexableAdapter
import org.norridor.common.view.OneKeyClearEditText

class ContractsActivity : BaseToolbarActivity(), BaseContactsContract.View {

    companion object {
        private const val TITLE_KEY = "title"
        private const val CALL_PHONE_KEY = "CallPhone"
        private const val DATA_KEY = "data"

        /**
         * Returns null when the result Intent is null or carries no contact under the data key.
         */
        fun getData(data: Intent?) = data?.getParcelableExtra<ContactsResponse.Data>(DATA_KEY)

        /**
         * A null title makes the screen show a search field instead of a centered title.
         * isCallPhone true makes taps open a dialog instead of returning a result.
         */
        fun initIntent(context: Context, title:String?, isCallPhone: Boolean = false) = Intent(context, ContractsActivity::class.java)
                .putExtra(TITLE_KEY, title)
                .putExtra(CALL_PHONE_KEY, isCallPhone)
    }

    /**
     * The name and avatar both come from entity.user, so either may be null when a contact has no
     * user.
     */
    private val adapter = object : ContactsIndexAdapter<ContactsModel>() {
        override fun getUserName(entity: ContactsModel) = entity.user?.name

        override fun displayAvatar(imageView: ImageView, entity: ContactsModel) {
            AvatarHelper.loadAvatar(imageView, entity.user?.avatar, entity.user?.name)
        }
    }
    
    private fun getTitleStr() = intent.getStringExtra(TITLE_KEY)
    private fun isCallPhone() = intent.getBooleanExtra(CALL_PHONE_KEY, false)

    /**
     * Holds the full list from the last successful load. Search results are filtered from it, so
     * clearing the search text brings back every contact. It is null until the first load
     * succeeds.
     */
    private var data: List<ContactsModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contracts)
        setBorderEnable(false)

        // A given title is shown centered; without one the toolbar becomes a search field
        if (getTitleStr() != null) initCenterTitle(getTitleStr()!!) else initSearchTitle()

        indexableLayout.layoutManager = LinearLayoutManager(this)
        adapter.isShowHeader = false
        adapter.setShowDivider(true)
        indexableLayout.adapter = adapter
        indexableLayout.setOverlayStyle_MaterialDesign(ContextCompat.getColor(this@ContractsActivity, R.color.Color_LibBase_Gray))
        indexableLayout.showAllLetter(false)
        indexableLayout.overlayView.apply {
            background = ContextCompat.getDrawable(this@ContractsActivity, R.drawable.ic_bubble)
            textSize = 24.0f
            gravity = Gravity.CENTER_VERTICAL
            setPadding(DensityHelper.dip2px(this@ContractsActivity, 16.0f).toInt(), 0, 0, 0)
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                rightMargin = DensityHelper.dip2px(this@ContractsActivity, 29.0f).toInt()
                gravity = Gravity.END
            }
        }
        indexableLayout.setOverlayOffsetByY(ContextCompat.getDrawable(this@ContractsActivity, R.drawable.ic_bubble)!!.intrinsicHeight / 2)
        adapter.setOnItemContentClickListener(object : IndexableAdapter.OnItemContentClickListener<ContactsModel> {
            override fun onItemClick(v: View?, originalPosition: Int, currentPosition: Int, entity: ContactsModel) {
                // In call-phone mode the activity stays open after a tap. Otherwise the contact is
                // converted and returned under the data key, which getData reads, and the activity
                // closes.
                if (isCallPhone()) {
                    DialogHelper.showContactsDialog(this@ContractsActivity, entity.user?.name, entity.user?.avatar, entity.mobile, entity.position)
                } else {
                    setResult(RESULT_OK, Intent().putExtra(DATA_KEY, entity.toContactsResponse()))
                    finish()
                }
            }
        })
        // Loads once right away and again on every pull-to-refresh. Both the success and failure
        // callbacks end the refresh indicator.
        BaseContactsPresenter(this).apply {
            getCompanyContactsList()
            refreshLayout.setOnRefreshListener { getCompanyContactsList() }
        }
    }

    private fun initSearchTitle() {
        // The inflated header is cast to OneKeyClearEditText and placed in the toolbar's content
        // area.
        layoutInflater.inflate(R.layout.header_user_searching, findViewById<ViewGroup>(R.id.tbNavigation), false).let { it as OneKeyClearEditText }.apply {
            setNavigationContentView(this)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                }

                override fun beforeTextChanged(charSequence: CharSequence?,
                                               i: Int, i1: Int, i2: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence,
                                           i: Int, i1: Int, i2: Int) {
                    // Matching is case-insensitive and looks for the text anywhere in the name, so
                    // "an" matches both "Ann" and "Dan" as "AN". Contacts without a name never
                    // match. Typing before the first load sets the adapter's data to null.
                    adapter.datas = data?.filter { it.user?.name?.toUpperCase()?.contains(charSequence.toString().toUpperCase()) == true }
                }
            })
        }
    }

    override fun onGetCompanyContactsSuccess(list: ContactsResponse) {
        // Keeps only entries whose status is 1. Null entries are dropped because their status
        // reads as null.
        data = list.data?.filter { it?.status == 1 }?.map { ContactsModel(it) }
        adapter.datas = data
        refreshLayout.finishRefresh()
    }

    /**
     * On failure the list already on screen is left as it is.
     */
    override fun onGetCompanyContactsFailure() {
        refreshLayout.finishRefresh()
    }
}
