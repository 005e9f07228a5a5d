/*
 * Upstream send priorities, which Moshi reads and writes by each one's lowercase @Json name.
 */
package app.messagestore

import com.squareup.moshi.Json

enum class SendPriority {
    @Json(name = "whenever") WHENEVER,
    @Json(name = "buffer") BUFFER,
    @Json(name = "late") LATE,
    @Json(name = "soon") SOON,
    @Json(name = "immediate") IMMEDIATE
}
