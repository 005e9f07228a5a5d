/*
 * Marker interface: a Handler that adds no members of its own.
 */
package messaging

import handlers.Handler

interface MessageHandler : Handler
