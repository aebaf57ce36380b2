/*
 * Lets the user name a new project label and pick its color from a grid, then posts it to the
 * server and hands the created label back to the caller. initIntent builds the launch intent
 * carrying the project id. The toolbar confirm button checks the input, sends the request and, on
 * success, sets the result that getTag reads.
 */
package com.renvaria.desk.project

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.Menu
import android.widget.Toast
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.R
import com.renvaria.adpter.AddTagAdapter
import com.renvaria.core.entity.ProjectTaskLabel
import com.renvaria.core.entity.TagResponse
import com.renvaria.core.service.Service
import kotlinx.android.synthetic.main.activity_add_tag.*
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class AddTagActivity : BaseToolbarActivity() {

    /**
     * Created on first use in onCreate; it holds the color choices and the selection read when
     * confirm is pressed.
     */
    val adapter: AddTagAdapter by lazy { AddTagAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_tag)
        initCenterTitle(getString(R.string.add_a_label))
        setBorderEnable(false)

        // Six color swatches per row.
        rvTag.layoutManager = GridLayoutManager(this, 6)
        rvTag.adapter = adapter

        val list = resources.getStringArray(R.array.tag_color_string_array)
        // Each color string becomes a placeholder label with id 0 and no name, because only its
        // color is used later.
        adapter.setData(list.mapTo(ArrayList()) { color ->
            ProjectTaskLabel(0,
                    color,
                    null)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        ToolbarHelper.builderBlueBgBtn(menuInflater, menu, getString(R.string.confirm)) {
            val name = etTagName.text.toString()
            val item = adapter.getSelectedItem()
            // The name is checked first, so a blank name is reported even when no color is picked.
            when {
                name.isBlank() -> Toast.makeText(this, getString(R.string.please_enter_the_label_name), Toast.LENGTH_SHORT).show()
                item == null -> Toast.makeText(this, getString(R.string.please_select_the_color), Toast.LENGTH_SHORT).show()
                else -> {
                    // The project id comes from the launch intent and falls back to 0 when it is
                    // absent; the typed name and the selected color form the JSON body.
                    Net.getService(Service::class.java)
                            .addProjectLabel(RequestBodyHelper.createJsonBody(ProjectTaskLabel(intent.getLongExtra(PROJECT_ID_KEY, 0), item.color, name)))
                            .compose(RxSchedulersHelper.network())
                            .subscribe(object : BaseNetworkObserver<TagResponse>() {
                                override fun onSuccess(t: TagResponse) {
                                    // The created label goes back under TAG_KEY so that getTag can
                                    // read it.
                                    setResult(RESULT_OK, Intent().putExtra(TAG_KEY, t.data))
                                    finish()
                                }
                            })
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }


    companion object {

        private const val PROJECT_ID_KEY = "project_id"

        private const val TAG_KEY = "tag"

        /**
         * projectId may be null, and the id read in the activity then falls back to 0.
         */
        fun initIntent(context: Context, projectId: Long?): Intent {
            return Intent(context, AddTagActivity::class.java)
                    .putExtra(PROJECT_ID_KEY, projectId)
        }

        /**
         * Pass it the result intent received from this activity.
         */
        fun getTag(data: Intent): ProjectTaskLabel {
            return data.getParcelableExtra(TAG_KEY)
        }
    }

}
