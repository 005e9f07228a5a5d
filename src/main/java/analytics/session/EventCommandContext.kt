package analytics.session

import app.messagestore.MessagingHub
import core.CommandComponent

/**
 * What the test commands send events with and notify.
 */
internal class EventCommandContext(val messenger: MessagingHub, val registry: ListenerRegistry) : CommandComponent
