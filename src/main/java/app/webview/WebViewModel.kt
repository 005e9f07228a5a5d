package app.webview

import android.annotation.SuppressLint
import android.webkit.WebViewClient
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import base.BaseActivity
import org.talrinor.bn.arq.R
import org.talrinor.bn.arq.web.MyWebChromeClient
import org.talrinor.bn.arq.web.VideoEnabledWebView

/**
 * The web screen: loads [lastUrl] into the WebView whenever it changes, and holds the chrome client
 * with the page's file chooser, microphone and fullscreen video.
 */
@SuppressLint("SetJavaScriptEnabled")
class WebViewModel(
    activity: BaseActivity,
    owner: LifecycleOwner,
    webView: VideoEnabledWebView
) : ViewModel() {

    val lastUrl = MutableLiveData(activity.getString(R.string.start_url))

    /** True while a page that was asked for is loading. */
    val openRequested = MutableLiveData(false)

    /** True while a video is shown fullscreen. */
    val fullscreen = MutableLiveData(false)

    /** The permission requests of the page's chooser and microphone. */
    val fileChooser = PermissionHelper(activity)

    val webChromeClient = MyWebChromeClient(
        activity,
        this,
        activity.findViewById(R.id.nonVideoLayout),
        activity.findViewById(R.id.videoLayout),
        activity.findViewById(R.id.loading),
        webView,
        fileChooser
    )

    init {
        webChromeClient.onToggledFullscreen = { fullscreen.value = it }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = webChromeClient
        lastUrl.observe(owner) { url ->
            openRequested.value = true
            webView.loadUrl(url)
        }
    }

    /** True when the page has nothing to go back to, so the activity handles back itself. */
    fun onBackPressed(): Boolean = !webChromeClient.onBackPressed()
}
