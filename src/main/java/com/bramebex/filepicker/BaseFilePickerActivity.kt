/*
 * Base for picker screens. A subclass calls initLayout in place of super.onCreate; it runs
 * onCreate, sets the layout, styles the toolbar if the layout has one, applies the orientation
 * from PickerManager, and calls onPickerReady last so that subclasses bind views once the layout
 * exists.
 */
package com.bramebex.filepicker

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.bramebex.R
import com.bramebex.activities.BaseActivity

abstract class BaseFilePickerActivity : BaseActivity()
{
    protected fun initLayout(savedInstanceState: Bundle?, layout: Int)
    {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        val toolbar: Toolbar? = findViewById<Toolbar?>(R.id.toolbar)
        if (toolbar != null)
        {
            setSupportActionBar(toolbar)
            toolbar.elevation = BaseActivity.sizes.scaleWidth(20).toFloat()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        requestedOrientation = PickerManager.instance.orientation
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        onPickerReady()
    }

    protected abstract fun onPickerReady()
}
