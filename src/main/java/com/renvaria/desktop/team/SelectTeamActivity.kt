/*
 * Shows the teams the user can switch to, with an extra entry titled by R.string.person and id -1
 * always kept in the first row. onCreate seeds the list with that entry. It then wires item clicks
 * to selectedTeam and the plus button to CreateTeamActivity, and both the first load and
 * pull-to-refresh go through getTeamList. getTeamList replaces the adapter data with the server
 * list plus that entry in front. selectedTeam sends the chosen id, stores the returned company id
 * and manager flag in BaseParameters, posts "on_team_changed" on EventBus and closes the screen.
 */
package com.renvaria.desktop.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.event.MessageEvent

import com.renvaria.core.http.TeamInterface
import com.renvaria.core.http.callback.BaseRequestCallback
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.TeamInfoResponse
import com.renvaria.core.response.TeamListResponse
import com.renvaria.desktop.R
import com.renvaria.desktop.adapter.TeamListAdapter

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.module_desktop_activity_select_team.*

import rx_activity_result2.RxActivityResult

import org.norridor.common.helper.DensityHelper
import org.norridor.common.widget.RecyclerViewItemDecoration
import org.greenrobot.eventbus.EventBus

class SelectTeamActivity : BaseToolbarActivity() {

  private val adapter by lazy { TeamListAdapter() }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.module_desktop_activity_select_team)

    initCenterTitle(getString(R.string.select_a_team))

    setBorderEnable(false)

    val context = this

    recyclerView.layoutManager = LinearLayoutManager(context)
    recyclerView.adapter = adapter

    // Gives the list its first row before any network reply arrives; getTeamList rebuilds the same
    // entry, so the row does not vanish after a reload.
    adapter.data = arrayListOf(
        TeamListResponse.Data(
            getString(R.string.person),
            -1,
            BaseParameters.getUserAvatar()
        )
    )

    val spaceHorizon = DensityHelper.dip2px(context, 14F).toInt()

    recyclerView.addItemDecoration(
        RecyclerViewItemDecoration.Builder(context)
            .thickness(DensityHelper.dip2px(context, 0.5F).toInt())
            .color(ContextCompat.getColor(context, R.color.Color_LibBase_Gray))
            .lastLineVisible(true)
            .paddingStart(spaceHorizon)
            .paddingEnd(spaceHorizon)
            .create()
    )

    adapter.onItemClickListener = (object : TeamListAdapter.OnItemClickListener {
      override fun onClicked(view: View, position: Int) {
        // position indexes adapter.data directly, so tapping the first row sends -1 to
        // selectedTeam.
        selectedTeam(adapter.data[position].id)
      }
    })

    adapter.onPlusClickListener = (object : TeamListAdapter.OnPlusClickListener {
      override fun onClicked(view: View) {
        // The subscription goes through addDisposable; the list reloads only when
        // CreateTeamActivity returns RESULT_OK, and a cancelled create leaves it as it is.
        addDisposable(RxActivityResult.on(this@SelectTeamActivity)
            .startIntent(Intent(this@SelectTeamActivity, CreateTeamActivity::class.java))
            .subscribe { if (it.resultCode() == Activity.RESULT_OK) getTeamList() })
      }
    })

    refreshLayout.setOnRefreshListener {
      getTeamList()
    }

    getTeamList()
  }

  fun getTeamList() {
    TeamInterface.getTeamList(object : BaseRequestCallback<TeamListResponse>(uniqueCode) {
      override fun onStart(d: Disposable) {
        super.onStart(d)

        showLoadingDialog()
      }

      override fun onSuccess(t: TeamListResponse) {
        val data = t.data
        data.add(
            0,
            TeamListResponse.Data(
                getString(R.string.person),
                -1,
                BaseParameters.getUserAvatar()
            )
        )
        adapter.data = data
        // Assigning a new list does not redraw the RecyclerView by itself, so the adapter is told
        // the whole set changed.
        adapter.notifyDataSetChanged()

        refreshLayout.finishRefresh()
      }

      // finishRefresh runs on both success and failure, so the pull-to-refresh spinner stops
      // either way.
      override fun onFailure(code: Int, message: String?) {
        super.onFailure(code, message)

        refreshLayout.finishRefresh()
      }

      override fun onComplete() {
        super.onComplete()

        // Closes the loading dialog opened in onStart.
        dismissLoadingDialog()
      }
    })
  }

//====== private =================================================================================

  private fun selectedTeam(companyId: Long) {
    // Unlike getTeamList, the dialog is opened here directly and closed in both onSuccess and
    // onFailure.
    showLoadingDialog()

    TeamInterface.selectTeam(companyId, object : BaseRequestCallback<TeamInfoResponse>(uniqueCode) {
      override fun onSuccess(t: TeamInfoResponse) {
        val teamInfo = t.data
        dismissLoadingDialog()
        // When the reply has no data, the dialog is closed but nothing is stored and the screen
        // stays open.
        if (null != teamInfo) {
          BaseParameters.setCompanyId(teamInfo.id)
          // manager is nullable: null or 0 gives false, and any other value, for example 1, gives
          // true.
          BaseParameters.setManager(teamInfo.manager?.let { it != 0 } ?: false)

          // Posted after BaseParameters is updated, so subscribers that read it see the new
          // company.
          EventBus.getDefault().post(MessageEvent("on_team_changed"))

          finish()
        }
      }

      override fun onFailure(code: Int, message: String?) {
        super.onFailure(code, message)

        dismissLoadingDialog()
      }
    })
  }
}
