/*
 * One class fills three roles: a predicate that accepts entries in the Stored state, an error
 * mapper that returns an empty list, and a Firebase ComponentFactory that delegates to the
 * component factory of DefaultUserAgentPublisher. The companion holds three instances named by
 * role, and each instance implements all three roles.
 */
package app.messagestore

import co.brimevio.plus.messaging.UpstreamMessageState
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.platforminfo.DefaultUserAgentPublisher
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

internal class UpstreamStateFilter : Predicate<UpstreamMessageEntry>,
    Function<Throwable, List<Any?>>,
    ComponentFactory<Any> {

    override fun test(it: UpstreamMessageEntry): Boolean {
        return it.messageState is UpstreamMessageState.Stored
    }

    /**
     * Any throwable becomes an empty list, so a failure downstream looks the same as finding no
     * entries.
     */
    override fun apply(it: Throwable): List<Any?> {
        // Errors are mapped to an empty result
        return emptyList()
    }

    override fun create(container: ComponentContainer): Any {
        return DefaultUserAgentPublisher.component().factory.create(container)
    }

    companion object {
        val CONNECTED_FILTER = UpstreamStateFilter()
        val STATE_LOADER = UpstreamStateFilter()
        val ERROR_MAPPER = UpstreamStateFilter()
    }
}
