/*
 * Pairs a notification field with an optional primary callback and a required secondary callback
 * to run for it.
 */
package app.notification

class ActionSpec(val type: NotificationField, val primaryCallback: (() -> Unit)? = null, val secondaryCallback: () -> Unit)
