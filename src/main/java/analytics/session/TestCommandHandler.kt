/*
 * Handles the "send_event" and "send_ecomm" commands by sending fixed test messages at SOON
 * priority. Both commands take the messenger from the EventCommandContext registered in
 * ComponentRegistry. A recognised id returns true, and any other id returns false.
 */
package analytics.session

import analytics.event.MessageCategory
import app.messagestore.SendPriority
import config.ComponentRegistry
import co.brimevio.plus.analytics.messages.upstream.EcommerceMessage
import co.brimevio.plus.analytics.messages.upstream.EventMessage
import core.CommandHandler
import core.CommandListener

internal class TestCommandHandler : CommandHandler {
    override fun handle(commandId: String, listener: CommandListener?): Boolean {
        when (commandId) {
            "send_event" -> {
                // If no EventCommandContext is registered, nothing is sent, yet the command still
                // returns true.
                ComponentRegistry.instance.getComponent(EventCommandContext::class.java)?.let {
                    val message = EventMessage("test", MessageCategory.CUSTOM, null)
                    it.messenger.send(message, SendPriority.SOON)
                    // Registered listeners are told of the event only after it is handed to the
                    // messenger. "send_ecomm" notifies no listeners.
                    it.registry.listeners.forEach { eventListener -> eventListener.onEvent("test") }
                }
            }
            "send_ecomm" -> {
                ComponentRegistry.instance.getComponent(EventCommandContext::class.java)?.let {
                    val message = EcommerceMessage("TestAdmin", 1000.0, "TestCategory", 50)
                    it.messenger.send(message, SendPriority.SOON)
                }
            }
            else -> return false
        }
        return true
    }
}
