/*
 * Shows attendance statistics as a tab strip over a swipeable pager. One manager check builds both
 * the tab titles and the fragment pages: managers get three (daily, monthly, mine) and everyone
 * else gets only their own statistics. A tab position is used directly as a page index, so the two
 * lists must stay the same length and order. Tapping a tab scrolls the pager, and swiping a page
 * selects the matching tab.
 */
package com.renvaria.module_attendance

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import co.rendara.base.activity.BaseToolbarActivity
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.renvaria.core.parameters.BaseParameters
import kotlinx.android.synthetic.main.activity_attendance_statistics.*
import org.norridor.common.adapter.ViewPagerFragmentAdapter

class AttendanceStatisticsActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_statistics)
        title=null
        setBorderEnable(false)

        val manager = BaseParameters.isManager()
        // The order here must match the fragment list below.
        val titles = if (manager) {
            arrayListOf<String>(
                getString(R.string.daily_statistics),
                getString(R.string.monthly_statistics),
                getString(R.string.my_statistics)
            )
        } else {
            arrayListOf<String>(
                getString(R.string.my_statistics)
            )
        }
        tabLayout.setTabData(ArrayList<CustomTabEntity>().apply {
            titles.forEach {
                // Each title becomes a tab entry whose selected and unselected icon ids are both
                // 0.
                add(object : CustomTabEntity {
                    override fun getTabTitle(): String {
                        return it
                    }

                    override fun getTabSelectedIcon(): Int {
                        return 0
                    }

                    override fun getTabUnselectedIcon(): Int {
                        return 0
                    }
                })
            }
        })

        // Index i here must be the page for tab title i above.
        val list = if (manager) {
            arrayListOf<Fragment>(
                DailyStatisticsFragment(),
                MonthlyStatisticsFragment(), MyStatisticsFragment()
            )
        } else {
            arrayListOf<Fragment>(MyStatisticsFragment())
        }
        vpContainer.apply {
            // With three pages and a limit of 2, every page stays alive from any position; for
            // example, on page 0, pages 1 and 2 are kept.
            offscreenPageLimit = if (manager.not()) {
                1
            } else {
                2
            }
            adapter = ViewPagerFragmentAdapter(supportFragmentManager, list)
        }
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                vpContainer.setCurrentItem(position, true)
            }

            // Tapping the current tab again does nothing.
            override fun onTabReselect(position: Int) {

            }
        })
        vpContainer.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Swipes reach the tab strip here, so the tab and page indices stay equal.
                tabLayout.currentTab = position
            }
        })
    }
}
