/*
 * Extends AdvancedWebView to configure a WebView from layout attributes, save a session cookie
 * into shared preferences after each page load, and let a list of handlers veto URL loads. Each
 * constructor installs a WebViewClient whose onPageFinished reads the cookie through
 * getCookieValue. It stores the cookie only while no session value is saved yet. The attribute
 * constructors first copy settings in applySettings, and the context-only constructor skips that
 * step. Both loadUrl overloads consult checkBlocked, which asks each registered handler in order
 * and stops at the first one that returns true.
 */
package com.ixrelor.goforwin.util

import android.content.Context
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.support.v7.app.k
import android.util.AttributeSet
import android.view.Display
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.graphics.Bitmap

import com.ixrelor.goforwin.R
import com.ixrelor.goforwin.prefs.Prefs
import im.delight.android.webview.AdvancedWebView

class VW : AdvancedWebView {
    /**
     * Page state used by PageStateChromeClient. It starts at STOP, moves to LOADING when a page
     * starts while in STOP, returns to STOP when a page finishes, and becomes ERROR on a received
     * error.
     */
    private var loadState = LoadState.STOP
    /**
     * Handlers that checkBlocked consults in list order. While the list is empty, no URL is
     * blocked.
     */
    private val overrideHandlers = ArrayList<k>()
    /**
     * Name of the cookie read after each finished page. With sessionName as the preferences key, a
     * cookie PHPSESSID=abc is saved as SESSION=abc.
     */
    private var cookieName = "PHPSESSID"
    private var sessionName = "SESSION"
    private val pageListeners = ArrayList<k>()

