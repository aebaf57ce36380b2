/*
 * Lists the contacts from the phone's own address book. The presenter and adapter are each created
 * on first use. The presenter reads the contacts and hands them to onLocalContactsItemInitialized,
 * which gives them to the adapter. Tapping a row opens a dialog with that contact's name and phone
 * number. Avatar bitmaps are cached by list position in `map` and recycled when the activity is
 * destroyed.
 */
package com.renvaria.contacts

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.application.BaseApplication

import com.renvaria.R
import com.renvaria.adpter.ContactsAdapter
import com.renvaria.helper.AvatarHelper

import kotlinx.android.synthetic.main.activity_contacts_list.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.BitmapHelper
import org.norridor.common.model.LocalContactsItem
import org.norridor.common.util.ContactsUtils

class LocalContactsActivity : BaseToolbarActivity(), LocalContactsContract.View {

    private var presenter: LocalContactsPresenter? = null
    /**
     * Creates the presenter on first call and returns the same instance afterwards.
     */
    private fun getPresenter(): LocalContactsPresenter? {
        if (presenter == null) {
            presenter = LocalContactsPresenter(this)
        }
        return presenter
    }

    private var localAdapter: ContactsAdapter<LocalContactsItem>? = null
    /**
     * The first call builds the adapter, sets its click listener and attaches it to recyclerView.
     * It therefore has to run after setContentView.
     */
    private fun getLocalAdapter(): ContactsAdapter<LocalContactsItem>? {
        if (localAdapter == null) {
            localAdapter = object : ContactsAdapter<LocalContactsItem>() {
                override fun getUserName(position: Int): String? {
                    return data[position].itemName
                }

                override fun displayAvatar(imageView: ImageView, position: Int) {
                    // Avatars are cached per position; fall back to a generated one when the contact has no photo
                    var bitmap = map[position]
                    if (bitmap == null) {
                        val item = data[position]
                        bitmap = ContactsUtils.getPhotoByte(BaseApplication.context, item.contactId)
                        if (bitmap == null) {
                            bitmap = BitmapHelper.getBitmapFromVectorDrawableRes(BaseApplication.context, AvatarHelper.getAvatarImageRes(item.itemName))
                        }
                        map[position] = bitmap
                    }
                    imageView.setImageBitmap(bitmap)
                }

                // Rows with the same name count as the same item, even for different contacts. A
                // row is redrawn only when its phone number changes.
                override fun areItemsTheSame(oldItem: LocalContactsItem?, newItem: LocalContactsItem?) =
                        oldItem?.itemName == newItem?.itemName

                override fun areContentsTheSame(oldItem: LocalContactsItem?, newItem: LocalContactsItem?) =
                        oldItem?.itemPhone == newItem?.itemPhone
            }
            localAdapter?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
                override fun onClicked(v: View?, position: Int) {
                    // Reads the row from the adapter's current data when the tap happens.
                    val item = getLocalAdapter()?.data?.get(position)
                    DialogHelper.showContactsDialog(this@LocalContactsActivity, item?.itemName, null, item?.itemPhone, null)
                }
            })
            recyclerView.adapter = localAdapter
        }
        return localAdapter
    }

    /**
     * The adapter fills this cache and onDestroy empties it, so the bitmaps live as long as the
     * activity.
     */
    private val map = HashMap<Int, Bitmap>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_contacts_list)
        initCenterTitle(getString(R.string.mobile_phone_address_book))

        setBorderEnable(false)
        recyclerView.layoutManager = LinearLayoutManager(this)

        getPresenter()?.initContactsItem()
    }

    override fun onDestroy() {
        // Recycles every cached bitmap that is not already recycled, before the base class tears
        // down.
        for ((_, value) in map) {
            value.takeIf { !it.isRecycled }?.recycle()
        }
        super.onDestroy()
    }

    override fun onLocalContactsItemInitialized(contacesItems: List<LocalContactsItem>) {
        getLocalAdapter()?.data = contacesItems
    }
}
