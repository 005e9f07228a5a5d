/*
 * Lists notification error codes; each is read and written in JSON under the short name in its
 * @Json annotation.
 */
package app.notification

import com.squareup.moshi.Json

@Suppress("unused")
enum class ErrorCode {
    @Json(name = "ic_not_exist") ICON_NOT_EXIST,
    @Json(name = "btn_ic_not_exist") BUTTON_ICON_NOT_EXIST,
    @Json(name = "led_format") LED_WRONG_FORMAT,
    @Json(name = "bad_action") BAD_ACTION,
    @Json(name = "bad_btn_action") BAD_BUTTON_ACTION
}
