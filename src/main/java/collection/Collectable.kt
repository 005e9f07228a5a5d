package collection

import app.messagestore.PendingUpstreamMessage
import co.brimevio.plus.dranorio.CollectorSettings
import io.reactivex.Observable

/**
 * A kind of device data that is collected on a schedule and sent upstream. [id] names it in config
 * keys and task names; [defaultSettings] apply unless the SDK config overrides them.
 */
abstract class Collectable(
    val id: String,
    val defaultSettings: CollectorSettings,
    val requiresNetwork: Boolean
) {
    /**
     * Gathers the data; every message emitted is sent upstream.
     */
    abstract fun collect(): Observable<PendingUpstreamMessage>
}
