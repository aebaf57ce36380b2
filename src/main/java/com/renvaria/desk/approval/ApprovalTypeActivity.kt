/*
 * Shows the company's approval templates in a three-column grid and opens the application form for
 * the template that was tapped. Templates are requested once in onCreate and loaded into the
 * adapter on success. A template whose state is "0" shows a toast instead of opening the form.
 */
package com.renvaria.desk.approval

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View
import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.kxt.showToast
import com.renvaria.R
import com.renvaria.adpter.ApprovalTemplatesAdapter
import com.renvaria.core.entity.ApprovalTemplateRequest
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service
import kotlinx.android.synthetic.main.activity_approval_type.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class ApprovalTypeActivity : BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_type)
        initCenterTitle(getString(R.string.type_of_approval))
        setBorderEnable(false)

        val adapter = ApprovalTemplatesAdapter()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        adapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(v: View?, position: Int) {
                // The click reads adapter.data at tap time, so it sees whatever list the last
                // successful request set.
                if (adapter.data[position].state == "0") {
                    "该模板暂未开启".showToast()
                } else {
                    ApplicationDetailsActivity.start(this@ApprovalTypeActivity, adapter.data[position])
                }

            }
        })


        // Logs, at error level, the company id used for the template request.
        Log.e("TAG", "BaseParameters.companyId = ${BaseParameters.companyId}")
        Net.getService(Service::class.java)
            .getApprovalTemplates(BaseParameters.companyId)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<ApprovalTemplateRequest>() {
                override fun onSuccess(t: ApprovalTemplateRequest) {
                    // Replaces the adapter's data. No failure override exists here, so a failed
                    // request gets only the observer's default handling.
                    adapter.setData(t.data)
                }
            })
    }
}
