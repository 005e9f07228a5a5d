package app.di

import analytics.session.SessionFragmentInfo
import app.logging.Logs
import co.brimevio.plus.analytics.AnalyticsException
import io.reactivex.functions.Consumer

/**
 * Logs a failed fragment update of the session flow: kind 0 on fragment resume, any other kind
 * on fragment pause. [handler] is the FragmentResumeHandler that ran the update.
 */
class FragmentErrorLogger(val handler: FragmentResumeHandler, val fragment: SessionFragmentInfo, val kind: Int) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val message = if (kind == 0) "Error trying to update session flow on fragment resume"
        else "Error trying to update fragment duration in sessionFlow"
        Logs.logger.errorCause(
            "Session", message, throwable,
            "Session Id" to handler.sessionFlow.sessionIdProvider.sessionId,
            "Fragment" to fragment.name,
            *((throwable as? AnalyticsException)?.data ?: emptyArray())
        )
    }
}
