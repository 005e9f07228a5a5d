package app.di

import app.utils.IdGenerator
import utils.PersistentStorage

/**
 * A helper class that provides the analytics session id
 */
class SessionIdProvider(storage: PersistentStorage) {
    /**
     * Persisted under the "user_session_id" key so it survives restarts; a freshly generated id is
     * passed as the fallback.
     */
    var sessionId: String by storage.StoredString("user_session_id",
            IdGenerator.generate(16))

    fun get() = sessionId
}
