package co.brimevio.plus.messages.common

/**
 * Details of an installed application, as sent to the server.
 */
data class ApplicationDetail(
    val packageName: String?,
    val appVersion: String?,
    val installer: String?,
    val firstInstallTime: Long?,
    val lastUpdateTime: Long?,
    val name: String?,
    val signature: List<String>?,
    val isHidden: Boolean?
)
