// Stand-in for the AdvancedWebView library, which no registry here serves: a plain WebView
// with the three constructors that VW calls.
package im.delight.android.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

open class AdvancedWebView : WebView {
    constructor(c: Context) : super(c)
    constructor(c: Context, a: AttributeSet) : super(c, a)
    constructor(c: Context, a: AttributeSet, defStyleAttr: Int) : super(c, a, defStyleAttr)
}
