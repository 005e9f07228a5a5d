/*
 * Each test starts a fresh SDK and works on its app config, writing values through the update
 * methods and reading them back through the typed getters. The cases show which conversions the
 * getters make between stored strings, longs, booleans, JSON lists and Moshi-encoded objects, and
 * which inputs fall back to the given default.
 */
package app.internal

import app.messagestore.SendPriority
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.TestSdk

/** The SDK config (the core component's): typed reads with defaults, numbers across types, objects. */
@RunWith(RobolectricTestRunner::class)
class BrimevioConfigTest {

    @Test
    fun missingOrUnreadableValuesGiveTheDefault() {
        val config = TestSdk.start().appConfig()
        assertFalse(config.has("absent"))
        assertEquals("d", config.getString("absent", "d"))
        assertEquals(7, config.getInteger("absent", 7))
        assertTrue(config.getBoolean("absent", true))
        assertEquals(listOf("a"), config.getStringList("absent", listOf("a")))

        // A non-numeric string makes the integer, long, boolean and object reads below all return
        // their defaults.
        config.updateString("word", "not a number")
        assertEquals(3, config.getInteger("word", 3))
        assertEquals(4L, config.getLong("word", 4L))
        assertFalse(config.getBoolean("word", false))
        assertEquals(SendPriority.LATE, config.getObject("word", SendPriority::class.java, SendPriority.LATE))
    }

    @Test
    fun valuesAreReadWhateverTypeTheyWereStoredAs() {
        val config = TestSdk.start().appConfig()
        config.updateLong("interval", 90_000L)
        assertTrue(config.has("interval"))
        // 90 000 fits in an Int, so the stored long reads back as an integer and as its decimal
        // string.
        assertEquals(90_000, config.getInteger("interval", 0))
        assertEquals("90000", config.getString("interval", ""))
        config.updateString("attempts", "5")
        assertEquals(5, config.getInteger("attempts", 0))
        assertEquals(5L, config.getLong("attempts", 0L))
        config.updateString("enabled", "true")
        assertTrue(config.getBoolean("enabled", false))
        // A JSON array stored as a string is parsed into a list of strings.
        config.updateString("exceptions", "[\"a\",\"b\"]")
        assertEquals(listOf("a", "b"), config.getStringList("exceptions", listOf()))
    }

    @Test
    fun objectsAreStoredAndReadThroughMoshi() {
        val config = TestSdk.start().appConfig()
        config.updateObject("collectable_send_priority_x", SendPriority::class.java, SendPriority.IMMEDIATE)
        // Moshi writes the enum as the quoted JSON string "immediate", which getString returns as
        // stored.
        assertEquals("\"immediate\"", config.getString("collectable_send_priority_x", ""))
        assertEquals(SendPriority.IMMEDIATE,
            config.getObject("collectable_send_priority_x", SendPriority::class.java, SendPriority.LATE))
    }
}
