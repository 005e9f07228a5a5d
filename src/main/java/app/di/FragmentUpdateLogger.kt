/*
 * Logs at trace level that a fragment update of the session flow has finished. Kind 0 reports an
 * update caused by a fragment resume, and any other kind reports a duration update. Both branches
 * cast the handler to FragmentResumeHandler to read the session id, so only that handler type may
 * be passed in.
 */
package app.di

import fragments.FragmentInfo
import app.logging.Logs as Logging
import io.reactivex.functions.Action

/**
 * Logs a completed fragment update of the session flow, selected by [kind].
 */
class FragmentUpdateLogger(val handler: Any, val fragment: FragmentInfo, val kind: Int) : Action {
    override fun run() {
        val owner = handler
        when (kind) {
            
            0 -> {
                val result = owner
                val result1 = (result as FragmentResumeHandler).sessionFlow
                Logging.logger.trace("Session", "SessionFlow was updated due to fragment resume",
                        "Session Id" to result1.sessionIdProvider.sessionId, "Fragment" to
                        fragment.fragmentName)
            }
            
            
            else -> {
                val result = owner
                val result1 = (result as FragmentResumeHandler).sessionFlow
                Logging.logger.trace("Session", "Fragment duration was updated in the sessionFlow",
                        "Session Id" to result1.sessionIdProvider.sessionId, "Fragment" to
                        fragment.fragmentName)
            }

        }
    }
}
