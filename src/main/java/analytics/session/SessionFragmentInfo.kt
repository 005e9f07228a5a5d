/*
 * Represents a fragment in a parent chain and decides whether the session records it. A fragment's
 * key and depth come from its ancestors. The app config read through ComponentRegistry decides
 * tracking, and isTracked exposes that result.
 */
package analytics.session

import core.CoreComponent
import config.ComponentRegistry

class SessionFragmentInfo(
    val name: String,
    val activity: String,
    val fragmentId: String,
    val parent: SessionFragmentInfo?
) {
    /**
     * The key is built once at construction. A root "f1" in "Main" gets key "f1_Main_". A child
     * "f2" in "Detail" under that root gets key "f2_Detail_Main_".
     */
    val key = fragmentId + "_" + activity + "_" + path()

    val containerKey get() = key
    val fragmentName get() = name
    val activityName get() = activity

    /**
     * The path recurses up the parents, adding each ancestor's activity plus "_". A root yields
     * "".
     */
    fun path(): String {
        return parent?.let { p ->
            p.activity + "_" + p.path()
        } ?: ""
    }

    /**
     * A root has depth 0 and its child has depth 1. With the default limit of 2, only depths 0 and
     * 1 pass.
     */
    val depth: Int = (parent?.depth ?: -1) + 1

    // Added when there is no config, when the flow is enabled within the depth limit and not excepted,
    // or when the flow is disabled but this fragment is excepted
    val shouldBeAddedToSession: Boolean by lazy {
        // The lazy block reads the config on first access only, so later config changes are not
        // seen by this instance.
        val config = ComponentRegistry.instance.getComponent(CoreComponent::class.java)?.appConfig()
        config == null ||
            (config.getBoolean("session_fragment_flow_enabled", true) &&
                depth < config.getInteger("session_fragment_flow_depth_limit", 2) &&
                !config.getStringList("session_fragment_flow_exception_list", listOf()).contains(key)) ||
            (!config.getBoolean("session_fragment_flow_enabled", true) &&
                config.getStringList("session_fragment_flow_exception_list", listOf()).contains(key))
    }

    fun isTracked() = shouldBeAddedToSession

    /**
     * Comparing key also compares the ancestor activities, so identical fragments under different
     * parent chains are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SessionFragmentInfo
        if (name != other.name) return false
        if (activity != other.activity) return false
        if (fragmentId != other.fragmentId) return false
        if (key != other.key) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + activity.hashCode()
        result = 31 * result + fragmentId.hashCode()
        result = 31 * result + key.hashCode()
        return result
    }
}
