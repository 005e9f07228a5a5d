/*
 * Reports a fixed map as diagnostics, wrapped in an already-completed Single.
 */
package app.mapdata

import io.reactivex.Single
import app.messagestore.DiagnosticsProvider

class ConstantMapSource(val values: Map<String, Any>) : DiagnosticsProvider() {
    override fun collectDiagnostics(): Single<Map<String, Any?>> = Single.just(values)
}
