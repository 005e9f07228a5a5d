package r5

import android.util.Pair
import androidx.collection.ArrayMap
import com.google.android.gms.tasks.Task

/**
 * Stand-in for firebase-messaging's RequestDeduplicator: the requests in flight ([b]), by key, so
 * a request already running is not started twice.
 */
class i_2 {
    @JvmField
    val b: MutableMap<Pair<*, *>, Task<*>> = ArrayMap()
}
