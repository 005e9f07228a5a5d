/*
 * Converts each notification action type to and from the key–value map of its JSON object. There
 * is one factory object per action, and each builds a new adapter when given a Moshi instance.
 * Reading takes fields from the map by their wire names, which differ from some property names,
 * and writing puts them back under the same names, so a written action reads back the same. When
 * writing, null optional fields are left out, and list or map fields fall back to empty when they
 * are absent or of another type.
 */
package app.notification2

import co.brimevio.plus.notification.actions.AppAction
import co.brimevio.plus.notification.actions.CafeBazaarRateAction
import co.brimevio.plus.notification.actions.DialogAction
import co.brimevio.plus.notification.actions.DismissAction
import co.brimevio.plus.notification.actions.DownloadAndWebViewAction
import co.brimevio.plus.notification.actions.DownloadAppAction
import co.brimevio.plus.notification.actions.FallbackAction
import co.brimevio.plus.notification.actions.IntentAction
import co.brimevio.plus.notification.actions.UrlAction
import co.brimevio.plus.notification.actions.UserActivityAction
import co.brimevio.plus.notification.actions.WebViewAction
import co.brimevio.plus.notification.messages.downstream.NotificationButton
import co.brimevio.plus.utils.moshi.MapJsonAdapter
import co.brimevio.plus.utils.moshi.requireString
import co.brimevio.plus.utils.moshi.string
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/*
 * The JSON adapters of the notification actions, registered per "action_type" code in
 * app.notification.ActionAdapterConfig. The label itself is read and written by
 * RuntimeJsonAdapterFactory.
 */

/** Adapter of an action with no fields of its own. */
private class NoFieldAdapter<T>(private val create: () -> T) : MapJsonAdapter<T>() {
    /**
     * The map's contents are ignored, so any fields the JSON carries are dropped and a new
     * instance is made on every read.
     */
    override fun fromMap(map: Map<String, Any?>): T = create()
    override fun toMap(value: T): Map<String, Any?> = emptyMap()
}

object DismissActionAdapterFactory : (Moshi) -> JsonAdapter<DismissAction> {
    override fun invoke(moshi: Moshi): JsonAdapter<DismissAction> = NoFieldAdapter { DismissAction() }
}

object AppActionAdapterFactory : (Moshi) -> JsonAdapter<AppAction> {
    override fun invoke(moshi: Moshi): JsonAdapter<AppAction> = NoFieldAdapter { AppAction() }
}

object CafeBazaarRateActionAdapterFactory : (Moshi) -> JsonAdapter<CafeBazaarRateAction> {
    override fun invoke(moshi: Moshi): JsonAdapter<CafeBazaarRateAction> = NoFieldAdapter { CafeBazaarRateAction() }
}

object FallbackActionAdapterFactory : (Moshi) -> JsonAdapter<FallbackAction> {
    override fun invoke(moshi: Moshi): JsonAdapter<FallbackAction> = NoFieldAdapter { FallbackAction() }
}

object UrlActionAdapterFactory : (Moshi) -> JsonAdapter<UrlAction> {
    override fun invoke(moshi: Moshi): JsonAdapter<UrlAction> = object : MapJsonAdapter<UrlAction>() {
        override fun fromMap(map: Map<String, Any?>) = UrlAction(map.requireString("url"))
        // There is no null filter here: url is read with requireString, the accessor this file
        // uses for every field it never leaves out when writing.
        override fun toMap(value: UrlAction) = mapOf("url" to value.url)
    }
}

object WebViewActionAdapterFactory : (Moshi) -> JsonAdapter<WebViewAction> {
    override fun invoke(moshi: Moshi): JsonAdapter<WebViewAction> = object : MapJsonAdapter<WebViewAction>() {
        override fun fromMap(map: Map<String, Any?>) = WebViewAction(map.requireString("url"))
        override fun toMap(value: WebViewAction) = mapOf("url" to value.url)
    }
}

