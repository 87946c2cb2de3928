/*
 * Wires the web view's two client callbacks to its own parts. The chrome client moves the bar with
 * the load percentage and hides it at 100. The view client hands each finished page to one
 * optional listener. Setting webViewClient or webChromeClient again from outside replaces these
 * clients, and the bar or the listener then stops.
 */
package quan.ming.du.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsoluteLayout
import android.widget.ProgressBar

/**
 * A WebView with a thin loading bar on top. Pages open inside the view, with JavaScript on (the
 * policy pages are filled in by scripts once loaded).
 */
class ProgressWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    /**
     * Only one listener is held; a later setOnPageFinishedListener call replaces the earlier one.
     */
    private var pageFinishedListener: (() -> Unit)? = null

    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        progressBar.max = 100
        // WebView lays out its children with AbsoluteLayout params: full width, 8 px high, at x 0,
        // y 0, which is the top edge.
        addView(progressBar, AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8, 0, 0))
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                pageFinishedListener?.invoke()
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressBar.progress = newProgress
                // A new load reporting under 100 makes the bar visible again after an earlier page
                // hid it.
                progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Called each time a page has finished loading.
     */
    fun setOnPageFinishedListener(listener: () -> Unit) {
        pageFinishedListener = listener
    }
}
