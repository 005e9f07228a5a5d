/*
 * Exposes the core services as getters. Code outside injection reaches it through
 * ComponentRegistry.getComponent(CoreComponent::class.java); UpstreamSenderTask does this to get
 * the messaging hub.
 */
package core

import android.content.Context
import app.internal.BrimevioConfig
import app.internal.BrimevioMoshi
import app.messagestore.MessagingHub
import app.tasks.TaskScheduler
import cache.AppDetailsCollector
import co.brimevio.plus.BrimevioLifecycle
import utils.PersistentStorage
import co.brimevio.plus.utils.HttpUtils

/**
 * The SDK's core services, shared with the other components.
 */
interface CoreComponent {
    fun context(): Context
    fun moshi(): BrimevioMoshi
    fun messagingHub(): MessagingHub
    fun appConfig(): BrimevioConfig
    fun taskScheduler(): TaskScheduler
    fun brimevioLifecycle(): BrimevioLifecycle
    fun appDetailsCollector(): AppDetailsCollector
    fun storage(): PersistentStorage
    fun httpUtils(): HttpUtils
}
