/*
 * Shows one fixed web page in a WebView below a toolbar. The toolbar title comes from the
 * EXTRA_TITLE extra, with the privacy-policy title as the default. initView sets the URL and then
 * calls initWebView, which configures the settings, attaches a client that shows the progress bar
 * while a page loads and hides it when loading finishes, and starts the load. The WebView is
 * paused and resumed along with the activity, and in onDestroy it is removed from act_root and
 * destroyed.
 */
package com.example.haixing_driver.ui.login

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.tripbus.base.BaseActivity

import com.example.haixing_driver.R
import com.example.haixing_driver.Constants

/**
 * WebActivity
 */
class WebActivity : BaseActivity() {
    /**
     * This is lateinit, so initView has to assign it before initWebView reads it.
     */
    private lateinit var mUrl: String
    // looked up on every access, may be null once removed from the layout
    private val webView: WebView?
        get() = findViewById(R.id.webView)
    /**
     * The progress bar is looked up again on every page start and finish that the client reports.
     */
    private val progress: ProgressBar
        get() = findViewById(R.id.progressBar)

    override fun initView(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initActionBar(toolbar, R.drawable.icon_back)
        // Falls back to the default title when no EXTRA_TITLE extra is passed.
        val title = StringUtil.doEmpty(intent.getStringExtra(Constants.EXTRA_TITLE), "隐私政策")
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        setToolBarTitle(toolbarTitle, title)
        // The address is fixed here; only the title is read from the intent.
        mUrl = "https://portal.example/GGCX/app/personMentDriver.ap"

        HILog.e(mUrl)

        initWebView()

    }

    private fun initWebView() {

        // Every setting uses a safe call, so when the layout has no webView, the whole setup and
        // the load are skipped.
        val mSettings: WebSettings? = webView?.settings
        mSettings?.setDisplayZoomControls(false)
        mSettings?.setBuiltInZoomControls(false)
        mSettings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        mSettings?.javaScriptEnabled = true
        mSettings?.domStorageEnabled = true
        mSettings?.useWideViewPort = true
        mSettings?.loadWithOverviewMode = true
        // Pins the page text scale at 100 percent.
        mSettings?.textZoom = 100
        mSettings?.setAppCacheEnabled(true)
        mSettings?.allowFileAccess = true

        // mixedContentMode exists only from API 21, hence the version check. It lets an https page
        // load http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        mSettings?.loadsImagesAutomatically = true
        // The client is set before loadUrl, so the very first page start already shows the
        // progress bar.
        webView?.webViewClient = MyWebViewClient()
        webView?.loadUrl(mUrl)
    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progress.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progress.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
        webView?.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
        // one. onResume restarts them.
        webView?.onPause()
        webView?.pauseTimers()
    }

    override fun onDestroy() {

        // Skips all cleanup when the layout has no webView.
        if (findViewById<View>(R.id.webView) != null) {
            // Taken before the removal, since webView is looked up in the layout.
            val view = webView
            findViewById<LinearLayout>(R.id.act_root)?.removeView(view)
            if (view != null) {
                // Loading is stopped and JavaScript is switched off before destroy, so no page
                // script keeps running during teardown.
                view.stopLoading()
                view.settings.javaScriptEnabled = false
                view.clearHistory()
                view.removeAllViews()
                view.destroy()
            }
        }
        // The superclass is called last, after the WebView has been released.
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }
}
