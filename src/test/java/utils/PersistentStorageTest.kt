/*
 * Starts the SDK with TestSdk.start, then expects a StoredString's first default to stay stored
 * for any PersistentStorage over the app, and expired map entries to drop only as they are read.
 */
package utils

import cache.TimeSpan
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.TestSdk

/** The SDK's persisted storage: stored strings and expiring stored maps. */
@RunWith(RobolectricTestRunner::class)
class PersistentStorageTest {

    /**
     * Every Holder binds value to the key "session", so Holders over one app share it whatever
     * their defaults.
     */
    private class Holder(storage: PersistentStorage, default: String) {
        var value by storage.StoredString("session", default)
    }

    @Test
    fun storedStringKeepsItsFirstDefaultAcrossInstances() {
        val storage = TestSdk.start().storage()
        val first = Holder(storage, "first")
        assertEquals("first", first.value)
        // A new PersistentStorage on the same application sees "first", stored by the earlier
        // read, not its own default.
        val other = Holder(PersistentStorage(RuntimeEnvironment.getApplication()), "second")
        assertEquals("first", other.value)
        other.value = "changed"
        assertEquals("changed", first.value)
    }

    @Test
    fun storedMapEntriesReadAsMissingOnceExpired() {
        val core = TestSdk.start()
        val adapter = core.moshi().adapter(String::class.java)
        val lasting = core.storage().createStoredMap("lasting", String::class.java, adapter, null)
        val brief = core.storage().createStoredMap("brief", String::class.java, adapter, TimeSpan(1, TimeUnit.MILLISECONDS))
        lasting["a"] = "kept"
        brief["a"] = "gone"
        brief["b"] = "gone too"
        // 5 ms passes brief's 1 ms span, so both its entries have expired; lasting has a null
        // span.
        Thread.sleep(5)

        assertEquals("kept", lasting["a"])
        assertEquals(listOf("kept"), lasting.values)
        assertEquals(setOf("a", "b"), brief.keys) // expired entries stay until read
        assertNull(brief["a"])
        assertEquals(setOf("b"), brief.keys)
        // Reading values meets the expired "b", gives nothing for it and removes it, so keys ends
        // empty.
        assertEquals(listOf<String>(), brief.values)
        assertEquals(setOf<String>(), brief.keys)

        lasting.remove("a")
        assertNull(lasting["a"])
    }
}
