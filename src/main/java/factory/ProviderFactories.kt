package factory

import actions.ActionRunner
import android.content.Context
import app.internal.BrimevioConfig
import app.internal.BrimevioMoshi
import app.messagestore.MessagingHub
import app.notification.NotificationDependencies
import app.notification.NotificationErrorHandler
import app.notification.NotificationInteractionStore
import app.notification.NotificationReporter
import app.notification.NotificationSettings
import app.notification.NotificationStorage
import co.brimevio.plus.utils.FileDownloader
import co.brimevio.plus.utils.HttpUtils
import javax.inject.Provider
import utils.PersistentStorage

/*
 * Factories of the notification component: each builds, on every get(), the product its [kind]
 * names from the values of its providers, taken in order. A provider whose value is not of the
 * type the kind expects fails with ClassCastException on get().
 */

/** Kind 7: NotificationSettings(context, storage); kind 8: NotificationStorage(moshi, storage). */
class DualProviderFactory<T>(private val first: Provider<*>, private val second: Provider<*>, private val kind: Int) : Provider<T> {
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (kind) {
        7 -> NotificationSettings(first.get() as Context, second.get() as PersistentStorage)
        8 -> NotificationStorage(first.get() as BrimevioMoshi, second.get() as PersistentStorage)
        else -> throw IllegalArgumentException("DualProviderFactory has no kind $kind")
    } as T
}

/**
 * Kind 10: FileDownloader(context, httpUtils); kind 7: NotificationReporter(hub, errorHandler);
 * kind 6: ActionRunner(moshi, context).
 */
class PairProviderFactory<T>(private val first: Provider<*>, private val second: Provider<*>, private val kind: Int) : Provider<T> {
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (kind) {
        10 -> FileDownloader(first.get() as Context, second.get() as HttpUtils)
        7 -> NotificationReporter(first.get() as MessagingHub, second.get() as NotificationErrorHandler)
        6 -> ActionRunner(first.get() as BrimevioMoshi, second.get() as Context)
        else -> throw IllegalArgumentException("PairProviderFactory has no kind $kind")
    } as T
}

/** Kind 2: NotificationInteractionStore(hub, settings, storage, notificationStorage). */
class QuadProviderFactory<T>(
    private val first: Provider<*>,
    private val second: Provider<*>,
    private val third: Provider<*>,
    private val fourth: Provider<*>,
    private val kind: Int
) : Provider<T> {
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (kind) {
        2 -> NotificationInteractionStore(first.get() as MessagingHub, second.get() as NotificationSettings,
            third.get() as PersistentStorage, fourth.get() as NotificationStorage)
        else -> throw IllegalArgumentException("QuadProviderFactory has no kind $kind")
    } as T
}

/** Kind 1: NotificationDependencies(context, settings, errorHandler, fileDownloader, config, moshi). */
class SixProviderFactory<T>(
    private val first: Provider<*>,
    private val second: Provider<*>,
    private val third: Provider<*>,
    private val fourth: Provider<*>,
    private val fifth: Provider<*>,
    private val sixth: Provider<*>,
    private val kind: Int
) : Provider<T> {
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (kind) {
        1 -> NotificationDependencies(first.get() as Context, second.get() as NotificationSettings,
            third.get() as NotificationErrorHandler, fourth.get() as FileDownloader,
            fifth.get() as BrimevioConfig, sixth.get() as BrimevioMoshi)
        else -> throw IllegalArgumentException("SixProviderFactory has no kind $kind")
    } as T
}
