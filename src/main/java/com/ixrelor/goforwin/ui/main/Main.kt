package com.ixrelor.goforwin.ui.main

import android.app.Activity
import android.os.Bundle
import android.support.v4.view.ViewPager

import com.ixrelor.goforwin.R
import com.ixrelor.goforwin.util.VW

/** The launcher: an image pager over the app's images and the web view on the start page. */
class Main : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls, or they return null and the casts
        // fail.
        setContentView(R.layout.main)
        val pager = findViewById(R.id.pager) as ViewPager
        // List order is page order: the tests expect three pages with red first.
        pager.adapter = ImagePagerAdapter(this, listOf(R.drawable.red, R.drawable.green, R.drawable.blue))
        (findViewById(R.id.vw) as VW).loadUrl(getString(R.string.start_url))
    }
}
