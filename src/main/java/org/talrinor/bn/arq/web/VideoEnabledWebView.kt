package org.talrinor.bn.arq.web

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The page's WebView; [VideoEnabledWebChromeClient] moves its fullscreen videos out of it.
 */
class VideoEnabledWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs)
