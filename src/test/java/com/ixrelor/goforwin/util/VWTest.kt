/*
 * Checks VW inside a Robolectric-built Main. It covers the settings VW takes from layout
 * attributes and defaults, both loadUrl forms, and lookup of a cookie by name. It also checks that
 * a finished page load copies the PHPSESSID value into the app's preferences under SESSION, but
 * only while no SESSION is stored. Each load test goes through finish. finish sets the cookie
 * first, makes the shadow report a successful load, loads the URL, and then drains the main looper
 * so the callbacks' work ends before the asserts.
 */
package com.ixrelor.goforwin.util

import android.content.Context
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebSettings
import com.ixrelor.goforwin.R
import com.ixrelor.goforwin.prefs.Prefs
import com.ixrelor.goforwin.ui.main.Main
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VWTest {
    private val main = Robolectric.buildActivity(Main::class.java).setup().get()
    /**
     * This is the instance inflated from the layout, so its settings show the layout attributes.
     */
    private val layoutVW = main.findViewById(R.id.vw) as VW
    /**
     * This is the preferences file VW is expected to write, named by Prefs.fileName().
     */
    private val prefs = main.getSharedPreferences(Prefs.fileName(), Context.MODE_PRIVATE)

    private fun finish(vw: VW, url: String, cookie: String?) {
        // A null cookie skips the set, which models a page that gives no session.
        if (cookie != null) CookieManager.getInstance().setCookie(url, cookie)
        // This is armed before loadUrl so the shadow treats the next load as successful.
        shadowOf(vw).performSuccessfulPageLoadClientCallbacks()
        vw.loadUrl(url)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun layoutAttributesAndDefaultsReachWebSettings() {
        val st = layoutVW.settings
        assertTrue(st.domStorageEnabled)
        assertTrue(st.builtInZoomControls)
        // Built-in zoom controls are expected on while zoom support is off, so the two flags are
        // checked separately.
        assertFalse(st.supportZoom())
        assertTrue(st.javaScriptEnabled)
        assertTrue(st.allowFileAccess)
        assertFalse(st.blockNetworkLoads)
        assertEquals(WebSettings.LOAD_DEFAULT, st.cacheMode)
    }

    @Test
    fun loadUrlInBothFormsReachesTheWebView() {
        val vw = VW(main)
        vw.loadUrl("http://localhost:8080/a")
        assertEquals("http://localhost:8080/a", shadowOf(vw).lastLoadedUrl)
        vw.loadUrl("http://localhost:8080/b", mapOf("X-A" to "1"))
        assertEquals("http://localhost:8080/b", shadowOf(vw).lastLoadedUrl)
        // The header-map form must pass its headers through unchanged.
        assertEquals(mapOf("X-A" to "1"), shadowOf(vw).lastAdditionalHttpHeaders)
    }

    @Test
    fun getCookieValueReadsTheNamedCookieOrNull() {
        // With no cookies set, the lookup must return null.
        assertNull(VW.getCookieValue("http://localhost:8080/", "PHPSESSID"))
        CookieManager.getInstance().setCookie("http://localhost:8080/", "x=1")
        // Two cookies on one URL check that only the named pair's value, abc, is picked out.
        CookieManager.getInstance().setCookie("http://localhost:8080/", "PHPSESSID=abc")
        assertEquals("abc", VW.getCookieValue("http://localhost:8080/", "PHPSESSID"))
        assertNull(VW.getCookieValue("http://localhost:8080/", "other"))
    }

    @Test
    fun finishedPageKeepsOnlyTheFirstSessionCookie() {
        // A load with no PHPSESSID cookie must create no SESSION key at all.
        finish(layoutVW, "http://localhost:8080/none", null)
        assertFalse(prefs.contains("SESSION"))
        finish(layoutVW, "http://localhost:8080/a", "PHPSESSID=abc")
        assertEquals("abc", prefs.getString("SESSION", null))
        // A later session id, xyz, must not replace the stored abc, so only the first is kept.
        finish(layoutVW, "http://localhost:8080/b", "PHPSESSID=xyz")
        assertEquals("abc", prefs.getString("SESSION", null))
    }

    @Test
    fun viewMadeInCodeKeepsTheSessionCookie() {
        // A VW built in code rather than inflated from the layout must store the cookie the same
        // way.
        finish(VW(main), "http://localhost:8080/a", "PHPSESSID=abc")
        assertEquals("abc", prefs.getString("SESSION", null))
    }
}
