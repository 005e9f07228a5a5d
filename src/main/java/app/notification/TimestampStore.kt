package app.notification

import utils.PersistentStorage

/**
 * A persisted point in time, stored under [key]; -1 until first set.
 */
class TimestampStore(storage: PersistentStorage, key: String) {
    private var stored by storage.StoredString(key, "-1")

    var lastTimestamp: Long
        get() = stored.toLongOrNull() ?: -1L
        set(value) {
            stored = value.toString()
        }
}
