package platform

import android.content.Context

/**
 * IndexedProvider's default product: holds the application context.
 */
class ContextHelper(context: Context) {
    val context: Context = context.applicationContext ?: context
}
