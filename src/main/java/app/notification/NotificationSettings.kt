package app.notification

import android.content.Context
import android.media.AudioManager
import utils.PersistentStorage

/**
 * The user-facing notification switches of the SDK, persisted in [storage]. Both are on until
 * turned off.
 */
class NotificationSettings(private val context: Context, storage: PersistentStorage) {
    private var notificationsEnabled by storage.StoredString("notification_enabled", true.toString())
    private var customSoundEnabled by storage.StoredString("notification_custom_sound_enabled", true.toString())

    fun isNotificationEnabled(): Boolean = notificationsEnabled.toBoolean()

    fun setNotificationEnabled(enabled: Boolean) {
        notificationsEnabled = enabled.toString()
    }

    /**
     * Custom sounds play only while they are switched on and the notification volume is not
     * muted.
     */
    fun isCustomSoundEnabled(): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return customSoundEnabled.toBoolean() && audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) > 0
    }

    fun setCustomSoundEnabled(enabled: Boolean) {
        customSoundEnabled = enabled.toString()
    }
}
