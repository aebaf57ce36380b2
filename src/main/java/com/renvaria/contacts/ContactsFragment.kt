/*
 * Runs the contacts screen: a toolbar with new-colleagues and team-info items, a horizontal row of
 * shortcut entries, and an alphabetically indexed list of company members. The presenter supplies
 * the shortcut items and the company roster through the View callbacks. A successful load splits
 * the roster by status: members with status 1 go to the indexed list, and status 0 members are
 * kept for the new-colleagues screen, with a dot on that icon when any exist. The adapter getters
 * create their adapters lazily and bind them to views, so they can run only once the content view
 * exists. Reloads come from pull-to-refresh and onRestart, and an "on_team_changed" bus event
 * refreshes menu visibility.
 */
package com.renvaria.contacts

import android.Manifest
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import co.rendara.base.event.MessageEvent
import co.rendara.base.fragment.BaseLateInitFragment

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.renvaria.R
import com.renvaria.adpter.ContactsHorizontalAdapter
import com.renvaria.adpter.ContactsIndexAdapter
import com.renvaria.core.model.ContactsModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.ContactsResponse
import com.renvaria.helper.AvatarHelper
import com.renvaria.mine.TeamInfoActivity
import com.renvaria.model.ContactsItem

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.ViewHelper
import org.norridor.common.indexablerv.IndexableAdapter
import org.norridor.common.indexablerv.IndexableLayout
import org.norridor.common.kxt.startActivity
import org.norridor.common.view.DotMenuView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContactsFragment : BaseLateInitFragment(), ContactsContract.View {
    private var presenter: ContactsPresenter? = null
    private var contactsHorizontalAdapter: ContactsHorizontalAdapter? = null
    private var contactsAdapter: ContactsIndexAdapter<ContactsModel>? = null

    /**
     * Holds status 1 entries from the latest successful load. Each success replaces this list and
     * pendingContacts as a whole, and entries with any other status land in neither.
     */
    private var companyContacts = ArrayList<ContactsResponse.Data>()
    private var pendingContacts = ArrayList<ContactsResponse.Data>()

    private var newColleaguesMenuItem: MenuItem? = null
    private var teamInfoMenuItem: MenuItem? = null
    private var newColleaguesImageView: DotMenuView? = null
    /**
     * Must not run before onLoadData sets newColleaguesMenuItem, because a null action view fails
     * the non-null cast. After the first call, the cached view is returned and the icon is not set
     * again.
     */
    fun getNewColleaguesImageView(): DotMenuView? {
        if (newColleaguesImageView == null) {
            newColleaguesImageView = newColleaguesMenuItem?.actionView as DotMenuView
            newColleaguesImageView?.setImageResource(R.drawable.ic_new_members)
        }
        return newColleaguesImageView
    }

    private fun setNewColleaguesImageView(newColleaguesImageView: DotMenuView?) {
        this.newColleaguesImageView = newColleaguesImageView
    }

    /**
     * Created on first use with this fragment as its view, so every callback below comes back to
     * this instance.
     */
    private fun getPresenter(): ContactsPresenter? {
        if (presenter == null) {
            presenter = ContactsPresenter(this)
        }
        return presenter
    }

    /**
     * Creating the adapter also attaches it to the horizontal RecyclerView, so the first call
     * needs the content view; view!! throws otherwise.
     */
    private fun getContactsHorizontalAdapter(): ContactsHorizontalAdapter? {
        if (contactsHorizontalAdapter == null) {
            contactsHorizontalAdapter = ContactsHorizontalAdapter()
            view!!.findViewById<RecyclerView>(R.id.horizontalRecyclerView).adapter = contactsHorizontalAdapter
        }
        return contactsHorizontalAdapter
    }


    /**
     * The EventBus registration lasts from creation to onDestroy, so events can arrive while no
     * view or menu items exist yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        EventBus.getDefault().register(this)
    }


    private fun getContactsAdapter(): ContactsIndexAdapter<ContactsModel>? {
        if (contactsAdapter == null) {
            // Maps each ContactsModel to the row's name, avatar and position. The user may be
            // null, which makes the name and avatar null.
            contactsAdapter = object : ContactsIndexAdapter<ContactsModel>() {
                override fun getUserName(entity: ContactsModel): String? {
                    return entity.user?.name
                }

                override fun displayAvatar(imageView: ImageView, entity: ContactsModel) {
                    AvatarHelper.loadAvatar(imageView, entity.user?.avatar, entity.user?.name)
                }

                override fun getPosition(entity: ContactsModel): String? {
                    return entity.position
                }

            }
            contactsAdapter?.showPosition = true
            view!!.findViewById<IndexableLayout>(R.id.companyContactIndexableLayout).setAdapter(contactsAdapter)
        }
        return contactsAdapter
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_contacts, container, false)
        // 设置顶部栏高度
        ViewHelper.fitsSystemWindows(view)
        view.findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.contacts)
        return view
    }

    /**
     * The menu is inflated straight onto the toolbar here rather than through onCreateOptionsMenu.
     * So the menu items, and everything reading them, exist only after this runs.
     */
    override fun onLoadData() {
        super.onLoadData()

        dismissLoadingView()

        view!!.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_new_colleagues)
        newColleaguesMenuItem = view!!.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_item_new_colleagues)
        // The listener reads this.pendingContacts when clicked, so it passes the list from the
        // most recent successful load, not the one at setup time.
        getNewColleaguesImageView()?.setOnClickListener { NewColleaguesActivity.start(context, this.pendingContacts) }

        teamInfoMenuItem = view!!.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_item_team_info)
        teamInfoMenuItem?.setOnMenuItemClickListener {
            startActivity(TeamInfoActivity::class.java)
            true
        }
        // Only the new-colleagues item is toggled here. The team-info item keeps its menu default
        // until an "on_team_changed" event sets it.
        newColleaguesMenuItem?.isVisible = BaseParameters.isManager()

        // 横向菜单
        view!!.findViewById<RecyclerView>(R.id.horizontalRecyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // 联系人列表
        view!!.findViewById<IndexableLayout>(R.id.companyContactIndexableLayout).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<IndexableLayout>(R.id.companyContactIndexableLayout).setOverlayStyle_MaterialDesign(ContextCompat.getColor(context!!, R.color.Color_LibBase_Divider))
        view!!.findViewById<IndexableLayout>(R.id.companyContactIndexableLayout).showAllLetter(false)
        // Styles the floating index letter: a bubble background, 24sp text, left padding of 16dp,
        // and right alignment with a 29dp margin from the edge.
        val tvSideBarIndex = view!!.findViewById<IndexableLayout>(R.id.companyContactIndexableLayout).getOverlayView()
        val bubble = ContextCompat.getDrawable(context!!, R.drawable.ic_bubble)
        tvSideBarIndex.setBackground(bubble)
        tvSideBarIndex.setTextSize(24f)
        tvSideBarIndex.setGravity(Gravity.CENTER_VERTICAL)
        tvSideBarIndex.setPadding(DensityHelper.dip2px(context, 16f).toInt(), 0, 0, 0)
        val tvParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvParams.rightMargin = DensityHelper.dip2px(context, 29f).toInt()
        tvParams.gravity = Gravity.END
        tvSideBarIndex.setLayoutParams(tvParams)
        // Shifts the overlay by half the bubble's intrinsic height; for example, a 120px bubble
        // gives an offset of 60.
        view!!.findViewById<IndexableLayout>(R.id.companyContactIndexableLayout).setOverlayOffsetByY(bubble!!.intrinsicHeight / 2)

        // Pull-to-refresh reloads the company list; finishRefresh in the success and failure
        // callbacks stops the spinner.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { getPresenter()?.getCompanyContactsList() }

        getContactsHorizontalAdapter()?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(v: View, position: Int) {
                // These positions match the order ContactsPresenter.initContactsItem builds:
                // organizational structure first, then the phone address book.
                when (position) {
                    0 -> {
                        startActivity(CompanyStructureActivity::class.java)
                    }
                    1 -> {
                        // requestEach emits one result per permission. Local contacts open only
                        // when READ_CONTACTS is granted, and a denial does nothing.
                        RxPermissions(activity!!).requestEach(Manifest.permission.READ_CONTACTS)
                                .subscribe { permission ->
                                    if (permission.granted) {
                                        context?.let { it.startActivity(LocalContactsActivity::class.java) }
                                    }
                                }
                    }
                }
            }

        })
        getContactsAdapter()?.setOnItemContentClickListener(object : IndexableAdapter.OnItemContentClickListener<ContactsModel> {
            override fun onItemClick(v: View?, originalPosition: Int, currentPosition: Int, entity: ContactsModel) {
                // Shows the tapped member's name, avatar, mobile and position, each of which may
                // be null when the user is missing.
                DialogHelper.showContactsDialog(activity!!, entity.user?.name, entity.user?.avatar, entity.user?.mobile, entity.position)
            }

        })

        //联系人搜索

        view!!.findViewById<TextView>(R.id.tvSearchContacts).setOnClickListener {
            context?.startActivity(ContractsActivity.initIntent(context!!, null, true))
        }

        // initContactsItem calls back synchronously into onContactsItemInitialized, so the
        // shortcut row is filled before the roster request starts.
        getPresenter()?.initContactsItem(context!!)
        getPresenter()?.getCompanyContactsList()
    }

    override fun onContactsItemInitialized(contactsItems: ArrayList<ContactsItem>) {
        getContactsHorizontalAdapter()?.setData(contactsItems)
    }

    override fun onGetCompanyContactsSuccess(contacts: ContactsResponse) {
        // Example: statuses [1, 0, 1, 2] give two company contacts, one pending and drop the 2.
        // Null data gives two empty lists, which hides the dot and clears the list.
        companyContacts = ArrayList(contacts.data?.filter { it?.status == 1 }.orEmpty())
        pendingContacts = ArrayList(contacts.data?.filter { it?.status == 0 }.orEmpty())
        getNewColleaguesImageView()?.setDotVisible(pendingContacts.isNotEmpty())
        getContactsAdapter()?.setDatas(companyContacts.map { ContactsModel(it) })
        // Uses a safe call on view because the callback may arrive after the view is gone. This
        // also stops a pull-to-refresh spinner.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
    }

    /**
     * On failure both lists keep their previous contents; only the refresh spinner is stopped.
     */
    override fun onGetCompanyContactsFailure() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
    }

    /**
     * Reloads the roster whenever the host restarts, so approvals made on other screens show up.
     */
    override fun onRestart() {
        super.onRestart()
        getPresenter()?.getCompanyContactsList()
    }

    /**
     * MAIN delivery keeps menu changes on the UI thread. If the event arrives before onLoadData,
     * both items are null and the ?. calls skip them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.event) {
            "on_team_changed" -> {
                newColleaguesMenuItem?.isVisible = BaseParameters.isManager()
                teamInfoMenuItem?.isVisible = BaseParameters.isManager()
            }
        }
    }

    /**
     * Pairs with the registration in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
