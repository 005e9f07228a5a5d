package co.brimevio.plus.analytics.tasks

import android.content.Context
import androidx.work.WorkerParameters
import app.di.SessionFlowManager
import app.tasks.BaseTask
import config.ComponentRegistry
import co.brimevio.plus.internal.ComponentNotAvailableException
import tasks.TaskWorker
import kotlin.reflect.KClass

/**
 * Runs once the app has been left for the session end threshold (it is cancelled when an activity
 * resumes first) and ends the analytics session.
 */
class SessionEndDetectorTask(context: Context, params: WorkerParameters) : TaskWorker(context, params) {
    override fun perform(): Result {
        val sessionFlow = ComponentRegistry.instance.getComponent(SessionFlowManager::class.java)
            ?: throw ComponentNotAvailableException("SessionFlowManager")
        sessionFlow.endSession()
        return Result.success()
    }

    object Options : BaseTask() {
        override val taskClass: KClass<out TaskWorker> = SessionEndDetectorTask::class
        override val taskName = "brimevio_session_end_detector"
    }
}
