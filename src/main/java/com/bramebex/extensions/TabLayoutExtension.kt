/*
 * Extension helpers for TabLayout. One adds a tab with its text and can select it; the others walk
 * a tab's view and restyle or relabel its TextView children directly. Colors are resolved through
 * the application context, so callers pass color resource ids, and typefaces come from the shared
 * CustomTypeFace instance.
 */
package com.bramebex.extensions

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bramebex.common.EduApplication
import com.bramebex.font.CustomTypeFace
import com.google.android.material.tabs.TabLayout

fun TabLayout.addStyledTab(
    tabName: String, tag: String = tabName,
    isSelect: Boolean = false,
)
{
    val tab = this.newTab()
    tab.tag = tabName
    tab.text = tabName
    if (isSelect)
    {
        tab.select()
    }
    this.addTab(tab)
}

fun TabLayout.Tab.applyBoldStyle(color: Int)
{
    val vg = (this@applyBoldStyle).view
    val tabChildCount = vg.childCount
    // Only direct children of the tab view are checked, so a TextView nested deeper is left
    // untouched.
    for (i in 0 until tabChildCount)
    {
        val tabViewChild = vg.getChildAt(i)
        if (tabViewChild is TextView)
        {
            tabViewChild.setTextColor(ContextCompat.getColor(EduApplication.getContext(), color))
            tabViewChild.typeface = CustomTypeFace.getDefaultInstance().boldTypeface
        }
    }
}

fun TabLayout.Tab.applyRegularStyle(color: Int)
{
    val vg = (this@applyRegularStyle).view
    val tabChildCount = vg.childCount
    for (i in 0 until tabChildCount)
    {
        val tabViewChild = vg.getChildAt(i)
        if (tabViewChild is TextView)
        {
            tabViewChild.setTextColor(ContextCompat.getColor(EduApplication.getContext(), color))
            tabViewChild.typeface = CustomTypeFace.getDefaultInstance().regularTypeface
        }
    }
}

/**
 * The TextView is changed directly rather than through Tab.text, so the text stored on the tab
 * itself keeps its old value.
 */
fun TabLayout.Tab.setTabText(text: String)
{
    val vg = (this@setTabText).view
    val tabChildCount = vg.childCount
    for (i in 0 until tabChildCount)
    {
        val tabViewChild = vg.getChildAt(i)
        if (tabViewChild is TextView)
        {
            tabViewChild.text = text
        }
    }
}
