package p4

import com.google.android.gms.common.internal.TelemetryData

/**
 * Stand-in for Play services' client telemetry service (not public in the library): [n] logs the
 * telemetry data.
 */
interface b_2 {
    fun n(data: TelemetryData)
}
