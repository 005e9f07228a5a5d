/*
 * Configures a Moshi builder to read notification actions as the right subclass, chosen by the
 * one-letter tag in each JSON object's "action_type" field. Each tag maps to one action class and
 * the adapter factory that reads it. A fallback adapter factory and a FallbackAction value are set
 * on the same lookup. The object is itself a function of Moshi.Builder, so a caller applies it to
 * a builder before building the Moshi instance.
 */
package app.notification

import app.notification2.AppActionAdapterFactory
import app.notification2.CafeBazaarRateActionAdapterFactory
import app.notification2.DialogActionAdapterFactory
import app.notification2.DismissActionAdapterFactory
import app.notification2.DownloadAndWebViewActionAdapterFactory
import app.notification2.DownloadAppActionAdapterFactory
import app.notification2.FallbackActionAdapterFactory
import app.notification2.IntentActionAdapterFactory
import app.notification2.NotificationHandler
import app.notification2.UrlActionAdapterFactory
import app.notification2.UserActivityAdapterFactory
import app.notification2.WebViewActionAdapterFactory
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
import co.brimevio.plus.utils.moshi.RuntimeJsonAdapterFactory
import com.squareup.moshi.Moshi

object ActionAdapterConfig : (Moshi.Builder) -> Unit {
    override fun invoke(moshiBuilder: Moshi.Builder) {
        // The lookup is registered for the NotificationHandler base type. Only requests for that
        // type are resolved through these tags.
        val runtimeTypeFactory = RuntimeJsonAdapterFactory(NotificationHandler::class.java, "action_type")
        // For example, an action whose "action_type" is "D" is read as DismissAction using
        // DismissActionAdapterFactory.
        runtimeTypeFactory.registerSubtype("D", DismissAction::class.java, DismissActionAdapterFactory)
        runtimeTypeFactory.registerSubtype("A", AppAction::class.java, AppActionAdapterFactory)
        runtimeTypeFactory.registerSubtype("U", UrlAction::class.java, UrlActionAdapterFactory)
        runtimeTypeFactory.registerSubtype("I", IntentAction::class.java, IntentActionAdapterFactory)
        runtimeTypeFactory.registerSubtype("C", CafeBazaarRateAction::class.java, CafeBazaarRateActionAdapterFactory)
        runtimeTypeFactory.registerSubtype("G", DialogAction::class.java, DialogActionAdapterFactory)
        runtimeTypeFactory.registerSubtype("L", DownloadAppAction::class.java, DownloadAppActionAdapterFactory)
        runtimeTypeFactory.registerSubtype("W", WebViewAction::class.java, WebViewActionAdapterFactory)
        runtimeTypeFactory.registerSubtype("O", DownloadAndWebViewAction::class.java, DownloadAndWebViewActionAdapterFactory)
        runtimeTypeFactory.registerSubtype("T", UserActivityAction::class.java, UserActivityAdapterFactory)
        // The fallback factory and value belong to this same NotificationHandler lookup, not to
        // Moshi as a whole.
        runtimeTypeFactory.fallbackAdapterFactory = FallbackActionAdapterFactory
        runtimeTypeFactory.fallbackValue = FallbackAction()

        // Moshi consults added factories in the order they were added. The runtime-type factory
        // therefore gets the first chance at each requested type, ahead of AdapterFactory.
        moshiBuilder.add(runtimeTypeFactory)
        moshiBuilder.add(AdapterFactory)
    }
}