object IntentActionAdapterFactory : (Moshi) -> JsonAdapter<IntentAction> {
    override fun invoke(moshi: Moshi): JsonAdapter<IntentAction> = object : MapJsonAdapter<IntentAction>() {
        override fun fromMap(map: Map<String, Any?>) = IntentAction(
            action = map.string("action"),
            uri = map.string("uri"),
            categories = (map["category"] as? List<*>)?.map { it.toString() } ?: emptyList(),
            packageName = map.string("market_package_name")
        )
        // categories is never null, so it survives filterValues and an empty list is written as
        // []. Only action, uri and market_package_name can be dropped.
        override fun toMap(value: IntentAction) = mapOf(
            "action" to value.action, "uri" to value.uri, "category" to value.categories,
            "market_package_name" to value.packageName
        ).filterValues { it != null }
    }
}

object DialogActionAdapterFactory : (Moshi) -> JsonAdapter<DialogAction> {
    override fun invoke(moshi: Moshi): JsonAdapter<DialogAction> = object : MapJsonAdapter<DialogAction>() {
        // Created once per adapter instance and reused for every button, both on read and on
        // write.
        private val buttonAdapter = moshi.adapter(NotificationButton::class.java)
        override fun fromMap(map: Map<String, Any?>) = DialogAction(
            title = map.string("title"),
            content = map.string("content"),
            iconUrl = map.string("icon"),
            buttons = (map["buttons"] as? List<*>)?.mapNotNull { buttonAdapter.fromJsonValue(it) } ?: emptyList()
        )
        // buttons is always written, even when empty; title, content and icon are dropped when
        // null.
        override fun toMap(value: DialogAction) = mapOf(
            "title" to value.title, "content" to value.content, "icon" to value.iconUrl,
            "buttons" to value.buttons.map { buttonAdapter.toJsonValue(it) }
        ).filterValues { it != null }
    }
}

object DownloadAppActionAdapterFactory : (Moshi) -> JsonAdapter<DownloadAppAction> {
    override fun invoke(moshi: Moshi): JsonAdapter<DownloadAppAction> = object : MapJsonAdapter<DownloadAppAction>() {
        override fun fromMap(map: Map<String, Any?>) = DownloadAppAction(
            downloadUrl = map.requireString("dl_url"),
            packageName = map.requireString("package_name"),
            title = map.string("notif_title")
        )
        // Only notif_title can be null, so it is the only key that filterValues can remove.
        override fun toMap(value: DownloadAppAction) = mapOf(
            "dl_url" to value.downloadUrl, "package_name" to value.packageName, "notif_title" to value.title
        ).filterValues { it != null }
    }
}

object DownloadAndWebViewActionAdapterFactory : (Moshi) -> JsonAdapter<DownloadAndWebViewAction> {
    override fun invoke(moshi: Moshi): JsonAdapter<DownloadAndWebViewAction> = object : MapJsonAdapter<DownloadAndWebViewAction>() {
        override fun fromMap(map: Map<String, Any?>) = DownloadAndWebViewAction(
            downloadUrl = map.requireString("dl_url"),
            packageName = map.requireString("package_name"),
            webViewUrl = map.requireString("webview_url"),
            title = map.string("notif_title")
        )
        override fun toMap(value: DownloadAndWebViewAction) = mapOf(
            "dl_url" to value.downloadUrl, "package_name" to value.packageName,
            "webview_url" to value.webViewUrl, "notif_title" to value.title
        ).filterValues { it != null }
    }
}

object UserActivityAdapterFactory : (Moshi) -> JsonAdapter<UserActivityAction> {
    override fun invoke(moshi: Moshi): JsonAdapter<UserActivityAction> = object : MapJsonAdapter<UserActivityAction>() {
        override fun fromMap(map: Map<String, Any?>) = UserActivityAction(
            activityClassName = map.requireString("action_data"),
            extras = (map["action_extras"] as? Map<*, *>)?.entries
                ?.associate { it.key.toString() to it.value.toString() } ?: emptyMap()
        )
        // Nothing is filtered here: extras is never null, so an empty map is written as {}.
        override fun toMap(value: UserActivityAction) = mapOf(
            "action_data" to value.activityClassName, "action_extras" to value.extras
        )
    }
}
