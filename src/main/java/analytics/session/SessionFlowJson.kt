/*
 * Converts the session flow between SessionActivity and SessionFragment objects and the plain
 * lists and maps that Moshi's readJsonValue and jsonValue use. Fragment flows nest: each fragment
 * visit holds its own map from container key to visits, so both directions recurse to any depth.
 */
package analytics.session

import co.brimevio.plus.analytics.session.SessionActivity
import co.brimevio.plus.analytics.session.SessionFragment
import co.brimevio.plus.utils.moshi.long
import co.brimevio.plus.utils.moshi.requireString
import co.brimevio.plus.utils.moshi.string

/**
 * The JSON value form (lists and maps) of a session flow, used to store it and to send it.
 */
internal object SessionFlowJson {
    /**
     * A null flow reads as an empty list. A missing start_time or duration becomes 0, while a
     * missing name throws.
     */
    @Suppress("UNCHECKED_CAST")
    fun fromJsonValue(flow: Any?): List<SessionActivity> = (flow as List<Map<String, Any?>>? ?: emptyList()).map {
        SessionActivity(
            it.requireString("name"), it.long("start_time") ?: 0L, it.long("duration") ?: 0L,
            flowsFromJsonValue(it["fragment_flows"]), it.string("src_notif")
        )
    }

    /**
     * "src_notif" is written even when it is null, and string() reads it back.
     */
    fun toJsonValue(flow: List<SessionActivity>): List<Map<String, Any?>> = flow.map {
        linkedMapOf(
            "name" to it.name, "start_time" to it.startTime, "duration" to it.duration,
            "fragment_flows" to flowsToJsonValue(it.fragmentFlows), "src_notif" to it.sourceNotifMessageId
        )
    }

    /**
     * Mutable, insertion-ordered results keep container and visit order, so later visits can be
     * appended in place. A missing "fragment_flows" gives an empty map, which ends the recursion.
     */
    @Suppress("UNCHECKED_CAST")
    private fun flowsFromJsonValue(flows: Any?): MutableMap<String, MutableList<SessionFragment>> =
        (flows as Map<String, List<Map<String, Any?>>>? ?: emptyMap()).mapValuesTo(linkedMapOf()) { entry ->
            entry.value.mapTo(mutableListOf()) {
                SessionFragment(
                    it.requireString("name"), it.long("start_time") ?: 0L, it.long("duration") ?: 0L,
                    flowsFromJsonValue(it["fragment_flows"])
                )
            }
        }

    /**
     * This mirrors flowsFromJsonValue and recurses into each visit's own fragment flows.
     */
    private fun flowsToJsonValue(flows: Map<String, List<SessionFragment>>): Map<String, Any?> =
        flows.mapValues { entry ->
            entry.value.map {
                linkedMapOf(
                    "name" to it.name, "start_time" to it.startTime, "duration" to it.duration,
                    "fragment_flows" to flowsToJsonValue(it.fragmentFlows)
                )
            }
        }
}
