/*
 * Lets the user drill down through a company structure tree and pick one node, which is returned
 * to the caller as the activity result. The presenter loads the tree once, and its top-level
 * children become the first level shown. Tapping an item that has children pushes them onto
 * childrenList and shows them, while back pops one level at a time. Confirming an item stores it
 * under DATA_KEY and finishes, and callers read it back with getData.
 */
package com.renvaria.desk.report

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import co.rendara.base.activity.BaseToolbarActivity

import com.renvaria.R
import com.renvaria.adpter.ReportStructureAdapter
import com.renvaria.contacts.CompanyStructureContract
import com.renvaria.contacts.CompanyStructurePresenter
import com.renvaria.core.entity.CompanyStructure

import kotlinx.android.synthetic.main.recyclverview_refresh.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter

class ReportStructureActivity : BaseToolbarActivity(), CompanyStructureContract.View {
    companion object {
        private const val DATA_KEY = "data"

        /**
         * Reads the picked node from the result Intent, giving null when the intent is null or has
         * no entry.
         */
        fun getData(data: Intent?): CompanyStructure.Data? {
            return data?.getParcelableExtra(DATA_KEY)
        }
    }

    private var adapter: ReportStructureAdapter? = null

    private var presenter: CompanyStructurePresenter? = null

    // Stack of the levels opened so far; the last entry is the one on screen
    private var childrenList: ArrayList<ArrayList<CompanyStructure.Data>?> = ArrayList()


    private fun getPresenter(): CompanyStructurePresenter? {
        if (presenter == null) {
            presenter = CompanyStructurePresenter(this)
        }
        return presenter
    }

    /**
     * Created on first use and attached to the RecyclerView then, so later calls share the same
     * adapter.
     */
    private fun getAdapter(): ReportStructureAdapter? {
        if (adapter == null) {
            adapter = ReportStructureAdapter()
            recyclerView.adapter = adapter
        }
        return adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recyclverview_refresh)
        setTitle(getString(R.string.organizational_structure))
        init()
    }

    private fun init() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        getPresenter()?.onGetCompanyStructureContacts()
        getAdapter()?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(view: View?, position: Int) {
                // Position indexes the level now shown, because setData replaced the adapter's
                // data when that level was opened.
                val itemData = getAdapter()?.data?.get(position)
                val children = itemData?.children
                // Only items with at least one child open a new level.
                if (children?.size!! > 0) {
                    childrenList.add(children)
                    getAdapter()?.setData(children)
                }
            }

        })
        getAdapter()?.onSureClickListener = (object :ReportStructureAdapter.OnSureClickListener{
            override fun onSureClick(view: View, position: Int) {
                setResult(Activity.RESULT_OK, Intent().putExtra(DATA_KEY,getAdapter()!!.data[position]))
                finish()
            }

        })
    }

    override fun onGetCompanyStructureContacts(data: CompanyStructure) {
        getAdapter()?.setData(data.data?.children)
        // The root level becomes the stack's first entry, which onBackPressed never removes.
        childrenList.add(data.data?.children)
    }

    override fun onGetCompanyStructureContactsFailure() {
        // Only marks the refresh as failed, and no level is loaded.
        refreshLayout.finishRefresh(false)
    }
    override fun onBackPressed() {
        // Example: after two levels are opened the stack holds three entries, so back removes the
        // third and shows the second; with one entry left, back closes the activity.
        if (childrenList.size>1){
            childrenList.removeAt(childrenList.lastIndex)
            getAdapter()?.setData(childrenList.last())
        }else{
            super.onBackPressed()
        }
    }
}
