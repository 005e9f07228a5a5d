package wakelock

import android.content.Context

/**
 * IndexedProvider id 3: holds the application context.
 */
class ContextHolder(context: Context) {
    val context: Context = context.applicationContext ?: context
}
