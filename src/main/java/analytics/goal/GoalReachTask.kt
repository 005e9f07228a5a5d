/*
 * Runs one of several goal and messaging jobs as a Callable, with kind deciding both the job and
 * how source is cast. Kinds 0 and 1 build a GoalReachedMessage for an activity or fragment reach,
 * log it and send it at SOON priority. Kind 2 records a fragment name under its container key in
 * GoalRegistry.fragmentGoals. Kind 4 reloads persisted upstream messages into an
 * UpstreamMessageStore and returns the highest priority to schedule them with. Any other kind
 * invokes source as a function and returns its result.
 */
package analytics.goal

import co.brimevio.plus.analytics.messages.upstream.GoalReachedMessage
import co.brimevio.plus.messaging.PersistedUpstreamMessageWrapper
import co.brimevio.plus.messaging.UpstreamMessage
import com.squareup.moshi.JsonDataException
import analytics.goaltype.GoalType as ActivityGoalType
import app.logging.Logs.logger as AppLogging
import app.messagestore.SendPriority
import app.messagestore.UpstreamMessageEntry
import app.messagestore.UpstreamMessageStore
import messaging.MessageOutcome
import messaging.RestoredUpstreamMessage
import analytics.session.SessionFragmentInfo
import app.support.SupportUtils
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Runs one of several tasks on [source], chosen by [kind].
 */
class GoalReachTask(val source: Any?, val kind: Int) : Callable<Any?> {
  @Suppress("UNCHECKED_CAST")
  override fun call(): Any? {
    return when (kind) {
      0 -> {
        val pair = source as ReachPair
        val handler = pair.handler
        val data = pair.data
        // Current values and errored entries both come from the same view-goal list, all
        // registered activity goals are attached, and the fragment-goal list stays empty for an
        // activity reach.
        val message = GoalReachedMessage(
            handler.sessionIdProvider.get(),
            ActivityGoalType.ACTIVITY_REACH,
            data.activityName,
            SupportUtils.extractCurrentValues(data.viewGoals),
            SupportUtils.erroredViewGoals(data.viewGoals),
            GoalRegistry.activityGoals,
            emptyList()
        )
        AppLogging.debugWithSubTag(
            "Analytics",
            "Goal",
            "Activity goal has been reached",
            "Session Id" to handler.sessionIdProvider.get()
        )
        handler.postOffice.send(message, SendPriority.SOON)

        Unit
      }
      1 -> {
        val pair = source as FragmentReachPair
        val handler = pair.handler
        val data = pair.data
        // The fragment goals recorded under pair.tag are attached here; the !! throws
        // NullPointerException if no list was ever stored for that tag, as kind 2 does.
        val message = GoalReachedMessage(
            handler.sessionIdProvider.get(),
            ActivityGoalType.FRAGMENT_REACH,
            data.activityName,
            SupportUtils.extractCurrentValues(data.viewGoalDataList),
            SupportUtils.erroredViewGoals(data.viewGoalDataList),
            GoalRegistry.activityGoals,
            GoalRegistry.fragmentGoals[pair.tag]!!
        )

        AppLogging.debugWithSubTag(
            "Analytics",
            "Goal",
            "Fragment goal has been reached",
            "Session Id" to handler.sessionIdProvider.get()
        )
        handler.postOffice.send(message, SendPriority.SOON)

        Unit
      }
      2 -> {
        val info = source as SessionFragmentInfo
        // Appends to an existing list in place, else stores a new one-element list; names are not
        // checked for duplicates, so the same name can be added twice.
        val goals = GoalRegistry.fragmentGoals[info.containerKey]
        if (goals != null) {
          goals.add(info.name)
        } else {
          GoalRegistry.fragmentGoals.put(info.containerKey, mutableListOf(info.name))
        }
      }
      // Reads every stored preference entry, skips blank values and ids already held in
      // pendingMessages or newMessages, and parses the rest; the returned priority stays null when
      // the preferences are empty.
      4 -> (source as UpstreamMessageStore).run {
        val sharedPrefs = preferences
        val keys = sharedPrefs.all.keys
        var maxPriority: SendPriority? = null
        val msgs = mutableListOf<UpstreamMessageEntry>()
        val invalidKeys = mutableListOf<String>()
        val heldIds = (pendingMessages + newMessages).map { it.messageId }.toSet()

        // With at least one key the priority starts at WHENEVER and is raised by each restored
        // message whose send priority compares greater.
        if (keys.size > 0) {
          maxPriority = SendPriority.WHENEVER
          keys.forEach { key ->
            val msg = preferences.getString(key, "")
            if (msg.isNullOrBlank()) {
              return@forEach
            }
            // Messages this process already holds (sent before the first start) are not loaded twice.
            if (key in heldIds) return@forEach

            // Only IOException and JsonDataException mark the key invalid and skip it; any other
            // exception propagates out of call. A null result from the adapter also skips the key.
            val persisted: PersistedUpstreamMessageWrapper = try {
              persistedMessageAdapter.fromJson(msg)
            } catch (e: Exception) {
              when (e) {
                is IOException, is JsonDataException -> {
                  AppLogging.errorCause(
                      "Messaging",
                      "Unable to recover persisted upstream message", e,
                      "Message Data" to msg
                  )
                  invalidKeys += key
                  null
                }
                else -> throw e
              }
            } ?: return@forEach

            val upstreamMessage: UpstreamMessage = RestoredUpstreamMessage(
                persisted.messageType,
                persisted.messageId,
                persisted.timestamp,
                persisted.messageData
            )

            // Restored entries keep the persisted send priority, size, parcel group key,
            // last-attempt time, state and attempt count, so retry bookkeeping carries over.
            val entry = UpstreamMessageEntry(
                this,
                upstreamMessage.messageId,
                upstreamMessage,
                persisted.send,
                true,
                persisted.size,
                persisted.parcelGroupKey,
                persisted.lastAttempted,
                persisted.state,
                persisted.attempts
            )
            msgs += entry
            incrementPendingCount(upstreamMessage.messageType)
            if (persisted.send > maxPriority!!) maxPriority = persisted.send
          }

          // Restored entries join newMessages and their ids go into immediateIds; each has already
          // incremented the pending count for its type.
          newMessages.addAll(msgs)
          immediateIds.addAll(msgs.map { it.messageId })

          val sentTypes = msgs.groupBy { it.message.messageType }
          val msgLogInfo = sentTypes.mapValues { it.value.size }
          AppLogging.debug("Messaging",
              "Restored ${keys.size} pending outbound message, will schedule with priority $maxPriority",
              "Message Types" to msgLogInfo
          )

          // Each unparseable key is reported as acknowledged through changeRelay.
          invalidKeys.forEach { key ->
            changeRelay.accept(MessageOutcome.Acknowledged(key))
          }

          // If every key failed to parse, nothing was restored, so null is returned; blank or
          // already-held keys do not count toward this.
          if (invalidKeys.size == keys.size) {
            maxPriority = null
          }
        }
        maxPriority
      }
      else -> (source as () -> Any?).invoke()
    }
  }
}
