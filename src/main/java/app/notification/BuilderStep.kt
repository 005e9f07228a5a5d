/*
 * Runs the stages of building one notification as RxJava mappers that share a single
 * NotificationPipeline. Stage 0 feeds an ordered list of field steps through PipelineStep and
 * hands the collected result to ResultMapper. Stage 1 runs the FINALIZE step through the pipeline.
 * Any other kind runs SOUND_DOWNLOAD on an already built Notification. Every stage returns a
 * Single, so no work starts until it is subscribed. The pipeline's skippedSteps collection
 * outlives a run until reset() clears it.
 */
package app.notification

import android.app.Notification
import app.notification.NotificationField.*
import app.notify.ActionTask
import io.reactivex.Observable
import compat.NotificationBuilder
import functions.Mapper
import handlers.ResultHandler
import mappers.ResultMapper
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.concurrent.Callable

/**
 * [kind] selects the stage: 0 runs the builder steps, 1 finalizes the builder and
 * any other value downloads the sound of a built notification.
 */
class BuilderStep(
    val pipeline: NotificationPipeline,
    val kind: Int
) : Mapper<Any, Any> {

    // The builder steps of NotificationBuilderStep, run for this build's pipeline.
    private fun NotificationPipeline.processIcon(builder: NotificationBuilder) = NotificationBuilderStep(this@BuilderStep, builder, 10)()
    private fun NotificationPipeline.processTicker(builder: NotificationBuilder) = NotificationBuilderStep(this@BuilderStep, builder, 0)()
    private fun NotificationPipeline.processAutoCancel(builder: NotificationBuilder) = NotificationBuilderStep(this@BuilderStep, builder, 1)()
    private fun NotificationPipeline.processOnGoing(builder: NotificationBuilder) = NotificationBuilderStep(this@BuilderStep, builder, 2)()
    private fun NotificationPipeline.processChannelId(builder: NotificationBuilder) = NotificationBuilderStep(this@BuilderStep, builder, 3)()
    private fun NotificationPipeline.processLed(builder: NotificationBuilder) = NotificationBuilderStep(this@BuilderStep, builder, 4)()
    private fun NotificationPipeline.processSound(builder: NotificationBuilder) = NotificationBuilderStep(this@BuilderStep, builder, 5)()
    private fun NotificationPipeline.processBadge(builder: NotificationBuilder) = NotificationBuilderStep(this@BuilderStep, builder, 6)()
    private fun NotificationPipeline.processPriority(builder: NotificationBuilder) = NotificationBuilderStep(this@BuilderStep, builder, 7)()

    /** Forgets the steps skipped by an earlier run, before the notification is built again. */
    fun reset() {
        pipeline.skippedSteps.clear()
    }

    /**
     * The input type depends on kind: a NotificationBuilder for 0 and 1, a Notification otherwise.
     * Passing the wrong one fails with ClassCastException at the cast.
     */
    override fun invoke(value: Any): Any {
        return when (kind) {
            0 -> {
                val builder = value as NotificationBuilder
                // The steps are fed in array order. Only SMALL_ICON sets a primary callback, and
                // it sets the default icon when the step is skipped. DIALOG_ICON uses
                // DialogActionsProvider instead of a lambda.
                val prefSteps = arrayOf(
                    ActionSpec(ACTION_INTENT, secondaryCallback = { pipeline.computeActionContent(builder) }),
                    ActionSpec(DISMISS_INTENT, secondaryCallback = { pipeline.computeDismissAction(builder) }),
                    ActionSpec(BACKGROUND_IMAGE, secondaryCallback = { pipeline.processBackgroundImage(builder) }),
                    ActionSpec(CONTENT, secondaryCallback = { pipeline.processContents(builder) }),
                    ActionSpec(BIG_CONTENT, secondaryCallback = { pipeline.processBigContent(builder) }),
                    ActionSpec(IMAGE, secondaryCallback = { pipeline.processNotificationIcon(builder) }),
                    ActionSpec(SMALL_ICON,
                        NotificationBuilderStep(this, builder, 8),
                        NotificationBuilderStep(this, builder, 9)),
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
                val source = Observable.fromIterable(list)
                // One PipelineStep, bound to this build's pipeline, maps every ActionSpec in the
                // list.
                val stepMapper = PipelineStep(pipeline)
                // concatMap subscribes to each spec's inner source only after the previous one has
                // completed. The fields are therefore applied to the shared builder one at a time,
                // in array order. The 2 only sets how many upstream specs are prefetched.
                val stream = source.concatMap(stepMapper, 2)
                // The per-step failures are collected and reduced to one result, which
                // ResultMapper then pairs with the same builder.
                val result = stream.toList()
                // toList emits only after every step's source has completed, so ResultMapper runs
                // once per build. An error raised by the stream itself reaches this Single
                // instead.
                result.flatMap(ResultMapper(this, builder, 4) as Function<List<Throwable>, Single<Any>>)
            }
            1 -> {
                val builder = value as NotificationBuilder
                // fromCallable defers the ActionTask until subscription. runStep may return null
                // instead of a Single.
                val step = pipeline.runStep(FINALIZE, Single.fromCallable(ActionTask(this, builder, 4)), null)
                // A null step means finalizing cannot run. The stage then fails with
                // IllegalStateException rather than emitting a half-built notification.
                if (step != null) {
                    // A failure inside the finalize step goes to ResultHandler(this, 10), whose
                    // Single replaces the failed one.
                    step.onErrorResumeNext(ResultHandler(this, 10) as Function<Throwable, Single<Any?>>)
                } else {
                    Single.error<Any?>(IllegalStateException("Cannot continue notification building due to failure in finalize step "))
                }
            }
            else -> {
                val notification = value as Notification
                // defer builds the download Single only when subscribed, using the pipeline and
                // the built notification.
                val step = pipeline.runStep(SOUND_DOWNLOAD, Single.defer(ActionTask(pipeline, notification, 6) as Callable<Single<Any?>>), null)
                if (step != null) {
                    // Errors are handled in two layers. ResultHandler(this, 11) supplies a
                    // replacement Single first. If that replacement also fails, onErrorReturn maps
                    // the error to a value through a handler bound to the notification. This stage
                    // therefore finishes with a value rather than an error.
                    val transformed = step.onErrorResumeNext(ResultHandler(this, 11) as Function<Throwable, Single<Any?>>)
                    transformed.onErrorReturn(ResultHandler(notification, 12) as Function<Throwable, Any?>)
                } else {
                    // With no download step, the notification passes through unchanged.
                    Single.just(notification)
                }
            }
        }
    }
}
