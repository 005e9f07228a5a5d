package app.mapdata

import c6.r_2
import app.messagestore.DiagnosticsProvider

/**
 * Diagnostics provider that always reports the same map it was built with.
 */
class ConstantMapSource(val values: Map<String, Any>) : DiagnosticsProvider() {
    override fun collectDiagnostics(): r_2<Map<String, Any>> = r_2.j(values)
}
