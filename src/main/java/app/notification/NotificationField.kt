/*
 * Names the notification fields and build stages that pipeline steps are keyed by, with @Json
 * giving each its wire name, for example "sm_icon" for SMALL_ICON. BuilderStep runs FINALIZE in
 * stage 1 and SOUND_DOWNLOAD on the built notification.
 */
package app.notification

import com.squareup.moshi.Json

@Suppress("unused")
enum class NotificationField {
    @Json(name = "dl_sound") SOUND_DOWNLOAD,
    @Json(name = "action_intent") ACTION_INTENT,
    @Json(name = "dismiss_intent") DISMISS_INTENT,
    @Json(name = "sm_icon") SMALL_ICON,
    @Json(name = "icon") ICON,
    @Json(name = "image") IMAGE,
    @Json(name = "channel_id") CHANNEL_ID,
    @Json(name = "led") LED,
    @Json(name = "sound") SOUND,
    @Json(name = "bg_img") BACKGROUND_IMAGE,
    @Json(name = "ticker") TICKER,
    @Json(name = "auto_cancel") AUTO_CANCEL,
    @Json(name = "ongoing") ON_GOING,
    @Json(name = "dg_icon") DIALOG_ICON,
    @Json(name = "buttons") BUTTONS,
    @Json(name = "style") STYLE,
    @Json(name = "priority") PRIORITY,
    @Json(name = "content") CONTENT,
    @Json(name = "big_content") BIG_CONTENT,
    @Json(name = "badge") BADGE,
    @Json(name = "finalize") FINALIZE,
    @Json(name = "unknown") UNKNOWN
}
