/*
 * Shows the files attached to one task, whose id arrives as an intent extra, and lets the user
 * download, delete or add them. The list is fetched once in onCreate. After that, it changes only
 * locally: a delete removes the row once the server confirms, and an upload appends the returned
 * entry. The toolbar's add action uploads either a photo path straight away or a file chosen in a
 * picker, whose result comes back through onActivityResult. A result code of 1 from any request
 * refetches the whole list.
 */
package com.renvaria.desk.project

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.View
import android.widget.TextView

import co.rendara.base.activity.BaseToolbarActivity

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvaria.R
import com.renvaria.adpter.TaskEnclosureAdapter
import com.renvaria.core.entity.EnclosureInfo
import com.renvaria.core.http.UploadManager
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.response.EnclosureResponse
import com.renvaria.core.response.EnclosureTaskResponse
import com.renvaria.core.service.Service
import com.renvaria.widget.LFilePicker

import io.reactivex.disposables.Disposable

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.view.ArrowPopupWindow
import org.norridor.common.widget.RecyclerViewItemDecoration
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class TaskFileActivity : BaseToolbarActivity() {

    /**
     * Shared by the list, both click handlers and the upload callback; its entries are all
     * EnclosureInfo objects built in getEnclosure or getDownloadUrl.
     */
    val adapter = TaskEnclosureAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recyclverview_refresh)
        setBorderEnable(false)
        val title = getString(R.string.file)
        initCenterTitle(title)
        // Pull-to-refresh and load-more are both off, so the list is fetched only in onCreate or
        // when onActivityResult receives result code 1.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        adapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(view: View, postion: Int) {
                val info = adapter.data[postion] as EnclosureInfo
                // A null size is passed as 0 to the download dialog.
                DialogHelper.showDownloadDialog(this@TaskFileActivity, info.downloadUrl, info.size
                        ?: 0, null, info.name, info.cdnKey)
            }
        })

        adapter.setOnFileMoreItemClickListener(object : TaskEnclosureAdapter.OnFileMoreItemClickListener {
            override fun onClicked(view: View, postion: Int) {
                // Declared before the delete listener so the confirmation lambda can dismiss it.
                // It is assigned below, before the popup is shown, so it is non-null by the time
                // delete can be tapped.
                var filePopupWindow: ArrowPopupWindow? = null
                val optionView = layoutInflater.inflate(R.layout.popup_window_file_option, null)
                val info = adapter.data[postion] as EnclosureInfo
                val rename = optionView.findViewById<TextView>(R.id.tvRename)
                // Only delete is offered in this popup.
                rename.visibility = View.GONE
                val delete = optionView.findViewById<TextView>(R.id.tvDelete)
                delete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        NotificationHelper.showHintDialog(this@TaskFileActivity, getString(R.string.delete_the_file_or_not)) {
                            filePopupWindow!!.dismiss()
                            Net.getService(Service::class.java).deleteEnclosure(info.id)
                                    .compose(RxSchedulersHelper.network())
                                    .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                                        override fun onSuccess(t: BaseNetworkRequest) {
                                            // Removes the row where the deleted item now sits,
                                            // and only after the server confirms the delete.
                                            val index = adapter.data.indexOfFirst { it === info }
                                            if (index >= 0) adapter.removeData(index)
                                        }
                                    })
                        }
                    }
                })
                filePopupWindow = ArrowPopupWindow(optionView)
                filePopupWindow!!.show(view, -150, 0)
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // Adds 14dp of transparent spacing above the first item, between items and below the last
        // item.
        val itemDecoration = RecyclerViewItemDecoration.Builder(this).thickness(DensityHelper.dip2px(this, 14f).toInt())
                .firstLineVisible(true)
                .lastLineVisible(true)
                .color(Color.TRANSPARENT).create()
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
        getEnclosure()
    }

    private fun getEnclosure() {
        // A missing task id extra reads as 0 here but as -1 in getDownloadUrl. The 3 matches the
        // value passed to uploadEnclosure.
        Net.getService(Service::class.java).getEnclosure(intent.getLongExtra(TASK_ID_KEY, 0), 3)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<EnclosureTaskResponse>() {
                    override fun onSuccess(t: EnclosureTaskResponse) {
                        // Each response item is unwrapped to its enclosureInfo, and the whole
                        // adapter content is replaced. Null data passes null to setData.
                        adapter.setData(t.data?.map { it.enclosureInfo })
                    }
                })
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_add_textview, menu)
        val item = menu?.findItem(R.id.menu_item_add)
        val add = item?.actionView as TextView
        add.text = getString(R.string.add_attachments)
        val paint = add.paint
        paint.isFakeBoldText = true
        add.setTextColor(resources.getColor(R.color.Color_LibBase_Accent))
        add.textSize = 14f
        // Gives 20dp of horizontal and 10dp of vertical padding around the add text.
        val y = DensityHelper.dip2px(this, 10f).toInt()
        val x = DensityHelper.dip2px(this, 20f).toInt()
        add.setPadding(x, y, x, y)
        add.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DialogHelper.showUploadDialog(this@TaskFileActivity, object : DialogHelper.OnUploadClickListener {
                    override fun onFileManagerClick() {
                        // Single-selection picker starting at external storage. Request code 1000
                        // is what onActivityResult checks before uploading the chosen file.
                        LFilePicker()
                                .withActivity(this@TaskFileActivity)
                                .withRequestCode(1000)
                                .withStartPath(Environment.getExternalStorageDirectory().path)//指定初始显示路径
                                .withMutilyMode(false)
                                .withBackgroundColor("#FFFFFF")
                                .withIsGreater(true)
                                .withFileSize((1).toLong())
                                .start()
                    }

                    // A photo path arrives through the dialog callback, so it is uploaded directly
                    // without going through onActivityResult.
                    override fun onPhotoSuccess(path: String) {
                        getDownloadUrl(path)
                    }
                })

            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Uploads the file at path for this task. The loading dialog opens in onStart and closes both
     * on success and in the no-argument onComplete. A successful upload appends the new entry to
     * the list instead of refetching it.
     */
    fun getDownloadUrl(path: String?) {
        UploadManager.uploadEnclosure(path, 3, intent.getLongExtra(TASK_ID_KEY, -1), object : IOnRequestCallback<EnclosureResponse> {
            override fun onComplete(d: Disposable) {
                super.onComplete(d)
            }

            override fun onStart(d: Disposable) {
                showLoadingDialog()
            }

            override fun onSuccess(response: EnclosureResponse) {
                dismissLoadingDialog()
                val data = response.data
                // Copies every response field into a new EnclosureInfo so the appended row has the
                // same type as the rows from getEnclosure.
                this@TaskFileActivity.adapter.addData(EnclosureInfo(data.id, data.createDate,
                        data.updateDate, data.companyId, data.type, data.keyId,
                        data.size, data.mimeType, data.url, data.downloadUrl,
                        data.name, data.cdnBucket, data.cdnKey, data.createBy, data.updateBy,
                        data.mongodbId))
            }

            override fun onFailure(errorCode: Int, msg: String?) {
                super.onFailure(errorCode, msg)
            }

            override fun onComplete() {
                dismissLoadingDialog()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on resultCode first. Only RESULT_OK combined with request code 1000 is treated
        // as a picker result.
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == 1000) {
                    // Only the first path is uploaded, which matches the picker's single-selection
                    // mode. A missing or empty list does nothing.
                    val list = data?.extras?.getStringArrayList("paths")
                    if (list != null && list.isNotEmpty())
                        getDownloadUrl(list[0])
                }
            }
            // Result code 1 reloads the list whatever the request code was.
            1 -> getEnclosure()
        }
    }

    companion object {

        /**
         * The same key is used to write the extra in start and to read it in getEnclosure and
         * getDownloadUrl.
         */
        private val TASK_ID_KEY = "task_id"

        fun start(context: Context, taskId: Long?) {
            // A null taskId leaves the extra with no value, so each reader falls back to its own
            // default: 0 in getEnclosure and -1 in getDownloadUrl.
            context.startActivity(Intent(context, TaskFileActivity::class.java).putExtra(TASK_ID_KEY, taskId))
        }
    }

}
