/*
 * Builds the screen for composing and submitting an announcement. The user picks a type from a
 * bottom dialog, types a title and content, and chooses recipients on a multiple-choice user
 * screen. After every text change, recipient pick and recipient removal, the submit button's
 * enabled state is set again: it is enabled only when all three fields in tvList have text and the
 * recipient adapter holds at least one entry. The signed-in user's info loads asynchronously into
 * promulgator, which is then added to each later recipient pick. Submitting builds a
 * BulidAnnouncementModle for the presenter, whose onCommitSuccess callback returns RESULT_OK and
 * closes the screen.
 */
package com.renvaria.desk.announcement

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import co.rendara.base.activity.BaseToolbarActivity

import org.norridor.common.widget.RecyclerViewItemDecoration
import com.renvaria.R
import com.renvaria.activity.UserMultipleChoiceActivity
import com.renvaria.adpter.ApproverAdapter
import com.renvaria.core.entity.CompanyStructure.Member
import com.renvaria.core.entity.UserInfoRequest
import com.renvaria.core.http.CommonInterface
import com.renvaria.core.http.OnUserInfoCallback
import com.renvaria.core.model.BulidAnnouncementModle
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.helper.AvatarHelper

import kotlinx.android.synthetic.main.activity_build_announcement.*

import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.SoftInputHelper
import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.kxt.loadUrl
import org.norridor.common.view.OneKeyClearEditText

import rx_activity_result2.RxActivityResult

/**
 *  创建通知
 */
class BuildAnnouncementActivity : BaseToolbarActivity(),TextWatcher,BuildAnnouncementContract.View{

    /**
     * The custom getter creates the presenter on its first read, so calls made through presenter?.
     * always reach an instance.
     */
    private var presenter : BuildAnnouncementPresenter? = null
        get() {
            if(field== null){
                field = BuildAnnouncementPresenter(this)
            }
            return field
        }
    var ccPeopleAdapter: ApproverAdapter? = null
    //发布人
    var promulgator : Member? = null

    /**
     * These are the three required fields that isAllItemFillIn checks; they are filled in during
     * init.
     */
    private val tvList = ArrayList<TextView>()