    /**
     * Context-only constructor. No attributes are read, so the WebSettings keep their WebView
     * defaults, but the session-saving client is installed and the cache and history are cleared,
     * as in applySettings.
     */
    constructor(c: Context) : super(c) {
        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Keeps the first non-empty session cookie of a loaded page in the preferences
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                val sp = c.getSharedPreferences(Prefs.fileName(), Context.MODE_PRIVATE)
                val id = getCookieValue(url!!, cookieName)
                // The stored value wins: once SESSION is non-empty, later cookies never replace it
                // here, even with a different value, and an absent or empty cookie is ignored.
                if (sp.getString(sessionName, "").length == 0 && id != null && id.isNotEmpty()) {
                    // commit() writes synchronously and returns only after the preferences are
                    // stored.
                    sp.edit().putString(sessionName, id).commit()
                }
            }
        }
        webChromeClient = WebChromeClient()
        // Each view starts with an empty cache, disk files included because true is passed, and
        // with no back/forward history.
        clearCache(true)
        clearHistory()
    }

    constructor(c: Context, attrs: AttributeSet) : super(c, attrs) {
        applySettings(c, attrs)
    }

    constructor(c: Context, attrs: AttributeSet, defStyleAttr: Int) : super(c, attrs, defStyleAttr) {
        applySettings(c, attrs)
    }

    /**
     * Reads the SessionWebView attributes, each with its own default when the layout does not set
     * it, and copies them into the WebSettings. It then installs the same session-saving client as
     * the single-argument constructor.
     */
    private fun applySettings(context: Context, attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SessionWebView)
        val blockNetworkImage = a.getBoolean(R.styleable.SessionWebView_blockNetworkImage, false)
        val blockNetworkLoads = a.getBoolean(R.styleable.SessionWebView_blockNetworkLoads, false)
        val builtInZoomControls = a.getBoolean(R.styleable.SessionWebView_builtInZoomControls, false)
        val allowFileAccess = a.getBoolean(R.styleable.SessionWebView_allowFileAccess, true)
        val allowFileAccessFromFiles = a.getBoolean(R.styleable.SessionWebView_allowFileAccessFromFiles, false)
        val allowUniversalAccessFromFiles = a.getBoolean(R.styleable.SessionWebView_allowUniversalAccessFromFiles, false)
        val appCacheEnabled = a.getBoolean(R.styleable.SessionWebView_appCacheEnabled, false)
        val javascriptEnabled = a.getBoolean(R.styleable.SessionWebView_javascriptEnabled, true)
        val loadWithOverviewMode = a.getBoolean(R.styleable.SessionWebView_loadWithOverviewMode, false)
        val loadsImagesAutomatically = a.getBoolean(R.styleable.SessionWebView_loadsImagesAutomatically, true)
        val multipleWindows = a.getBoolean(R.styleable.SessionWebView_multipleWindows, false)
        val databaseEnabled = a.getBoolean(R.styleable.SessionWebView_databaseEnabled, false)
        val displayZoomControls = a.getBoolean(R.styleable.SessionWebView_displayZoomControls, false)
        val contentAccessEnabled = a.getBoolean(R.styleable.SessionWebView_contentAccessEnabled, true)
        val javascriptCanOpenWindows = a.getBoolean(R.styleable.SessionWebView_javascriptCanOpenWindows, true)
        val saveFormData = a.getBoolean(R.styleable.SessionWebView_saveFormData, true)
        val geolocationEnabled = a.getBoolean(R.styleable.SessionWebView_geolocationEnabled, true)
        val wideViewPort = a.getBoolean(R.styleable.SessionWebView_wideViewPort, true)
        val needInitialFocus = a.getBoolean(R.styleable.SessionWebView_needInitialFocus, false)
        // cacheMode is read as a raw integer and passed straight to WebSettings, so the attribute
        // has to hold one of the WebSettings LOAD_ constants. It is LOAD_DEFAULT when absent.
        val cacheMode = a.getInt(R.styleable.SessionWebView_cacheMode, WebSettings.LOAD_DEFAULT)
        val supportZoom = a.getBoolean(R.styleable.SessionWebView_supportZoom, true)
        val domStorageEnabled = a.getBoolean(R.styleable.SessionWebView_domStorageEnabled, false)
        val st = this.settings
        // Layer type depends on the API level: 21 and up get hardware layers and refuse mixed
        // content, 19 and 20 get hardware layers, and below 19 get software layers. For example,
        // API 18 renders in software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            st.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            } else {
                this.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
        }
        st.allowContentAccess = contentAccessEnabled
        st.setSupportMultipleWindows(multipleWindows)
        st.setSupportZoom(supportZoom)
        st.useWideViewPort = wideViewPort
        st.loadWithOverviewMode = loadWithOverviewMode
        st.builtInZoomControls = builtInZoomControls
        st.cacheMode = cacheMode
        st.domStorageEnabled = domStorageEnabled
        st.allowFileAccess = allowFileAccess
        st.setGeolocationEnabled(geolocationEnabled)
        st.javaScriptCanOpenWindowsAutomatically = javascriptCanOpenWindows
        st.javaScriptEnabled = javascriptEnabled
        st.setNeedInitialFocus(needInitialFocus)
        st.saveFormData = saveFormData
        st.allowUniversalAccessFromFileURLs = allowUniversalAccessFromFiles
        st.setAppCacheEnabled(appCacheEnabled)
        st.blockNetworkImage = blockNetworkImage
        st.loadsImagesAutomatically = loadsImagesAutomatically
        st.databaseEnabled = databaseEnabled
        st.displayZoomControls = displayZoomControls
        st.allowFileAccessFromFileURLs = allowFileAccessFromFiles
        st.blockNetworkLoads = blockNetworkLoads
        // Password saving is switched off only on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            st.savePassword = false
        }
        // The TypedArray is recycled only after every attribute has been read, because it cannot
        // be read once recycled.
        a.recycle()
        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Keeps the first non-empty session cookie of a loaded page in the preferences
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                val sp = context.getSharedPreferences(Prefs.fileName(), Context.MODE_PRIVATE)
                val id = getCookieValue(url!!, cookieName)
                // Same first-value-wins rule as the client in the single-argument constructor.
                if (sp.getString(sessionName, "").length == 0 && id != null && id.isNotEmpty()) {
                    sp.edit().putString(sessionName, id).commit()
                }
            }
        }
        webChromeClient = WebChromeClient()
        clearCache(true)
        clearHistory()
    }

    private inner class PageStateChromeClient: WebChromeClient() {
        /**
         * Only a change out of STOP counts as a new load, so a second start while LOADING or after
         * ERROR leaves the state unchanged.
         */
        fun onPageStarted(view: AdvancedWebView?, url: String?, favicon: Bitmap?) {
            if (loadState == LoadState.STOP) {
                loadState = LoadState.LOADING
                for (listener: k in pageListeners) {
                }
            }
        }

        fun onPageFinished(view: AdvancedWebView?, url: String?) {
            if (loadState == LoadState.LOADING) {
                for (listener: k in pageListeners) {
                }
            }
            // The reset is unconditional, so a finish after an error also returns the state to
            // STOP.
            loadState = LoadState.STOP
        }

        fun onReceivedError(view: AdvancedWebView?, errorCode: Int, description: String?, failingUrl: String?) {
            loadState = LoadState.ERROR
            for (listener: k in pageListeners) {
            }
        }

        fun shouldOverrideUrlLoading(view: AdvancedWebView?, url: String?): Boolean {
            // A null URL is never blocked; any other URL is decided by checkBlocked.
            url ?: return false
            return checkBlocked(Uri.parse(url))
        }
    }

    private inner class ProgressChromeClient : WebChromeClient() {
        fun onProgressChanged(view: AdvancedWebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }

    /**
     * Returns true as soon as one handler's a() returns true, and skips the remaining handlers.
     * Returns false when every handler returns false or the list is empty.
     */
    private fun checkBlocked(uri: Uri) : Boolean {
        var ret = false
        for (handler : k in overrideHandlers) {
            ret = handler.a()
            if (ret) {
                break
            }
        }
        return ret
    }

    companion object {
        /** Returns the value of the first cookie of [url] named [name], or null. */
        @JvmStatic
        fun getCookieValue(url: String, name: String): String? {
            // The cookie string has the form "a=1; b=2"; for "x=1; PHPSESSID=abc" and name
            // "PHPSESSID" the result is "abc".
            val cookies = CookieManager.getInstance().getCookie(url)
            // CookieManager gives null when the URL has no cookies, and that case falls through to
            // return null.
            if (cookies != null) {
                for (c: String in cookies.split(";")) {
                    // Only an entry with that name matches.
                    if (c.trim().startsWith("$name=")) {
                        // Everything after the first "=" is the value, "=" signs included.
                        return c.split("=", limit = 2)[1]
                    }
                }
            }
            return null
        }
    }

    override fun onKeyShortcut(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyShortcut(keyCode, event)
    }
    override fun setTooltipText(tooltipText: CharSequence?) {
        super.setTooltipText(tooltipText)
    }

    override fun setPivotY(pivotY: Float) {
        super.setPivotY(pivotY)
    }

    override fun postInvalidateDelayed(delayMilliseconds: Long, left: Int, top: Int, right: Int, bottom: Int) {
        super.postInvalidateDelayed(delayMilliseconds, left, top, right, bottom)
    }

    override fun setHorizontalScrollBarEnabled(horizontalScrollBarEnabled: Boolean) {
        super.setHorizontalScrollBarEnabled(horizontalScrollBarEnabled)
    }

    override fun setLongClickable(longClickable: Boolean) {
        super.setLongClickable(longClickable)
    }

    override fun setBackgroundTintList(tint: ColorStateList?) {
        super.setBackgroundTintList(tint)
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
    }

    override fun getRightPaddingOffset(): Int {
        return super.getRightPaddingOffset()
    }

    override fun getDisplay(): Display {
        return super.getDisplay()
    }





    /**
     * A blocked URL makes this return without loading anything. Any other URL is passed unchanged
     * to AdvancedWebView.
     */
    override fun loadUrl(url: String) {
        val uri = Uri.parse(url)
        if (checkBlocked(uri)) {
            return
        }
        super.loadUrl(url)
    }

    /**
     * Same veto as loadUrl(url), applied before the extra headers are passed on.
     */
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>) {
        val uri = Uri.parse(url)
        if (checkBlocked(uri)) {
            return
        }
        super.loadUrl(url, additionalHttpHeaders)
    }

    override fun getFocusable(): Int {
        return super.getFocusable()
    }

    override fun destroyDrawingCache() {
        super.destroyDrawingCache()
    }
}
