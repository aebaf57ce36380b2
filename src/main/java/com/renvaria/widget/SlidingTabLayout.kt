/*
 * Ties a CommonTabLayout to a ViewPager. setViewPager installs a fragment pager adapter and builds
 * one text-only tab per title. It then links the two both ways: a tab tap moves the pager, and a
 * swipe moves the tab highlight. Titles and fragments are matched by index, so the two arrays must
 * have the same length.
 */
package com.renvaria.widget

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

/**
 * Tabs over a ViewPager of fragments: FlycoTabLayout's SlidingTabLayout.setViewPager(pager,
 * titles, activity, fragments) on the support library (the served FlycoTabLayout 3.0.0 builds its
 * SlidingTabLayout on AndroidX, so its CommonTabLayout carries the tabs here).
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CommonTabLayout(context, attrs) {

    fun setViewPager(viewPager: ViewPager, titles: Array<String>, activity: FragmentActivity, fragments: ArrayList<Fragment?>) {
        viewPager.adapter = object : FragmentPagerAdapter(activity.supportFragmentManager) {
            // A null entry in fragments throws here when its page is first created.
            override fun getItem(position: Int): Fragment = fragments[position]!!

            override fun getCount(): Int = fragments.size
        }
        setTabData(titles.mapTo(ArrayList<CustomTabEntity>()) { title ->
            object : CustomTabEntity {
                override fun getTabTitle(): String = title

                // No icon resource is given for either state; each tab is built from its title
                // alone.
                override fun getTabSelectedIcon(): Int = 0

                override fun getTabUnselectedIcon(): Int = 0
            }
        })
        setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Keeps the highlighted tab in step when the user swipes between pages.
                currentTab = position
            }
        })
    }
}
