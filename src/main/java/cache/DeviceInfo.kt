/*
 * Plain holder for a device's optional name, mac string and rssi.
 */
package cache

class DeviceInfo(
    val name: String?,
    val mac: String,
    val rssi: Int
)
