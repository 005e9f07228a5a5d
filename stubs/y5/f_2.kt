package y5

import android.content.Intent

/**
 * Stand-in for firebase-messaging's EnhancedIntentService: [a] ends the handling of an intent.
 */
interface f_2 {
    fun a(intent: Intent)
}
