/*
 * Builds its tabs once, from the views inflated as children. A click on a tab goes through
 * selectTab, which keeps the selected tab and the views' selected state in step and tells every
 * listener what changed.
 */
package com.jm.shuabu.widget.xtablayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/** A row of tabs: each child view from the layout is one tab, the first selected. */
class XTabLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)
        fun onTabUnselected(tab: Tab)
        fun onTabReselected(tab: Tab)
    }

    inner class Tab(val tabView: View) {
        fun select() = selectTab(this)
    }

    private val tabs = ArrayList<Tab>()
    private val listeners = ArrayList<OnTabSelectedListener>()
    private var selected: Tab? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children added after inflation never become tabs.
        for (i in 0 until childCount) {
            val tab = Tab(getChildAt(i))
            tab.tabView.setOnClickListener { tab.select() }
            tabs.add(tab)
        }
        // An empty layout leaves selected null, and getSelectedTabPosition then returns -1.
        selected = tabs.firstOrNull()?.also { it.tabView.isSelected = true }
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.add(listener)
    }

    fun getTabAt(index: Int): Tab? = tabs.getOrNull(index)

    fun getSelectedTabPosition(): Int = tabs.indexOf(selected)

    private fun selectTab(tab: Tab) {
        val old = selected
        // Tapping the selected tab again only reports a reselect; the state does not change.
        if (old === tab) return listeners.forEach { it.onTabReselected(tab) }
        selected = tab
        old?.tabView?.isSelected = false
        tab.tabView.isSelected = true
        // Listeners hear the unselect before the select, and the views' state is already updated
        // when either call arrives.
        if (old != null) listeners.forEach { it.onTabUnselected(old) }
        listeners.forEach { it.onTabSelected(tab) }
    }
}
