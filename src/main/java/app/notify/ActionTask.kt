/*
 * Bundles several unrelated jobs into one Callable: `kind` picks the job and decides how `source`
 * and `payload` are cast. Kinds 0 and 5 pass `payload` to a tag sender or a notification handler.
 * Kinds 1 and 2 edit analytics goal state, 3 starts location updates, 4 builds a notification, 6
 * may play a custom sound before handing the notification on, and any other kind downloads a
 * message's sound. If `kind` is paired with the wrong source or payload types, `call()` throws a
 * ClassCastException.
 */
package app.notify

import android.app.Notification
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.View
import android.widget.Switch
import android.widget.TextView
import analytics.goal.GoalStore
import analytics.goal.ViewGoalData
import analytics.types.ViewGoalType
import app.core.CrossProcessLock
import app.handler.NotificationEvent
import app.notification2.NotificationHandler
import app.location.LocationTracker
import app.logging.Logs
import app.notification.NotificationPipeline
import app.notification.PlaySoundAction
import app.notification.StopSoundAction
import app.support.SupportUtils.Companion.millisToTimeout as millis
import app.support.SupportUtils.Companion.secondsToTimeout as seconds
import co.brimevio.plus.messages.upstream.TagSubscriptionMessage
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import compat.NotificationBuilder
import java.util.concurrent.Callable
import cache.TimeSpan
import io.reactivex.Completable
import io.reactivex.Single

/** Runs one of several small tag, goal and notification jobs, chosen by [kind]. */
class ActionTask(val source: Any?, val payload: Any?, val kind: Int) : Callable<Any?> {

    /**
     * The result type depends on `kind`: Unit for 0, 1, 2 and 5, the location subject's current
     * value for 3, a Notification for 4, a Single of the notification for 6, and the download
     * result, or null when there is no sound URL, for any other kind.
     */
    override fun call(): Any? = when (kind) {
        0 -> {
            (source as TagManager).sender.sendUpstream(TagSubscriptionMessage(payload as Map<String,Any>))
            Unit
        }
        1 -> {
            val store = source as GoalStore
            val toRemove = payload as Set<String>
            val goals = store.definedGoals.filter { it.name in toRemove }
            // Only counts are compared, so asking to remove names a and b when only a is defined
            // logs one warning but still removes a.
            if (goals.size < toRemove.size)
                Logs.logger.warnTagged("Analytics", "Goal", "Could not remove some analytics goals since they could not be found")
            // Matching keys are first collected into a new list, so neither map is changed while
            // its key set is being iterated.
            for (gid in store.definedGoalsDataSet.keys.filter { it.name in toRemove }) store.definedGoalsDataSet.remove(gid)
            for (goal in store.definedViewGoalsDataSet.keys.filter { it.name in toRemove }) store.definedViewGoalsDataSet.remove(goal)
            for (goal in goals) store.definedGoals.remove(goal)
            Unit
        }
        2 -> {
            val goal = source as ViewGoalData
            // A view of the wrong class records an error marker as the value instead of throwing,
            // while goal types other than TEXT and SWITCH are left untouched and count as success.
            val success = when (goal.type) {
                ViewGoalType.TEXT -> ((payload as View) as? TextView)?.let { goal.value = it.text.toString(); true } ?: false
                ViewGoalType.SWITCH -> ((payload as View) as? Switch)?.let { goal.value = it.isChecked.toString(); true } ?: false
                else -> true
            }
            if (!success) {
                Logs.logger.errorTagged("Analytics", "Goal", "Type mismatch occurred while processing updated view goal data, the view goal will be ignored",
                        "Goal Name" to goal.name, "View Id" to goal.viewId, "Expected Type" to goal.type, "Actual Type" to (payload as View).javaClass.simpleName)
                goal.value = "stat_error_view_goal"
            }
            Unit
        }
        3 -> {
            val lt = source as LocationTracker
            lt.requestLocationUpdates(payload as TimeSpan)
            // Returns whatever the subject holds at this moment, which need not come from the
            // request just made.
            lt.locationSubject.value
        }
        4 -> (payload as NotificationBuilder).build()
        5 -> {
            (source as NotificationHandler).handle(payload as NotificationEvent)
            Unit
        }
        6 -> {
            val holder = source as NotificationPipeline
            val audioManager = holder.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val silentSwitch = audioManager.ringerMode
            val notif = payload as Notification
            // Vibrate mode only adds vibration, while silent mode, or normal mode without a custom
            // sound, returns the notification unchanged.
            if (silentSwitch == AudioManager.RINGER_MODE_VIBRATE) {
                notif.defaults = notif.defaults or Notification.DEFAULT_VIBRATE
                Single.just(notif)
            } else if (silentSwitch == AudioManager.RINGER_MODE_NORMAL && holder.message.d() && holder.notificationSettings.isCustomSoundEnabled()) {
                notif.defaults = notif.defaults or Notification.DEFAULT_VIBRATE
                val soundPath = holder.imageLoader.download(holder.message.soundUrl!!)
                if (soundPath != null) {
                    // A negative setting means no limit was configured
                    val maxDuration = holder.config.getLong("notif_max_sound_duration", -1L)
                    // A negative setting gives a five-second limit, and any other value is passed
                    // to `millis`, so 3000 becomes `millis(3000)`.
                    val sound = CrossProcessLock(soundPath, if (maxDuration < 0) seconds(5L) else millis(maxDuration))
                    val player = MediaPlayer()
                    // doFinally runs the stop action whether playback completes, fails or is
                    // disposed, and the notification is emitted only after playback completes.
                    Completable.fromAction(PlaySoundAction(sound, player)).doFinally(StopSoundAction(sound, player)).toSingleDefault(notif)
                } else {
                    Single.just(notif)
                }
            } else {
                Single.just(notif)
            }
        }
        else -> (payload as NotificationMessage).soundUrl?.let { (source as NotificationPipeline).imageLoader.download(it) }
    }
}
