package compat

/** NotificationCompat's builder under the name the notification code imports. */
typealias NotificationBuilder = androidx.core.app.NotificationCompat.Builder
