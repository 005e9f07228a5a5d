package analytics.session

import app.messagestore.MessagingHub
import core.ComponentFactory
import core.CommandComponent

/**
 * factory is a plain parameter and is not kept as a property.
 */
internal class EventCommandContext(val messenger: MessagingHub, factory: ComponentFactory, val registry: ListenerRegistry) : CommandComponent
