/*
 * Lets one provider class build either of two notification objects from three upstream providers,
 * choosing the constructor by kind. Each get() reads all three providers again.
 */
package app.notify

import android.content.Context
import app.internal.BrimevioConfig
import app.internal.BrimevioMoshi
import app.messagestore.MessagingHub
import app.notification.NotificationErrorHandler
import app.notification.NotificationEventReporter
import app.notification.NotificationSettings
import javax.inject.Provider
import utils.PersistentStorage

/**
 * Builds, on every get(), kind 1: NotificationErrorHandler(config, storage, moshi); kind 2:
 * NotificationEventReporter(context, settings, hub), from its providers' values in order.
 */
class TripleProviderFactory<T>(
    private val first: Provider<*>,
    private val second: Provider<*>,
    private val third: Provider<*>,
    private val kind: Int
) : Provider<T> {
    /**
     * T is erased, so the cast checks nothing here; a mismatch between kind and T fails later,
     * where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (kind) {
        // The providers must be given in constructor order; a provider of the wrong type throws
        // ClassCastException at this point.
        1 -> NotificationErrorHandler(first.get() as BrimevioConfig, second.get() as PersistentStorage, third.get() as BrimevioMoshi)
        2 -> NotificationEventReporter(first.get() as Context, second.get() as NotificationSettings, third.get() as MessagingHub)
        else -> throw IllegalArgumentException("TripleProviderFactory has no kind $kind")
    } as T
}
