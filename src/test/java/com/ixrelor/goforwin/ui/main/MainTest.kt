/*
 * Checks that Main wires the pager and VW, and how ImagePagerAdapter handles pages. The first test
 * reads the started activity: three pages, red first, and the start URL loaded. The second test
 * drives the adapter by hand on a bare FrameLayout with no ViewPager. It adds a page, reads it,
 * removes it, and checks that an empty list yields no pages.
 */
package com.ixrelor.goforwin.ui.main

import android.support.v4.view.ViewPager
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixrelor.goforwin.R
import com.ixrelor.goforwin.util.VW
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainTest {
    /**
     * JUnit makes a new MainTest for every test method, so each test gets its own fully started
     * activity.
     */
    private val main = Robolectric.buildActivity(Main::class.java).setup().get()

    @Test
    fun startShowsPagerOverImagesAndLoadsStartPage() {
        val pager = main.findViewById(R.id.pager) as ViewPager
        assertEquals(3, pager.adapter.count)
        // Child 0 is expected to be the page for position 0, so its image must be the first
        // drawable in Main's list.
        val shown = pager.getChildAt(0).findViewById(R.id.iview) as ImageView
        assertEquals(R.drawable.red, shadowOf(shown.drawable).createdFromResId)
        val vw = main.findViewById(R.id.vw) as VW
        assertEquals(main.getString(R.string.start_url), shadowOf(vw).lastLoadedUrl)
    }

    @Test
    fun pagesAreAttachedShowTheirImageAndAreRemoved() {
        val adapter = ImagePagerAdapter(main, listOf(R.drawable.green, R.drawable.blue))
        val container = FrameLayout(main)
        // Position 1 selects the second drawable, blue. The adapter must add the page to the
        // container itself and return that same page as the key.
        val page = adapter.instantiateItem(container, 1)
        assertSame(page, container.getChildAt(0))
        // The pager relies on this match to tie the added view to the key from instantiateItem.
        assertEquals(true, adapter.isViewFromObject(container.getChildAt(0), page))
        val iv = container.findViewById(R.id.iview) as ImageView
        assertEquals(R.drawable.blue, shadowOf(iv.drawable).createdFromResId)
        // The title for position 1 is expected to be the fixed text TEST.
        assertEquals("TEST", adapter.getPageTitle(1))
        adapter.destroyItem(container, 1, page)
        // destroyItem must detach the page, leaving the container empty.
        assertEquals(0, container.childCount)
        assertEquals(0, ImagePagerAdapter(main, emptyList()).count)
    }
}
