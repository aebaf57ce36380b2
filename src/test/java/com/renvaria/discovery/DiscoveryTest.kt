/*
 * Drives the discovery feed on the index screen. The test seeds 25 feed entries for one company:
 * 22 attendance and 3 project. It then checks that the first page holds 20 entries, that a pull
 * past the end loads the remaining 5, and that the attendance and project tabs filter the list.
 * pullUp fakes the finger gesture with raw touch events on the refresh layout, and waitFor polls
 * until the list reaches each expected count.
 */
package com.renvaria.discovery

import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import backend.TeamRoutes
import co.rendara.base.router.RouterManager
import com.google.gson.JsonObject
import com.renvaria.R
import com.renvaria.activity.IndexActivity
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.mine.clickText
import com.renvaria.test.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class DiscoveryTest : AppTest() {

    /** Pulls the list up past its end, as a finger would, to load more. */
    private fun pullUp(layout: View) {
        // The gesture starts at the horizontal centre, nine tenths of the way down.
        val x = layout.width / 2f
        var y = layout.height * 0.9f
        val t = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Twenty moves of 30 pixels each drag the finger 600 pixels up, with events 10 ms apart,
        // before it is released at 300 ms.
        repeat(20) {
            y -= 30f
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * it, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0))
        // Idling the main looper for a second lets the layout's delayed callbacks run, so the
        // load-more request can go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun feedWithTabsAndPaging() {
        val me = signIn(name = "Li Lei").get("id").asLong
        val companyId = backend.teams.companies.insert(JsonObject().apply { addProperty("name", "Acme") }).get("id").asLong
        // A root department, with parentId 0, is added for the company before the user joins it.
        backend.teams.departments.insert(JsonObject().apply { addProperty("companyId", companyId); addProperty("name", "Acme"); addProperty("parentId", 0) })
        backend.teams.join(companyId, me, TeamRoutes.JOINED, true)
        // 22 attendance entries plus 3 project entries make 25, so with pages of 20 the second
        // page holds 5.
        repeat(22) { backend.feed.dynamic(companyId, me, "attendance", "signed in", JsonObject()) }
        repeat(3) {
            backend.feed.dynamic(companyId, me, "project", "created the project", JsonObject().apply {
                add("project", JsonObject().apply { addProperty("name", "Apollo $it") })
            })
        }
        // The feed queries this company, so it must be set before the index screen opens.
        BaseParameters.companyId = companyId

        RouterManager.startIndexActivity(app)
        val index = open<IndexActivity>(shadowOf(app).nextStartedActivity)
        index.findViewById<View>(R.id.navigation_discovery).performClick()
        val feed = index.supportFragmentManager.fragments.filterIsInstance<DiscoveryFragment>().single().view
        val list = feed.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the first page") { list.adapter?.itemCount == 20 }
        // The last project entry inserted is expected among the visible rows of the first page.
        assertTrue(visibleTexts(list).contains("Li Lei created the project Apollo 2"))

        // Scrolling to the last loaded item puts the list at its end, so the pull that follows
        // loads more instead of being absorbed by scrolling.
        list.scrollToPosition(19)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        pullUp(feed.findViewById<View>(R.id.refreshLayout))
        waitFor("the second page") { list.adapter?.itemCount == 25 }

        clickText(feed, index.getString(R.string.attendance))
        // The attendance tab has 22 entries but shows only its first page of 20, and none of them
        // mention a project.
        waitFor("the attendance feed") { list.adapter?.itemCount == 20 && visibleTexts(list).none { it.contains("Apollo") } }

        clickText(feed, index.getString(R.string.project))
        // The project tab has only 3 entries, so they all fit on one page.
        waitFor("the project feed") { list.adapter?.itemCount == 3 }
        assertEquals(3, visibleTexts(list).count { it.startsWith("Li Lei created the project Apollo") })
    }
}
