package ipinfo

import app.internal.BrimevioMoshi
import co.brimevio.plus.utils.HttpUtils

/**
 * Looks up the device's public IP address at an IP-info API: TaskDispatcher mode 4 GETs the API
 * URL through [httpUtils] and mode 3 reads the reply, a JSON object with "ip" (and "org") or a bare
 * address, with [moshi].
 */
class IpInfoFetcher(@JvmField val moshi: BrimevioMoshi, @JvmField val httpUtils: HttpUtils) {
    /** A public IP address and, when the API names it, the organisation it belongs to */
    data class IpInfo(val ip: String, val org: String?)
}
