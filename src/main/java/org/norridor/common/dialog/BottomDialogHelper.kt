/*
 * Builds and shows bottom-sheet dialogs for file actions, confirmations, text lists, text editing,
 * checkbox and radio choices, single-item selection and a three-level region picker. Each function
 * follows the same order: it inflates a layout, fills it, creates the BottomDialog so listeners
 * can capture it, wires the listeners and calls show last. Most listeners run the caller's
 * callback first and then dismiss. The region picker gets its tree from initAreaData, which reads
 * one of two JSON files depending on the shared isChina flag. It then tracks the chosen province,
 * city and area in local variables that its tab and item listeners both change.
 */
package org.norridor.common.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.TextView
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.norridor.bottomdialog.BottomDialog
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson

import org.norridor.common.R
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.adapter.CheckBoxSelectDialogAdapter
import org.norridor.common.adapter.SelectDialogAdapter
import org.norridor.common.adapter.SelectProjectDialogAdapter
import org.norridor.common.helper.JsonHelper
import org.norridor.common.model.LocationModel
import org.norridor.common.model.ProvinceModel
import org.norridor.common.view.OneKeyClearEditText

object BottomDialogHelper {

    /**
     * Shared by every caller because it lives on an object. It is read on each showAreaPickerView
     * call, so changing it affects the next picker opened: true loads province.json, false loads
     * location.json.
     */
    var isChina = true

