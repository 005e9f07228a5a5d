package org.talrinor.bn.arq.web

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient

/**
 * Shows a page's fullscreen video in [activityVideoView] in place of [activityNonVideoView], and
 * brings the page back on back.
 */
open class VideoEnabledWebChromeClient(
    private val activityNonVideoView: View,
    private val activityVideoView: ViewGroup,
    private val loadingView: View,
    private val webView: VideoEnabledWebView
) : WebChromeClient() {

    var isVideoFullscreen = false
        private set

    /** Called with true when a video goes fullscreen and with false when it leaves it. */
    var onToggledFullscreen: ((Boolean) -> Unit)? = null

    private var videoViewCallback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        loadingView.visibility = View.GONE
        activityNonVideoView.visibility = View.INVISIBLE
        activityVideoView.addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        activityVideoView.visibility = View.VISIBLE
        videoViewCallback = callback
        isVideoFullscreen = true
        onToggledFullscreen?.invoke(true)
    }

    override fun onHideCustomView() {
        if (!isVideoFullscreen) return
        activityVideoView.visibility = View.GONE
        activityVideoView.removeAllViews()
        activityNonVideoView.visibility = View.VISIBLE
        videoViewCallback?.onCustomViewHidden()
        videoViewCallback = null
        isVideoFullscreen = false
        onToggledFullscreen?.invoke(false)
    }

    /**
     * Leaves fullscreen video, else goes back in the page's history. False when there is nothing to
     * go back to, so the caller can handle back itself.
     */
    open fun onBackPressed(): Boolean {
        if (isVideoFullscreen) {
            onHideCustomView()
            return true
        }
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }
}
