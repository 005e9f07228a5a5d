package app.notification

import android.media.AudioAttributes
import android.media.MediaPlayer
import app.core.CrossProcessLock
import app.logging.Logs
import cache.TimeSpan
import io.reactivex.functions.Action
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/*
 * [sound] is a CrossProcessLock made by its (path, duration) constructor: first is the local path
 * of the sound file, second the longest time it may play.
 */

/** Plays the sound with [player] and returns when it ends or its time is up. */
class PlaySoundAction(private val sound: CrossProcessLock, private val player: MediaPlayer) : Action {
    override fun run() {
        val finished = CountDownLatch(1)
        player.setAudioAttributes(AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build())
        player.setDataSource(sound.first as String)
        player.setOnCompletionListener { finished.countDown() }
        player.prepare()
        player.start()
        finished.await((sound.second as TimeSpan).toMillis(), TimeUnit.MILLISECONDS)
    }
}

/** Stops the sound if it still plays and frees [player]. */
class StopSoundAction(private val sound: CrossProcessLock, private val player: MediaPlayer) : Action {
    override fun run() {
        try {
            if (player.isPlaying) player.stop()
        } catch (e: IllegalStateException) {
            // The player never got to play (its data source failed); there is nothing to stop.
        } finally {
            player.release()
        }
        Logs.logger.traceData("Notification", "Custom notification sound finished", "Sound" to sound.first)
    }
}
