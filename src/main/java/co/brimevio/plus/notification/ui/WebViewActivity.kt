/*
 * Started through the companion's intent, which carries the URL and the message id. onCreate
 * returns early when the URL or the component is missing. Otherwise it injects the fields and
 * builds a WebView with JavaScript on, exposing PageEvents as the `brimevio` object. Each page
 * event is sent upstream with the message id added. Back goes through the page history first.
 */
package co.brimevio.plus.notification.ui

import analytics.event.MessageCategory
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import app.internal.BrimevioMoshi
import app.logging.Logs
import app.messagestore.MessagingHub
import app.messagestore.SendPriority
import app.notification.di.NotificationComponentApi
import co.brimevio.plus.analytics.messages.upstream.EventMessage
import config.ComponentRegistry

/**
 * Shows a web page opened by a notification. The page may send analytics events with
 * `brimevio.sendEvent(name, jsonObjectText)`.
 */
class WebViewActivity : Activity() {
    lateinit var moshi: BrimevioMoshi
    lateinit var messagingHub: MessagingHub

    /**
     * Assigned only after the early-return checks, which is why onBackPressed tests isInitialized.
     */
    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL)
        val component = ComponentRegistry.instance.getComponent(NotificationComponentApi::class.java)
        if (url == null || component == null) {
            Logs.logger.warnData("Notification", "Web view opened without a URL or before the SDK was set up")
            finish()
            return
        }
        component.injectWebViewActivity(this)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.webViewClient = WebViewClient()
        // The message id extra may be absent; events then carry a null id.
        webView.addJavascriptInterface(PageEvents(intent.getStringExtra(EXTRA_MESSAGE_ID)), "brimevio")
        setContentView(webView)
        webView.loadUrl(url)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // When onCreate returned early, webView was never set, and touching it would throw.
        if (::webView.isInitialized && webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    private inner class PageEvents(private val messageId: String?) {
        @JavascriptInterface
        fun sendEvent(name: String, data: String?) {
            @Suppress("UNCHECKED_CAST")
            val values = data?.let { moshi.adapter(Map::class.java).fromJson(it) as Map<String, Any?>? }?.toMutableMap()
                ?: mutableMapOf()
            // Overwrites any page value under the same key.
            values["notification_message_id"] = messageId
            messagingHub.send(EventMessage(name, MessageCategory.CUSTOM, values), SendPriority.SOON)
        }
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_MESSAGE_ID = "message_id"

        fun intent(context: Context, url: String, messageId: String): Intent =
            Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_MESSAGE_ID, messageId)
    }
}
