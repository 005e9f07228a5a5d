/*
 * Runs one notification-building action chosen by an integer step. Steps 0 to 10 cast owner to
 * BuilderStep and builder to NotificationCompat.Builder, then copy one aspect of the pipeline's
 * message and settings onto the builder: the ticker, the cancel and ongoing flags, the channel,
 * lights, sound, badge, priority, or the small or large icon. Any other step value casts owner to
 * FcmSendCallback and builder to a parcel id string, marks that parcel's in-flight upstream
 * messages as sent, logs it and publishes a ParcelSentEvent. Because owner and builder are typed
 * Any, a step paired with the wrong objects fails with ClassCastException at its cast.
 */
package app.notification

import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import co.brimevio.plus.messaging.UpstreamMessageState
import fcm.FcmSendCallback
import fcm.ParcelSentEvent
import kotlin.jvm.internal.Lambda
import app.logging.Logs.logger as AppLog
import app.logging.LogLevel
import app.messagestore.ParcelSentReporter
import org.talrinor.bn.arq.R
import utilities.BrimevioUtils
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Runs the notification building step picked by [step] on [builder];
 * any other step value marks the upstream messages of the parcel id in [builder] as sent.
 */
class NotificationBuilderStep(
    @JvmField val owner: Any,
    @JvmField val builder: Any,
    @JvmField val step: Int
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        when (step) {
            0 -> {
                val title: String? = (owner as BuilderStep).pipeline.message.t
                // A null or whitespace-only t leaves the ticker unset.
                if (title != null && !title.isBlank())
                    (builder as NotificationCompat.Builder).setTicker(title)
            }
            1 -> {
                val pipeline: NotificationPipeline = (owner as BuilderStep).pipeline
                val notificationBuilder = builder as NotificationCompat.Builder
                Objects.requireNonNull(pipeline)
                // Auto-cancel is set to true for every message; the pipeline is only null-checked,
                // and a null pipeline throws NullPointerException.
                notificationBuilder.setAutoCancel(true)
            }
            2 -> {
                (builder as NotificationCompat.Builder).setOngoing((owner as BuilderStep).pipeline.message.y)
            }
            3 -> {
                val pipeline: NotificationPipeline = (owner as BuilderStep).pipeline
                val notificationBuilder = builder as NotificationCompat.Builder
                Objects.requireNonNull(pipeline)
                // Below Android O (API 26) this step does nothing, so the builder gets no channel
                // id there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val mAudioManager = pipeline.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val ringerMode = mAudioManager.ringerMode

                    val notificationChannel = pipeline.message.A
                    // A non-blank A is used as the channel id as it stands and wins over every
                    // derived channel below; no channel is created for it here.
                    if (notificationChannel != null && !notificationChannel.isBlank())
                        notificationBuilder.setChannelId(notificationChannel)
                    else if (pipeline.message.c() && pipeline.message.d() && pipeline.notificationSettings.isCustomSoundEnabled() && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                        // Reached when c() and d() return true, custom sound is enabled and the
                        // ringer is normal: the id is the silent base name followed by p's text
                        // form.
                        notificationBuilder.setChannelId(
                            "__brimevio_notif_silent_channel_id" + pipeline.message.p
                        )
                        // The channel is registered under the same id passed to setChannelId. Its
                        // last argument is p parsed as a Double and truncated to Int, or null when
                        // p is null; a non-numeric p throws NumberFormatException here.
                        pipeline.createNotificationChannel(
                            "__brimevio_notif_silent_channel_id" + pipeline.message.p,
                            "Alternative Channel",
                            true,
                            pipeline.message.p?.toDouble()?.toInt()
                        )
                    } else if (pipeline.message.d() && pipeline.notificationSettings.isCustomSoundEnabled() && ringerMode == AudioManager.RINGER_MODE_NORMAL && !pipeline.message.c()) {
                        // Same sound conditions with c() false: one shared silent channel with no
                        // suffix, created with 0 as the last argument.
                        notificationBuilder.setChannelId(
                            "__brimevio_notif_silent_channel_id"
                        )
                        pipeline.createNotificationChannel(
                            "__brimevio_notif_silent_channel_id",
                            "Alternative Channel",
                            true,
                            0
                        )
                    } else if (pipeline.message.d() && pipeline.notificationSettings.isCustomSoundEnabled() && ringerMode == AudioManager.RINGER_MODE_NORMAL || !pipeline.message.c()) {
                        if ((!pipeline.message.d() || !pipeline.notificationSettings.isCustomSoundEnabled() || ringerMode != AudioManager.RINGER_MODE_NORMAL) && !pipeline.message.c()) {
                            // The branches above already excluded the case where d(), custom sound
                            // and a normal ringer all hold, so reaching here with c() false
                            // selects the shared default channel without a suffix.
                            notificationBuilder.setChannelId(
                                "__brimevio_notif_channel_id"
                            )
                            pipeline.createNotificationChannel(
                                "__brimevio_notif_channel_id",
                                "Default Channel",
                                false,
                                0
                            )
                        }
                    } else {
                        // Reached when c() returns true but d(), custom sound and a normal ringer
                        // do not all hold: a default channel whose id ends in p's text form,
                        // created with false as the third argument and p's numeric value as the
                        // last.
                        notificationBuilder.setChannelId(
                            "__brimevio_notif_channel_id" + pipeline.message.p
                        )
                        pipeline.createNotificationChannel(
                            "__brimevio_notif_channel_id" + pipeline.message.p,
                            "Default Channel",
                            false,
                            pipeline.message.p?.toDouble()?.toInt()
                        )
                    }
                }
            }
            4 -> {
                val pipeline: NotificationPipeline = (owner as BuilderStep).pipeline
                val notificationBuilder = builder as NotificationCompat.Builder
                if (pipeline.message.c()) {
                    notificationBuilder.setLights(
                        pipeline.message.p!!.toDouble().toInt(),
                        pipeline.message.q, pipeline.message.r
                    )
                } else if (pipeline.message.p != null) {
                    // c() is false but p is set, so no lights are set and LED_WRONG_FORMAT is
                    // reported; with p null this step does nothing.
                    pipeline.errorHandler.report(
                        pipeline.message,
                        ErrorCode.LED_WRONG_FORMAT
                    )
                }
            }
            5 -> {
                val pipeline: NotificationPipeline = (owner as BuilderStep).pipeline
                val notificationBuilder = builder as NotificationCompat.Builder

                // The ringer mode is read each time this step runs, so the same message can get
                // the default sound when built with the ringer silent or on vibrate.
                val mAudioManager = pipeline.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val ringerMode = mAudioManager.ringerMode

                // The default sound is set unless soundUrl is a web URL, custom sound is enabled and the
                // ringer is normal.
                if (!BrimevioUtils.isValidUrl(pipeline.message.soundUrl) || !pipeline.notificationSettings.isCustomSoundEnabled() || ringerMode != AudioManager.RINGER_MODE_NORMAL) {
                    notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                }
            }
            6 -> {
                val pipeline: NotificationPipeline = (owner as BuilderStep).pipeline
                val notificationBuilder = builder as NotificationCompat.Builder
                val appBadgeCount = pipeline.message.I
                if (appBadgeCount != null) {
                    val badgeValue = appBadgeCount.toInt()
                    if (badgeValue > 0) {
                        notificationBuilder.setNumber(badgeValue)
                    } else {
                        AppLog.warnData(
                            "Notification",
                            "Notification badge value should not be less than 1 otherwise it will be ignored"
                        )
                    }
                }
            }
            7 -> {
                val pipeline: NotificationPipeline = (owner as BuilderStep).pipeline
                val notificationBuilder = builder as NotificationCompat.Builder
                val channelPriority: Int = pipeline.message.n
                // Values -2 to 2 map one to one onto the compat priorities; any other value, for
                // example 5 or -3, becomes PRIORITY_MAX.
                notificationBuilder.setPriority(
                    when (channelPriority) {
                        -2 -> NotificationCompat.PRIORITY_MIN
                        -1 -> NotificationCompat.PRIORITY_LOW
                        0 -> NotificationCompat.PRIORITY_DEFAULT
                        1 -> NotificationCompat.PRIORITY_HIGH
                        2 -> NotificationCompat.PRIORITY_MAX
                        else -> NotificationCompat.PRIORITY_MAX
                    }
                )
            }
            8 -> {
                val pipeline: NotificationPipeline = (owner as BuilderStep).pipeline
                val notificationBuilder = builder as NotificationCompat.Builder
                Objects.requireNonNull(pipeline)
                // The bundled notification drawable is set whatever the message holds; the step
                // still throws if owner is not a BuilderStep.
                notificationBuilder.setSmallIcon(R.drawable.brimevio_ic_notifications)
            }
            9 -> {
                val pipeline: NotificationPipeline = (owner as BuilderStep).pipeline
                val notificationBuilder = builder as NotificationCompat.Builder
                val styleLargeIconUrl = pipeline.message.j
                // On API 23 and above, a valid web URL in j wins: the bitmap is loaded within this
                // call through the image loader and set as a bitmap small icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && styleLargeIconUrl != null && BrimevioUtils.isValidUrl(styleLargeIconUrl)) {
                    val largeIcon = pipeline.imageLoader.loadBitmap(pipeline.message.j)
                    // Bitmap typed icon
                    val iconCompat = IconCompat.createWithBitmap(largeIcon)
                    notificationBuilder.setSmallIcon(iconCompat)
                } else {
                // With i null or blank, a drawable named ic_silhouette is used, and otherwise the
                // app icon. getIdentifier returns 0 when no resource matches, hence the <= 0 test.
                if (pipeline.message.i == null || pipeline.message.i!!.isBlank()) {
                    var iconIndex = pipeline.context.resources.getIdentifier(
                        "ic_silhouette",
                        "drawable",
                        pipeline.context.packageName
                    )
                    if (iconIndex <= 0)
                        iconIndex = pipeline.context.applicationInfo.icon
                    notificationBuilder.setSmallIcon(iconIndex)
                } else {
                    var iconIndex = 0
                    val icon: String? = pipeline.message.i
                    if (icon != null && !icon.isEmpty() && !icon.isBlank()) {
                        // Look the icon value up as a drawable name
                        iconIndex = pipeline.context.resources.getIdentifier(
                            icon,
                            "drawable",
                            pipeline.context.packageName
                        )
                        // For example, icon "arrow-up left" falls back to
                        // "brimevio_ic_arrow_up_left".
                        if (iconIndex <= 0) {
                            // Fall back to the "brimevio_ic_" prefixed name with '-' and ' ' replaced by '_'
                            val iconForResource =
                                Pattern.compile("[- ]").matcher(icon)
                                    .replaceAll("_")
                            iconIndex = pipeline.context.resources.getIdentifier(
                                "brimevio_ic_$iconForResource",
                                "drawable",
                                pipeline.context.packageName
                            )
                        }
                    }

                    // iconIndex stays 0 when both name lookups found nothing (or i was empty),
                    // which selects the reporting fallback below.
                    if (iconIndex > 0) {
                        notificationBuilder.setSmallIcon(iconIndex)
                    } else {
                        // After reporting, a fallback is still set so the notification always has
                        // a small icon: "brimevio_ic_empty", then the app icon.
                        pipeline.errorHandler.report(
                            pipeline.message,
                            ErrorCode.ICON_NOT_EXIST
                        )
                        var iconIndex: Int
                        iconIndex = pipeline.context.resources.getIdentifier(
                            "brimevio_ic_empty",
                            "drawable",
                            pipeline.context.packageName
                        )
                        if (iconIndex <= 0)
                            iconIndex = pipeline.context.applicationInfo.icon
                        // Here too a 0 from getIdentifier means no brimevio_ic_empty drawable
                        // exists, so the application icon is set instead.
                        notificationBuilder.setSmallIcon(iconIndex)
                    }
                }
                }
            }
            10 -> {
                val pipeline: NotificationPipeline = (owner as BuilderStep).pipeline
                val notificationBuilder = builder as NotificationCompat.Builder

                // Without a non-blank h, the step returns early and the builder's large icon is
                // left unset.
                if (pipeline.message.h == null || pipeline.message.h!!.isBlank())
                    return

                // The URL returned by getDensityIconUrl for this context is tried first, before
                // the plain h URL.
                val largeIconUrlDpi: String = BrimevioUtils.getDensityIconUrl(pipeline.context, pipeline.message.h)
                var largeIcon: Bitmap? = null
                // An exception from the first load is logged and h itself is loaded. An exception
                // from that second load is not caught and propagates out of invoke.
                try {
                    largeIcon = pipeline.imageLoader.loadBitmap(largeIconUrlDpi)
                } catch (e: Exception) {
                    val log = AppLog.newWarnEvent()
                    log.withTags("Notification")
                    log.withFallbackLevel(LogLevel.DEBUG)
                    log.withMessage("Failed to get sized icon for the notification. Falling back to no size")
                    log.submit()
                    largeIcon = pipeline.imageLoader.loadBitmap(pipeline.message.h)
                }

                // Whatever the load returned is set; a null result is passed to setLargeIcon
                // unchanged.
                notificationBuilder.setLargeIcon(largeIcon)
            }
            else -> {
                // In this branch owner must be an FcmSendCallback and builder the parcel id
                // string; a null services or postOffice throws before any state changes.
                val services = (owner as FcmSendCallback).services
                val parcelId = builder as String
                Objects.requireNonNull(services)
                val postOffice = services.postOffice
                Objects.requireNonNull(postOffice)
                // Only messages in the InFlight state with this parcel id are picked. Messages in
                // other states or of other parcels are left untouched. The whole store is read and
                // filtered in memory.
                val messages = postOffice.messageStore.allMessages().filter {
                    (it.messageState as? UpstreamMessageState.InFlight)?.parcelId == parcelId
                }
                val log = AppLog.newInfoEvent()
                log.withMessage("Parcel successfully sent")
                log.withTags("Messaging")
                log.withData("Id", parcelId)
                // The count is the number of matched messages and may be 0, for example when the
                // parcel was already marked sent.
                log.withData("Message Count", messages.size)
                // Entries are aggregated under "parcel-ack" in one-second windows through
                // ParcelSentReporter, so several parcels acknowledged close together can share one
                // report.
                log.withAggregation("parcel-ack", 1L, TimeUnit.SECONDS, ParcelSentReporter)
                log.submit()
                // One Sent instance, carrying this parcel id and "fcm", is shared by every matched
                // message.
                val sentState = UpstreamMessageState.Sent(parcelId, "fcm")
                for (message in messages) {
                    Objects.requireNonNull(message)
                    message.state = sentState
                    // Each message is saved right after its state changes, one save per message.
                    message.save()
                }
                // The event is published only after every matched message is saved, and also when
                // none matched, so listeners see the stored states already updated.
                services.parcelAckRelay.accept(ParcelSentEvent(parcelId))
            }
        }
    }
}
