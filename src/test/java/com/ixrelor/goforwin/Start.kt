/*
 * Builds Main through Robolectric's setup and prints three values without asserting them: the
 * pager's page count, the resource name of the image on the first laid-out page, and the URL the
 * layout's VW last loaded.
 */
package com.ixrelor.goforwin

import android.support.v4.view.ViewPager
import android.widget.ImageView
import com.ixrelor.goforwin.ui.main.Main
import com.ixrelor.goforwin.util.VW
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start: Robolectric hosts Main through create, start, resume and visible; prints its screen. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun main() {
        // setup() runs create, start, resume and visible, so the pager has added its pages before
        // child 0 is read.
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        val pager = main.findViewById(R.id.pager) as ViewPager
        val shown = pager.getChildAt(0).findViewById(R.id.iview) as ImageView
        println("pages: " + pager.adapter.count)
        // The drawable's shadow keeps the id it was created from, and getResourceEntryName turns
        // that id into its name, such as red for R.drawable.red.
        println("page shown: " + main.resources.getResourceEntryName(shadowOf(shown.drawable).createdFromResId))
        println("web view loaded: " + shadowOf(main.findViewById(R.id.vw) as VW).lastLoadedUrl)
    }
}
