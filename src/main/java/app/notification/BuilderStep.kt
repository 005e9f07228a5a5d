package app.notification

import android.app.Notification
import app.notification.NotificationField.*
import callbacks.StepBody
import checks.Checks
import compat.NotificationBuilder
import functions.Mapper
import handlers.ResultHandler
import mappers.ResultMapper
import reactive.AsyncResult
import reactive.AsyncStream
import results.MappedResult
import results.RecoveringResult
import results.TransformedResult
import results.ValueResult
import scalars.ScalarValue
import streams.ConcatMapStream
import streams.EmptyStream
import streams.IterableStream
import streams.MapStream
import streams.ScalarStreams
import tasks.StepTask

/**
 * [kind] selects the stage: 0 runs the builder steps, 1 finalizes the builder and
 * any other value downloads the sound of a built notification.
 */
class BuilderStep(
    val pipeline: NotificationPipeline,
    val kind: Int
) : Mapper<Any, Any> {

    /**
     * The stage runs on the value's type: kind 0 and 1 cast it to NotificationBuilder, any other
     * kind casts it to Notification.
     */
    override fun invoke(value: Any): Any {
        return when (kind) {
            0 -> {
                val builder = value as NotificationBuilder
                // The steps are fed in array order. Only SMALL_ICON sets a primary callback, and
                // both of its callbacks run the same method. DIALOG_ICON uses
                // DialogActionsProvider instead of a lambda.
                val prefSteps = arrayOf(
                    ActionSpec(ACTION_INTENT, secondaryCallback = { pipeline.computeActionContent(builder) }),
                    ActionSpec(DISMISS_INTENT, secondaryCallback = { pipeline.computeDismissAction(builder) }),
                    ActionSpec(BACKGROUND_IMAGE, secondaryCallback = { pipeline.processBackgroundImage(builder) }),
                    ActionSpec(CONTENT, secondaryCallback = { pipeline.processContents(builder) }),
                    ActionSpec(BIG_CONTENT, secondaryCallback = { pipeline.processBigContent(builder) }),
                    ActionSpec(IMAGE, secondaryCallback = { pipeline.processNotificationIcon(builder) }),
                    ActionSpec(SMALL_ICON,
                        { pipeline.processSmallNotificationIcon(builder) },
                        { pipeline.processSmallNotificationIcon(builder) }),
                    ActionSpec(ICON, secondaryCallback = { pipeline.processIcon(builder) }),
                    ActionSpec(DIALOG_ICON, secondaryCallback = DialogActionsProvider(this)),
                    ActionSpec(BUTTONS, secondaryCallback = { pipeline.processButtons(builder) }),
                    ActionSpec(TICKER, secondaryCallback = { pipeline.processTicker(builder) }),
                    ActionSpec(AUTO_CANCEL, secondaryCallback = { pipeline.processAutoCancel(builder) }),
                    ActionSpec(ON_GOING, secondaryCallback = { pipeline.processOnGoing(builder) }),
                    ActionSpec(CHANNEL_ID, secondaryCallback = { pipeline.processChannelId(builder) }),
                    ActionSpec(LED, secondaryCallback = { pipeline.processLed(builder) }),
                    ActionSpec(SOUND, secondaryCallback = { pipeline.processSound(builder) }),
                    ActionSpec(BADGE, secondaryCallback = { pipeline.processBadge(builder) }),
                    ActionSpec(PRIORITY, secondaryCallback = { pipeline.processPriority(builder) }))

                val list = prefSteps.toMutableList()
                val source = IterableStream(list)
                val stepMapper = PipelineStep(pipeline)
                // Checks the prefetch of 2 that is passed to ConcatMapStream below.
                Checks.verifyPositive(2, "prefetch")
                val stream: AsyncStream
                if (source is ScalarValue) {
                    val scalar = source.call()
                    stream = if (scalar == null) EmptyStream.instance else ScalarStreams.MappedScalar(scalar, stepMapper)
                } else {
                    // Each step in the list is mapped through stepMapper with a prefetch of 2.
                    stream = ConcatMapStream(source, stepMapper, 2, 1)
                }
                // The per-step results are mapped once more and reduced to one result, which
                // ResultMapper then pairs with the same builder.
                val result = MapStream(stream, PipelineStep(pipeline)).toResult()
                MappedResult(result, ResultMapper(this, builder, 4))
            }
            1 -> {
                val builder = value as NotificationBuilder
                // A null from runStep means FINALIZE gave nothing to continue with, so the build
                // ends with an error result.
                val step = pipeline.runStep(FINALIZE, StepTask(StepBody(this, builder, 4), 2), null)
                if (step != null) {
                    TransformedResult(step, ResultHandler(this, 10))
                } else {
                    AsyncResult.error(IllegalStateException("Cannot continue notification building due to failure in finalize step "))
                }
            }
            else -> {
                val notification = value as Notification
                // When SOUND_DOWNLOAD gives no step, the built notification is returned unchanged.
                // When it does, a failure is routed to a handler that holds the notification.
                val step = pipeline.runStep(SOUND_DOWNLOAD, StepTask(StepBody(pipeline, notification, 6), 1), null)
                if (step != null) {
                    val transformed = TransformedResult(step, ResultHandler(this, 11))
                    RecoveringResult(transformed, ResultHandler(notification, 12))
                } else {
                    ValueResult(notification, 1)
                }
            }
        }
    }
}