    /**
     * A null action hides its row, so callers pass only the operations that apply. A non-null
     * action runs before the dialog is dismissed.
     */
    fun showFileOperDialog(
        context: Context,
        title: String?,
        titleIcon: Int?,
        renameAction: (() -> Unit)?,
        moveAction: (() -> Unit)?,
        selectAction: (() -> Unit)?,
        downloadAction: (() -> Unit)?,
        delAction: (() -> Unit)?
    ) {
        val view = View.inflate(context, R.layout.dialog_file_oper, null)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = title
        // A null titleIcon falls back to ic_folder.
        val drawable = ContextCompat.getDrawable(context, titleIcon ?: R.drawable.ic_folder)
        // setCompoundDrawables draws with the bounds the drawable already has. Without these
        // intrinsic bounds the icon would have an empty size and would not appear.
        drawable?.setBounds(
            0, 0, drawable.intrinsicWidth,
            drawable.intrinsicHeight
        )
        tvTitle.setCompoundDrawables(
            drawable,
            null,
            null,
            null
        )
        // Created before the listeners so each click lambda can capture it and dismiss it.
        val dialog = BottomDialog(view)
        if (renameAction == null) view.findViewById<TextView>(R.id.tvRename).visibility = View.GONE
        else view.findViewById<TextView>(R.id.tvRename).setOnClickListener {
            renameAction.invoke()
            dialog.dismiss()
        }

        if (moveAction == null) view.findViewById<TextView>(R.id.tvMove).visibility = View.GONE
        else view.findViewById<TextView>(R.id.tvMove).setOnClickListener {
            moveAction.invoke()
            dialog.dismiss()
        }

        if (selectAction == null) view.findViewById<TextView>(R.id.tvSelection).visibility = View.GONE
        else view.findViewById<TextView>(R.id.tvSelection).setOnClickListener {
            selectAction.invoke()
            dialog.dismiss()
        }

        if (downloadAction == null) view.findViewById<TextView>(R.id.tvDownload).visibility = View.GONE
        else view.findViewById<TextView>(R.id.tvDownload).setOnClickListener {
            downloadAction.invoke()
            dialog.dismiss()
        }

        if (delAction == null) view.findViewById<TextView>(R.id.tvDelete).visibility = View.GONE
        else view.findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            delAction.invoke()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * When confirmText or confirmColor is null, the layout's own text or color stays. confirmColor
     * goes to setTextColor, so it must be a resolved color value, not a resource id.
     */
    fun showBottomDialog(
        context: Context,
        msg: String?,
        confirmText: String?,
        confirmColor: Int?,
        action: () -> Unit
    ) {
        val view = View.inflate(context, R.layout.dialog_bottom, null)
        view.findViewById<TextView>(R.id.tvMsg).text = msg
        if (confirmText != null) view.findViewById<TextView>(R.id.tvConfirm).text = confirmText
        // Cancel only dismisses; action runs only on confirm.
        if (confirmColor != null) view.findViewById<TextView>(R.id.tvConfirm).setTextColor(confirmColor)
        val dialog = BottomDialog(view)
        view.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            action.invoke()
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
    /**
     * 文字选择框
     */
    fun showTextSelectSquareDialog(
        context: Context,
        data: List<String>?,
        itemGravity: Int? = null,
        title: String? = null,
        action: (Int) -> Unit) {
        // The index given to action is the adapter position, which equals the index in data
        // because this list is never filtered.
        val view = View.inflate(context, R.layout.dialog_select_text_square, null)
        val adapter = SelectProjectDialogAdapter()
        // The adapter keeps its own default gravity unless a value is passed.
        if (itemGravity != null) adapter.gravity = itemGravity
        adapter.setData(data)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        // A null or empty title hides the header row entirely.
        tvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvTitle.text = title
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        val dialog = BottomDialog(view)
        adapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(view: View, position: Int) {
                action.invoke(position)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * 文字滑动选择框
     */
    fun showTextSelectDialog(
        context: Context,
        data: List<String>?,
        isShowSearchBar: Boolean = false,
        action: (Int) -> Unit) {
        val view = View.inflate(context, R.layout.dialog_select_text, null)
        val adapter = SelectProjectDialogAdapter()
        adapter.setData(data)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        // items currently shown, used to map a clicked position back to its index in data
        var shownData = data

        if (isShowSearchBar) {
            val etSearching = view.findViewById<OneKeyClearEditText>(R.id.etSearching)
            etSearching.visibility = View.VISIBLE
            etSearching.requestFocus()
            etSearching.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The match is a case-sensitive substring test. An empty query matches every
                    // item, because contains("") is true, so clearing the field restores the full
                    // list. If data is null, the shown list stays null.
                    shownData = data?.filter {
                        it.contains(s.toString())
                    }
                    adapter.setData(shownData)
                }
            })
        } else view.findViewById<OneKeyClearEditText>(R.id.etSearching).visibility = View.GONE

        val dialog = BottomDialog(view)
        view.findViewById<ImageButton>(R.id.btnClose).setOnClickListener { dialog.dismiss() }
        adapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(view: View, position: Int) {
                // Converts the clicked position in the filtered list back to an index in data. For
                // example, with data [a, ab, b] and query "b", shownData is [ab, b]; a click at
                // position 1 finds "b" and reports index 2. indexOf returns the first match, so
                // duplicate strings always report the earliest copy. If the position is outside
                // shownData, the raw position is passed through.
                action.invoke(shownData?.getOrNull(position)?.let { data?.indexOf(it) } ?: position)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * 编辑款
     */
    fun showEditTextDialog(
        context: Context,
        content: String?,
        hint: String? = null,
        saveAction: (String) -> Unit
    ) {
        val view = View.inflate(context, R.layout.dialog_edittext, null)
        val etContent = view.findViewById<OneKeyClearEditText>(R.id.etContent)
        etContent.hint = hint
        // The watcher is attached before setText, so the prefilled content updates the counter
        // too. The counter only shows the length next to a fixed 200; this code does not stop
        // input beyond it.
        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                view.findViewById<TextView>(R.id.tvCount).text = "${s.length}/200"
            }
        })
        etContent.setText(content)
        val dialog = BottomDialog(view)
        view.findViewById<ImageButton>(R.id.btnClose).setOnClickListener { dialog.dismiss() }
        view.findViewById<Button>(R.id.btnSave).setOnClickListener {
            // The text is read when Save is clicked, so the callback gets the edited value, not
            // the original content.
            saveAction.invoke(view.findViewById<OneKeyClearEditText>(R.id.etContent).text.toString())
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * 多选框
     */
    fun showCheckBoxSelectDialog(
        context: Context, selectIndex: Int,
        data: List<Pair<String, String>>,
        confirmAction: (Int) -> Unit
    ) {
        val view = View.inflate(context, R.layout.dialog_checkbox_select, null)
        val adapter = CheckBoxSelectDialogAdapter()
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        // Only the entry whose index equals selectIndex starts checked. A negative or out-of-range
        // selectIndex leaves nothing checked.
        adapter.setData(data.mapIndexed { index, pair ->
            CheckBoxSelectDialogAdapter.ItemData(
                index == selectIndex,
                pair.first,
                pair.second
            )
        })
        val dialog = BottomDialog(view)
        view.findViewById<ImageButton>(R.id.btnClose).setOnClickListener { dialog.dismiss() }
        view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            // Reports the first checked entry in adapter order, or -1 when none is checked.
            val index = adapter.getData().indexOfFirst {
                it.isCheck
            }
            confirmAction.invoke(index)
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * 单选框
     */
    fun showTaskCycleSettingDialog(context: Context, taskLoopModeType: Int?, confirmAction: (Int?) -> Unit) {
        val view = View.inflate(context, R.layout.dialog_task_cycle_setting, null)
        // Holds the current choice and is captured by both listeners below. If the user never
        // changes the radio group, the original value is returned unchanged, including null.
        var select: Int? = taskLoopModeType
        // Codes 0 to 5 map to the six radio buttons. Null or any other code passes -1, which
        // clears the group. For example, taskLoopModeType 7 shows nothing checked, and confirming
        // without a tap still returns 7.
        view.findViewById<RadioGroup>(R.id.rgCycle).check(
            when (select) {
                0 -> R.id.rbNoCycle
                1 -> R.id.rbDay
                2 -> R.id.rbWeek
                3 -> R.id.rbMonth
                4 -> R.id.rbYear
                5 -> R.id.rbWeekDay
                else -> -1
            }
        )
        // Maps the checked button back to its code. An id outside the six known buttons becomes
        // -1.
        view.findViewById<RadioGroup>(R.id.rgCycle).setOnCheckedChangeListener { _, checkedId ->
            select = when (checkedId) {
                R.id.rbNoCycle -> 0
                R.id.rbDay -> 1
                R.id.rbWeek -> 2
                R.id.rbMonth -> 3
                R.id.rbYear -> 4
                R.id.rbWeekDay -> 5
                else -> -1
            }
        }
        val dialog = BottomDialog(view)
        view.findViewById<ImageButton>(R.id.btnClose).setOnClickListener { dialog.dismiss() }
        view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            confirmAction.invoke(select)
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * 单选框
     */
    interface OnItemSelectListener {
        /**
         * Receives the selected string itself, not its index.
         */
        fun onSelect(item: String)
    }

    fun showSelectDialog(
        context: Context,
        title: String,
        selectItem: String?,
        data: List<String>,
        onItemSelectListener: OnItemSelectListener
    ) {
        // Reuses the layout of the region picker with its tab strip hidden, giving a flat
        // one-level list.
        val dialogView = View.inflate(context, R.layout.dialog_bottom_select, null)
        dialogView.findViewById<CommonTabLayout>(R.id.tabLayout).visibility = View.GONE
        val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = title
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = SelectDialogAdapter()
        recyclerView.adapter = adapter
        // Every entry equal to selectItem is marked selected, so duplicate strings all show as
        // selected.
        adapter.setData(data.map {
            SelectDialogAdapter.DefaultModel(it, selectItem == it)
        })
        val dialog = BottomDialog(dialogView)
        adapter.setOnItemClickListener(object : SelectDialogAdapter.OnItemClickListener {
            override fun onClicked(view: View, position: Int) {
                onItemSelectListener.onSelect(data[position])
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * 地区选择框
     */
    interface OnAreaSelectListener {
        fun onSelected(province: String, city: String, area: String)
    }

    /**
     * A three-level picker. The tabs show the current province, city and district, and a click
     * drills down one level. Only a click on the district level reports the result.
     */
    fun showAreaPickerView(
        context: Context,
        title: String,
        selectProvince: String?,
        selectCity: String?,
        selectDistrict: String?,
        onAreaSelectListener: OnAreaSelectListener
    ) {
        // When the JSON cannot be turned into a tree, the dialog is never shown and the listener
        // is never called.
        val data = initAreaData(
            context,
            selectProvince,
            selectCity,
            selectDistrict
        ) ?: return
        val dialogView = View.inflate(context, R.layout.dialog_bottom_select, null)
        dialogView.findViewById<CommonTabLayout>(R.id.tabLayout).visibility = View.VISIBLE
        val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = title
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = SelectDialogAdapter()
        recyclerView.adapter = adapter
        // Starts from the entries flagged by initAreaData, or else from the first entry at each
        // level. Each level must hold at least one entry, because the fallback indexes [0].
        var province = data.firstOrNull { it.select } ?: data[0]
        var city = province.city.firstOrNull { it.select } ?: province.city[0]
        var area = city.area.firstOrNull { it.select } ?: city.area[0]
        adapter.setData(data)
        // The three tab titles are the names of the current province, city and district. They are
        // rebuilt whenever the selection changes.
        dialogView.findViewById<CommonTabLayout>(R.id.tabLayout)
            .setTabData(mutableListOf(
                province.province,
                city.city,
                area.district
            ).mapTo(ArrayList<CustomTabEntity>()) { s ->
                object : CustomTabEntity {

                    override fun getTabSelectedIcon(): Int {
                        return 0
                    }

                    override fun getTabTitle(): String {
                        return s
                    }

                    override fun getTabUnselectedIcon(): Int {
                        return 0
                    }
                }
            })
        dialogView.findViewById<CommonTabLayout>(R.id.tabLayout)
            .setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabReselect(position: Int) {}
                // Switching tabs shows the list for that level, scoped to the currently chosen
                // province or city.
                override fun onTabSelect(position: Int) {
                    when (position) {
                        0 -> {
                            adapter.setData(data)
                            adapter.notifyDataSetChanged()
                        }
                        1 -> {
                            adapter.setData(province.city)
                            adapter.notifyDataSetChanged()
                        }
                        2 -> {
                            adapter.setData(city.area)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            })
        val dialog = BottomDialog(dialogView)
        // At level 0 a click picks the province, resets city and area to that province's first
        // entries and moves to tab 1. Level 1 does the same for the city and moves to tab 2. Level
        // 2 only sets the area.
        adapter.setOnItemClickListener(object : SelectDialogAdapter.OnItemClickListener {
            override fun onClicked(view: View, position: Int) {
                val tabLayout = dialogView.findViewById<CommonTabLayout>(R.id.tabLayout)
                // Read before the switch below changes the tab, so the dismiss check refers to the
                // level that was clicked. For example, a click on tab 0 moves to tab 1, but
                // currentTab is still 0, so the dialog stays open.
                val currentTab = tabLayout.currentTab
                when (currentTab) {
                    0 -> {
                        tabLayout.currentTab = 1
                        province = data[position]
                        city = province.city[0]
                        area = city.area[0]
                        adapter.setData(province.city)
                    }
                    1 -> {
                        tabLayout.currentTab = 2
                        city = province.city[position]
                        area = city.area[0]
                        adapter.setData(city.area)
                    }
                    2 -> {
                        area = city.area[position]
                    }
                }
                // Rebuilt so the titles show the names just chosen, including the reset first city
                // and area.
                tabLayout.setTabData(mutableListOf(
                    province.province,
                    city.city,
                    area.district
                ).mapTo(ArrayList<CustomTabEntity>()) { s ->
                    object : CustomTabEntity {

                        override fun getTabSelectedIcon(): Int {
                            return 0
                        }

                        override fun getTabTitle(): String {
                            return s
                        }

                        override fun getTabUnselectedIcon(): Int {
                            return 0
                        }
                    }
                })
                adapter.notifyDataSetChanged()
                tabLayout.notifyDataSetChanged()
                // Only a district click ends the flow, reporting all three names and then
                // dismissing.
                if (currentTab == 2) {
                    onAreaSelectListener.onSelected(
                        province.province,
                        city.city,
                        area.district
                    )
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
    }


    /**
     * The tree the picker walks: provinces hold cities, and cities hold areas. Each node's select
     * flag marks the entry matching the caller's preselection, which the picker and
     * SelectDialogAdapter read through isSelct.
     */
    data class AreaModel(
        var province: String,
        var city: ArrayList<City>,
        var select: Boolean = false
    ) :
        SelectDialogAdapter.IPickerViewData {
        data class City(
            var city: String,
            var area: ArrayList<Area>,
            var select: Boolean = false
        ) : SelectDialogAdapter.IPickerViewData {
            override fun getItemName() =
                city

            override fun isSelct() =
                select

        }

        data class Area(var district: String, var select: Boolean = false) : SelectDialogAdapter.IPickerViewData {
            override fun getItemName() =
                district

            override fun isSelct() =
                select
        }

        override fun getItemName() =
            province

        override fun isSelct() =
            select
    }

    private fun initAreaData(
        context: Context,
        province: String?,
        city: String?,
        district: String?
    ): ArrayList<AreaModel>? {
        // Picks the data source from the shared isChina flag.
        return if (isChina) initChAreaData(context, province, city, district)
        else initEnAreaData(context, province, city, district)
    }

    private fun initChAreaData(
        context: Context, province: String?, city: String?, district: String?
    ): ArrayList<AreaModel>? {
        // Parses province.json into ProvinceModel. A null parse result or null data yields null,
        // which makes the picker return without showing.
        val provinceModel = Gson().fromJson(
            JsonHelper.getJsonString(
                context,
                "province.json"
            ),
            ProvinceModel::class.java
        )
        // Each level's select flag is set by exact name equality with the requested names. Because
        // districts are compared in every city, a district name found in several cities is flagged
        // in each one. The picker then uses only the flag inside the chosen city.
        return provinceModel?.data?.map {
            AreaModel(
                it.name,
                it.city.map {
                    AreaModel.City(
                        it.name,
                        it.area.map {
                            AreaModel.Area(it, it == district)
                        } as ArrayList<AreaModel.Area>,
                        it.name == city
                    )
                } as ArrayList<AreaModel.City>,
                it.name == province
            )
        } as ArrayList<AreaModel>?
    }

    private fun initEnAreaData(
        context: Context, province: String?, city: String?, district: String?
    ): ArrayList<AreaModel>? {
        // Parses location.json into LocationModel. It is converted into the same three-level tree
        // as the other source.
        val locationModel = Gson().fromJson(
            JsonHelper.getJsonString(
                context,
                "location.json"
            ),
            LocationModel::class.java
        )
        return locationModel?.data?.map {
            // An entry without states gets one state named after the entry, holding one area with
            // the entry's code and name. This gives every entry three levels to drill through. The
            // change is written into the parsed objects.
            if (it.state == null) {
                it.state = arrayListOf(
                    LocationModel.State(
                        arrayListOf(
                            LocationModel.Area(
                                it.code,
                                it.name
                            )
                        ),
                        it.name
                    )
                )
            }
            AreaModel(
                it.name,
                it.state!!.map { state ->
                    if (state!!.area == null) {
                        // A state without areas gets one area built from the outer entry's code
                        // and name, not the state's own.
                        state.area = arrayListOf(LocationModel.Area(it.code, it.name))
                    }
                    AreaModel.City(
                        state.name,
                        state.area!!.map { area ->
                            AreaModel.Area(
                                area?.name ?: "",
                                area?.name == district
                            )
                        } as ArrayList<AreaModel.Area>,
                        state.name == city
                    )
                } as ArrayList<AreaModel.City>,
                it.name == province
            )
        } as ArrayList<AreaModel>?
    }
}
