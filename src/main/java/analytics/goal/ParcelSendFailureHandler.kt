/*
 * Runs as a no-argument function whose meaning depends on kind: 0 forwards a goal-button click and
 * then updates view goals and reports the button goal, while any other kind reacts to a parcel
 * that failed to send through fcm. For a failure, the parcel's messages are found among the failed
 * pending messages. A too-big parcel is then completed if it holds one message or split into two
 * halves for retry. Any other cause marks the messages for retry with a backoff delay. Both
 * failure paths end by enqueuing a ParcelFailedEvent on the courier's sender.
 */
package analytics.goal

import android.view.View
import com.google.firebase.messaging.SendException as MessageSendException
import co.brimevio.plus.fcm.FcmParcelTooBigException
import co.brimevio.plus.messaging.ParcelSendException as ParcelSendingException
import co.brimevio.plus.messaging.ParcelTooBigException
import co.brimevio.plus.messaging.UpstreamMessageState
import executors.runOnCpuThread
import fcmcourier.FcmSendListener
import fcmcourier.ParcelFailedEvent
import app.logging.Logs.logger as AppLogging
import app.messagestore.ParcelSplitReporter
import messagestore.ErrorAggregator
import messagestore.FlushRetryAction
import app.messagestore.ParcelFlushAction
import app.utils.rx.subscribeSafely
import app.support.SupportUtils
import app.threading.BrimevioSchedulers
import utils.DelayedTask
import utils.DelayedValueTask
import app.utils.IdGenerator
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.pow

/**
 * For [kind] 0 handles a click on a goal button; otherwise handles a failed fcm parcel send
 * based on the cause that caused the failure.
 */
