/*
 * Supplies a pager with one page per image resource id: each page is inflated from a layout, and
 * its ImageView shows the id at that position. A page is added to the container when it is created
 * and removed from it when it is destroyed.
 */
package com.ixrelor.goforwin.ui.main

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.ixrelor.goforwin.R

/**
 * A PagerAdapter that shows ImageViews
 *
 * @property mainActivity Context of the pager
 * @property imageResIds List of image resource ids to display
 */
class ImagePagerAdapter(private val mainActivity: Main, private val imageResIds: List<Int>) : PagerAdapter() {
    override fun getCount(): Int = imageResIds.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view =
            LayoutInflater.from(mainActivity).inflate(R.layout.it, container, false)
        val iv = view.findViewById(R.id.iview) as ImageView
        iv.setImageResource(imageResIds[position])
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so this identity check matches
        // a page only to its own view.
        return view === `object`
    }

    override fun getPageTitle(position: Int): CharSequence {
        return "TEST"
    }
}