    /**
     * Holds the index of the chosen type as a string, such as "0" or "1", not the label text; it
     * stays empty until a type is picked.
     */
    var theme: String = ""
    /**
     * Must stay index-aligned with the adapter's data, because removal deletes the same position
     * from both.
     */
    var addUserList: MutableList<Member?>? = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_build_announcement)
        init()
    }

    private fun init(){
        initCenterTitle(getString(R.string.create_announcement))
        setBorderEnable(false)

        getUserInfo()

        // Appends a colored asterisk to each of the four required labels.
        val remindLabel = CharSequenceHelper.setColor("\t*", ContextCompat.getColor(this,R.color.color_FF6379))
        tvAnnouncementTypeLabel.append(remindLabel)
        tvAnnouncementTitleLabel.append(remindLabel)
        tvAnnouncementContentLabel.append(remindLabel)
        tvChoseNotification.append(remindLabel)

        etAnnouncementContent.addTextChangedListener(this@BuildAnnouncementActivity)
        etAnnouncementTitle.addTextChangedListener(this@BuildAnnouncementActivity)
        // The type view is watched as well, so setting its text from the dialog re-evaluates the
        // submit button.
        tvAnnouncementType.addTextChangedListener(this@BuildAnnouncementActivity)
        tvList.add(etAnnouncementContent)
        tvList.add(etAnnouncementTitle)
        tvList.add(tvAnnouncementType)

        // The order of this list sets the index stored in theme.
        var list = arrayListOf(getString(R.string.corporate_news),getString(R.string.event_notification))
        llAnnouncementType.setOnClickListener {
            SoftInputHelper.closeSoftKeyboard(it)
            // The callback receives the selected index: picking the second option sets the text to
            // list[1] and theme to "1".
            BottomDialogHelper.showTextSelectSquareDialog(this, list, 17) {
                tvAnnouncementType.text = list[it]
                theme = it.toString()
            }
        }

        btnCommit.setOnClickListener {
            // A null entry in addUserList gives a null id here. companyId fills two parameters.
            // Until the user info has loaded, the publisher is the signed-in user.
            val commitAnnouncementBody = BulidAnnouncementModle(addUserList?.map { it?.userId
            }?.toMutableList(), BaseParameters.companyId, etAnnouncementContent.text.toString(), etAnnouncementTitle.text.toString(), promulgator?.userId ?: BaseParameters.userId, BaseParameters.companyId, "1", theme)
            // The result comes back through onCommitSuccess, which the presenter calls only on
            // success.
            presenter?.commitAnnouncement(commitAnnouncementBody)
        }

        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.ic_ellipsis)
        val divideerSize = DensityHelper.dip2px(this, -14f).toInt()

        rvCcpeople.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvCcpeople.addItemDecoration(RecyclerViewItemDecoration.Builder(this)
                .paddingStart(divideerSize)
                .drawable(dividerDrawable)
                .create())
        ccPeopleAdapter = ApproverAdapter()
        rvCcpeople.adapter = ccPeopleAdapter
        //点击加号，添加抄送人
        ccPeopleAdapter?.onPlusClickListener = (object : ApproverAdapter.OnPlusClickListener{
            override fun onClicked(view: View) {
                RxActivityResult
                        .on(this@BuildAnnouncementActivity)
                        .startIntent(UserMultipleChoiceActivity.initIntent(this@BuildAnnouncementActivity, getString(R.string.select_notify), addUserList as ArrayList<Member>?))
                        .subscribe {
                            // -1 is Activity.RESULT_OK; any other result leaves the current
                            // recipients unchanged.
                            if (it.resultCode() == -1) {
                                val userList = UserMultipleChoiceActivity.getIntent(it.data())
                                // Once loaded, the publisher is filtered out and then appended
                                // last, so it appears exactly once at the end of the recipient
                                // list, whatever was picked.
                                addUserList = userList?.filterNot {
                                    it.userId == promulgator?.userId
                                }?.toMutableList()
                                promulgator?.let { addUserList?.add(it) }
                                // The adapter is cleared and refilled with (id as string, name,
                                // avatar) triples built from addUserList, so its positions match
                                // the list's indices.
                                ccPeopleAdapter?.removeAllData()
                                ccPeopleAdapter?.addAllData(addUserList?.map { Triple(it?.userId.toString(), it?.userName, it?.avatar) })
                                // Picking recipients can change the button state, so it is
                                // recomputed here as well.
                                btnCommit.isEnabled = isAllItemFillIn() && ccPeopleAdapter?.data?.isNotEmpty() == true
                            }
                        }
            }
        })

        //点击删除抄送人
        ccPeopleAdapter?.onCloseClickListener = (object : ApproverAdapter.OnCloseClickListener{
            override fun onClicked(view: View, position: Int) {
                // Both removals use the same position, which relies on the adapter and addUserList
                // staying aligned; removing position 0 drops the first entry from each.
                ccPeopleAdapter?.removeData(position)
                addUserList?.removeAt(position)
                btnCommit.isEnabled = isAllItemFillIn() && ccPeopleAdapter?.data?.isNotEmpty() == true
            }
        })
    }

    /**
     *  获取该用户信息
     */
    private fun getUserInfo() {
        // On failure nothing happens: promulgator stays null, and submitting falls back to
        // BaseParameters.userId as the publisher.
        CommonInterface.getUserInfo(object : OnUserInfoCallback {
            override fun onSuccess(userInfoRequest: UserInfoRequest) {
                userInfoRequest.data.run {
                    val name = this?.name
                    // This default resource, derived from the name, is passed to loadUrl along
                    // with the avatar URL.
                    val defaultResId = AvatarHelper.getAvatarImageRes(name)
                    ivAvatar.loadUrl(this?.avatar, defaultResId)
                    tvUserName.text = name
                    // Only recipient picks made after this point include the publisher; picks made
                    // before it loaded do not.
                    promulgator = Member(this?.id,null,null,this?.name,this?.updateDate,this?.avatar,this?.mobile)
                }
            }

            override fun onFailure() {

            }

        })
    }

    /**
     * 发布成功
     */
    override fun onCommitSuccess() {
        // Tells the caller that the announcement was published.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        btnCommit.isEnabled = isAllItemFillIn() && ccPeopleAdapter?.data?.isNotEmpty() == true
    }

    /**
     * Returns false if any watched field has null or empty text; whitespace-only text counts as
     * filled in. The loop checks every field without stopping early.
     */
    internal fun isAllItemFillIn(): Boolean {
        var item = true
        for (i in tvList.indices) {
            val str = tvList[i].text
            if (str == null || str.isEmpty()) {
                item = false
            }
        }
        return item
    }

    /**
     * Left empty; only onTextChanged drives the button state.
     */
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    companion object {

        /**
         * Builds the intent that opens this screen; the caller can read RESULT_OK after a
         * successful publish.
         */
        fun initIntent(context: Context) = Intent(context,BuildAnnouncementActivity::class.java)
    }
}
