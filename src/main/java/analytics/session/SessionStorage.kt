package analytics.session

import co.brimevio.plus.analytics.session.SessionActivity
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import okio.Buffer
import utils.PersistentStorage

/**
 * The session flow: the activities visited in the current session, in order, with their fragment
 * flows. It is kept in memory and written to the storage by [save]; [clear] empties both.
 */
class SessionStorage(
    storage: PersistentStorage,
    private val flow: MutableList<SessionActivity> = mutableListOf()
) : MutableList<SessionActivity> by flow {
    private var stored: String by storage.StoredString("session_flow", "[]")

    init {
        flow.addAll(SessionFlowJson.fromJsonValue(JsonReader.of(Buffer().writeUtf8(stored)).readJsonValue()))
    }

    @Synchronized
    fun save() {
        val buffer = Buffer()
        JsonWriter.of(buffer).jsonValue(SessionFlowJson.toJsonValue(flow))
        stored = buffer.readUtf8()
    }

    override fun clear() {
        flow.clear()
        save()
    }
}
