package com.renvaria.desk.project

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.support.v7.widget.RecyclerView
import com.renvaria.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.norridor.common.view.LinearProgressView
import org.robolectric.Shadows.shadowOf

/** Projects (issue 8): browsing, searching and creating them. */
class ProjectsTest : ProjectSession() {

    private fun names(list: ProjectListActivity) = list.findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
        (0 until rv.adapter!!.itemCount).map { (rv.adapter as com.renvaria.adpter.ProjectListAdapter).data[it].name }
    }

    @Test
    fun browseOngoingAndCompletedWithRefreshAndMore() {
        val hm = colleague("Han Mei", "13800000001")
        backend.projects.projects.get(project("Hermes"))!!.addProperty("status", 1)
        (1..9).forEach { project("P$it") }
        backend.projects.membership(project("Zeus"), id(me))!!.addProperty("asterisk", 1)
        val apollo = project("Apollo", listOf(hm), due = "2030-05-01")
        val todo = panel(apollo, "To do")
        (1..4).map { task(apollo, todo, "T$it") }.first().let { backend.projects.complete(id(me), backend.projects.tasks.get(it), true) }

        val list = openProjects()
        waitFor("the first page") { names(list).size == 10 }
        assertEquals(listOf("Zeus", "Apollo", "P9", "P8", "P7", "P6", "P5", "P4", "P3", "P2"), names(list))
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(rv.getChildAt(0).findViewById<CheckBox>(R.id.cbStar).isChecked)
        val card = rv.getChildAt(1)
        assertEquals(listOf("Apollo", "Li Lei", "2", "2030-05-01 due"), visibleTexts(card))
        assertEquals(25f, card.findViewById<LinearProgressView>(R.id.progressBar).primaryRate)

        pull(list.findViewById(R.id.refreshLayout), up = true)
        waitFor("the next page") { names(list).size == 11 }
        assertEquals("P1", names(list).last())

        project("P10")
        pull(list.findViewById(R.id.refreshLayout), up = false)
        waitFor("the refreshed first page") { println(names(list)); names(list)[1] == "P10" && names(list).size == 10 }

        ((list.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        waitFor("the completed projects") { names(list) == listOf("Hermes") }
    }
}
