package app.callbacks

import app.support.SupportUtils
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * Completes [completion] with the result of a Play services call. Kind 17: a status call, which
 * succeeds for a non-positive status code and fails with an ApiException otherwise.
 */
class TaskCallbacks(val completion: TaskCompletionSource<*>, val kind: Int) {
    @Suppress("UNCHECKED_CAST")
    fun onResult(status: Status) {
        SupportUtils.setResultOrApiException(status, null, completion as TaskCompletionSource<Any?>)
    }
}
