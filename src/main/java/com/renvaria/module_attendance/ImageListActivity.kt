/*
 * Shows a horizontal, full-screen strip of images passed in as a string list, opened with a
 * shared-element transition from the tapped view. Each scroll snaps to a single image, and when
 * scrolling stops a current/total counter is updated. Tapping any image closes the screen through
 * onBackPressed.
 */
package com.renvaria.module_attendance

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.Pair
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.renvaria.module_attendance.adapter.ImageAdapter

import kotlinx.android.synthetic.main.activity_image_list.*

import org.norridor.common.activity.CommonActivity
import org.norridor.common.adapter.BaseRecyclerViewAdapter

class ImageListActivity : CommonActivity() {

    companion object {

        private const val DATA_KEY = "data"

        /**
         * The tapped view's transitionName pairs it with the shared element in this screen.
         */
        fun start(activity: Activity, view: View, data: ArrayList<String>?) {
            val activityOptions = ActivityOptions.makeSceneTransitionAnimation(
                    activity,
                    Pair(view, view.transitionName)
            )

            ActivityCompat.startActivity(activity, Intent(activity, ImageListActivity::class.java).apply {
                putExtra(DATA_KEY, data)
            }, activityOptions.toBundle())
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fullscreen flag and no-title feature are set before setContentView, because
        // requestWindowFeature throws once content has been added.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_image_list)

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val adapter = ImageAdapter()
        // The data label lets the scroll listener reach the list size through this@data.
        intent.getStringArrayListExtra(DATA_KEY).apply data@{
            adapter.setData(this)

            adapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
                override fun onClicked(view: View, position: Int) {
                    onBackPressed()
                }
            })

            recyclerView.adapter = adapter

            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    (recyclerView.layoutManager as LinearLayoutManager).apply {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            tvPosition.text = "${findFirstVisibleItemPosition() + 1}/${this@data.size}"
                        }
                    }
                }
            })

            // The snap helper settles each fling on one item, so the idle position matches a
            // single image.
            LinearSnapHelper().attachToRecyclerView(recyclerView)
            // The counter starts at 1 because the list opens on its first item.
            tvPosition.text = "1/${this@data.size}"
        }
    }
}