class ParcelSendFailureHandler(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : () -> Unit {
  override fun invoke() {
    when (kind) {
      0 -> {
        // The original click listener, if any, runs first with the clicked view, before any goal
        // handling.
        val listener = second as View.OnClickListener?
        listener?.onClick(third as View?)
        val clickListener = first as GoalButtonClickListener
        val viewGoalsUpdate = clickListener.goalProcessManager.viewGoalHandler.updateViewGoals(
            clickListener.goal.viewGoalDataList,
            clickListener.fragment
        )
        val goalHandling = clickListener.goalProcessManager.buttonGoalHandler.onGoalReached(clickListener.goal)
        // View goals are updated before the button goal is handled, both subscribed on the cpu
        // scheduler through subscribeSafely under the Goal tag.
        viewGoalsUpdate.andThen(goalHandling).subscribeOn(BrimevioSchedulers.cpu).subscribeSafely(
            arrayOf("Goal"),
            null
        )
      }
      else -> handleParcelFailure()
    }
  }

  private fun handleParcelFailure() {
    val courier = (first as FcmSendListener).courier
    val parcelId = second as String
    val cause = third as Exception

    @Suppress("USELESS_CAST")
    val finalCause = if (cause is MessageSendException && cause.errorCode == 2) {
      FcmParcelTooBigException("FCM message is too big, unable to send", cause) as Exception
    } else {
      cause
    }

    val postOffice = courier.postOffice
    val relay = postOffice.messageStore

    // Only messages in the Failed state whose parcelId equals this parcel's id belong to the
    // parcel.
    val failed = relay.pendingMessages().filter { it.state is UpstreamMessageState.Failed }
    val parcelMessages = failed.filter {
      (it.state as? UpstreamMessageState.Failed)?.parcelId == parcelId
    }

    // The original message count is the hex number after the first '#' in the parcel id; for
    // example "abc#1a" gives 26, while an id without '#' or with a non-hex part gives -1.
    val messageCount = parcelId.split("#")
        .run { if (size < 2) null else this[1].toIntOrNull(16) } ?: -1

    when (finalCause) {
      is ParcelTooBigException -> {
        // A parcel holding a single message cannot be split any further
        val singleMessage = parcelMessages.isNotEmpty() &&
            (messageCount.takeIf { it > 0 } ?: parcelMessages.size) == 1

        if (parcelMessages.isEmpty()) {
          AppLogging.logException(
              "Messaging",
              ParcelSendingException(
                  "Parcel is too big error received for parcel that does not exist",
                  finalCause
              ),
              "Original Message Count" to messageCount
          )
        }

        // A single message is logged as an error with its type and size and then completed instead
        // of retried.
        if (singleMessage) {
          val promise = AppLogging.errorItem()
          promise.throwable = ParcelSendingException(
              "Parcel is too big for courier fcm but cannot be split any further",
              finalCause
          )
          promise.tag("Messaging")
          promise.extra("Courier", "fcm")
          promise.extra("Parcel Id", parcelId)
          promise.extra("Original Message Count", messageCount)
          promise.withData("Message Type", parcelMessages[0].message.messageType)
          promise.withData("Message Size", parcelMessages[0].messageLimit)
          AppLogging.submit(promise)

          parcelMessages.forEach { it.complete() }
        } else {
          // Both halves share one generated prefix and get the suffixes -1 and -2 as their retry
          // parcel ids.
          val firstPt = IdGenerator.generate(5)
          val firstHalf = UpstreamMessageState.Retry("$firstPt-1")
          val secondHalf = UpstreamMessageState.Retry("$firstPt-2")

          // The first half takes the extra message on odd counts: 5 messages give midPoint 3, so
          // indices 0 to 2 get the -1 state and 3 to 4 the -2 state.
          val midPoint = ceil(parcelMessages.size.toDouble() / 2).toInt()

          // Label the first half and second half of the messages
          parcelMessages.forEachIndexed { index, message ->
            message.setState(if (index < midPoint) firstHalf else secondHalf)
          }

          val promise = AppLogging.infoItem()
          promise.setMessage("Splitting large parcel in to two smaller parcels")
          promise.tag("Messaging")
          promise.extra("Original Parcel Id", parcelId)
          promise.extra("Message Count", parcelMessages.size)
          promise.extra("Original Message Count", messageCount)
          // Split notices are aggregated over a 500 ms window through ParcelSplitReporter.
          promise.withAggregationDuration("parcel-split", SupportUtils.millisToTimeout(500L), ParcelSplitReporter)

          AppLogging.submit(promise)

          // Flush the parcels that have now changed their state
          val delay = SupportUtils.secondsToTimeout(1L)
          // The flush runs as a named DelayedTask on the cpu thread one second later, after the
          // new states are set.
          val action = ParcelFlushAction(postOffice)
          runOnCpuThread(
              DelayedTask("parcel-too-big-retry", delay.toMillis(), TimeUnit.MILLISECONDS, action)
          )
        }
      }

      else -> {
        val promise = AppLogging.warnItem()
        promise.setMessage("Parcel sending failed with fcm")
        promise.tag("Messaging")
        promise.throwable = finalCause
        promise.extra("Id", parcelId)
        promise.extra("Message Count", parcelMessages.size)
        promise.extra("Original Message Count", messageCount)
        // Warnings are grouped by a key built from the hash of the cause's message, so failures
        // with the same text aggregate within 500 ms; a null message gives a key ending in null.
        promise.aggregate(
            "send-fail-fcm-${finalCause.message?.hashCode()}",
            SupportUtils.millisToTimeout(500L),
            ErrorAggregator("fcm")
        )
        AppLogging.submit(promise)

        val state = UpstreamMessageState.Retry(null)
        // Every message of the parcel records an fcm attempt and takes one shared Retry state with
        // no parcel id.
        parcelMessages.forEach {
          it.recordAttempt("fcm")
          it.setState(state)
        }

        // The delay is 2 to the power of fcm tries plus 2 for the least-tried message: 1 try gives
        // 8, 3 tries give 32, and an empty parcel defaults to 4.
        val nextDelay = parcelMessages.map {
          2.0.pow((it.tries["fcm"] ?: 0) + 2).toLong()
        }.minOrNull() ?: 4L

        // Schedule a retry of the failed messages
        val delay = SupportUtils.secondsToTimeout(1L)
        // nextDelay goes to FlushRetryAction and is also passed as the task's value, while the
        // task itself fires after one second.
        val action = FlushRetryAction(postOffice, nextDelay)
        runOnCpuThread(
            DelayedValueTask(
                "parcel-fail-retry",
                delay.toMillis(),
                TimeUnit.MILLISECONDS,
                action,
                nextDelay
            )
        )
      }
    }

    // Reached on both failure branches, after the message states have been changed.
    courier.sender.enqueue(ParcelFailedEvent(parcelId, finalCause))
  }
}
