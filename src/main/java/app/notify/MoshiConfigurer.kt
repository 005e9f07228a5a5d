package app.notify

import co.brimevio.plus.BackoffPolicyAdapter
import co.brimevio.plus.messaging.UpstreamMessageState
import co.brimevio.plus.utils.NetworkType
import com.squareup.moshi.Moshi

/** Adds the common moshi adapters to a builder */
object MoshiConfigurer : (Moshi.Builder) -> Unit {

    override fun invoke(it: Moshi.Builder) {
        // Moshi tries adapters in the order they are added, so the factory wins over later entries
        // for the same type.
        it.run {
            add(MessageAdapterFactory.instance) // Message adapter factory
            add(UpstreamMessageState.Adapter()) // Add common json adapters
            add(NetworkType.Adapter())
            add(BackoffPolicyAdapter())
        }
    }
}
