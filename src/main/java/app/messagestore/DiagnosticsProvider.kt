/*
 * Provides diagnostics as a single asynchronous key-value map; collecting them may throw
 * ComponentNotAvailableException.
 */
package app.messagestore

import co.brimevio.plus.internal.ComponentNotAvailableException

abstract class DiagnosticsProvider {
    @Throws(ComponentNotAvailableException::class)
    abstract fun collectDiagnostics(): io.reactivex.Single<Map<String, Any?>>
}
