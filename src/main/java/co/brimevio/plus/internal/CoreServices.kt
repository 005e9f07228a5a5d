/*
 * Builds the SDK's core objects once, in field order, and hands them out through CoreComponent, so
 * each getter returns the same instance for the life of this object. Later fields take earlier
 * ones as constructor arguments, so the declaration order matters: config needs moshi, the message
 * store needs moshi and config, and the hub needs the scheduler, store, lifecycle and a
 * ParcelSender.
 */
package co.brimevio.plus.internal

import android.content.Context
import app.internal.BrimevioConfig
import app.internal.BrimevioMoshi
import app.messagestore.MessagingHub
import app.messagestore.UpstreamMessageStore
import app.tasks.TaskScheduler
import cache.AppDetailsCollector
import co.brimevio.plus.BrimevioLifecycle
import co.brimevio.plus.utils.HttpUtils
import core.CoreComponent
import messaging.ParcelSender
import utils.PersistentStorage

/**
 * The SDK's core services, each built once for the application [context] and shared with the other
 * components through [CoreComponent].
 */
class CoreServices(private val context: Context) : CoreComponent {
    private val moshi = BrimevioMoshi()
    private val config = BrimevioConfig(context, moshi)
    private val storage = PersistentStorage(context)
    private val taskScheduler = TaskScheduler(context)
    private val lifecycle = BrimevioLifecycle()
    private val messageStore = UpstreamMessageStore(moshi, config, context)
    /**
     * The ParcelSender is built on the same messageStore instance the hub gets, not on a second
     * store.
     */
    private val hub = MessagingHub(taskScheduler, messageStore, ParcelSender(messageStore, moshi), moshi, config, lifecycle)
    private val appDetails = AppDetailsCollector(context)
    private val httpUtils = HttpUtils()

    override fun context() = context
    override fun moshi() = moshi
    override fun messagingHub() = hub
    override fun appConfig() = config
    override fun taskScheduler() = taskScheduler
    override fun brimevioLifecycle() = lifecycle
    override fun appDetailsCollector() = appDetails
    override fun storage() = storage
    override fun httpUtils() = httpUtils
}
