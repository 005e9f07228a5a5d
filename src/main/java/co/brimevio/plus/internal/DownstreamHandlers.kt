/*
 * Wires downstream message types to handlers on the messaging hub each time subscribe runs. For
 * each type, a MessageParser pairs the type constant with the adapter that reads it, and the hub
 * gets that parser together with a handler object or lambda. The handlers' targets come from the
 * ComponentRegistry, so subscribe must run after GoalHandlers, CommandHandler, GeofenceManager and
 * CollectionController are registered. A missing one throws a NullPointerException at its !! and
 * stops every subscription after it.
 */
package co.brimevio.plus.internal

import analytics.CollectionController
import analytics.goal.GoalHandlers
import app.handlers.GoalComponents
import app.handlers.MiscEventHandler
import app.handlers.MultiEventHandler
import app.logging.Logs
import app.messagestore.MessageParser
import co.brimevio.plus.analytics.messages.downstream.GoalMessageTypes
import co.brimevio.plus.analytics.messages.downstream.NewGoalMessage
import co.brimevio.plus.analytics.messages.downstream.RemoveGoalMessage
import co.brimevio.plus.dranorio.messages.downstream.DranorioMessageTypes
import co.brimevio.plus.dranorio.messages.downstream.RemoveGeofenceMessage
import co.brimevio.plus.dranorio.messages.downstream.ScheduleCollectionMessage
import co.brimevio.plus.messages.downstream.CommandMessage
import co.brimevio.plus.messages.downstream.GeofenceMessage
import co.brimevio.plus.sentry.messages.downstream.SentryConfigMessage
import co.brimevio.plus.sentry.messages.downstream.SentryMessageTypes
import config.ComponentRegistry
import core.CommandHandler
import core.CoreComponent
import geofence.AddGeofenceRef
import geofence.PendingMessageHandler
import geofence.RemoveGeofenceRef
import geofencing.GeofenceManager

/**
 * Hands the downstream messages other than notifications to their handlers: goals to the goal
 * store, error-reporting settings to the config, geofences to the GeofenceManager and collection
 * schedules to the CollectionController, each found in [registry] where start-up registered it.
 */
internal object DownstreamHandlers {
    /** MiscEventHandler's config-update case (any case but 0, 1 and 2). */
    private const val SENTRY_CONFIG_CASE = 3

    fun subscribe(core: CoreComponent, registry: ComponentRegistry) {
        val hub = core.messagingHub()

        // One GoalComponents instance is shared by the new-goal and remove-goal handlers, each
        // given case 0.
        val goals = GoalComponents(hub, registry.getComponent(GoalHandlers::class.java)!!)
        hub.subscribe(MessageParser(GoalMessageTypes.NEW_GOALS) { it.adapter(NewGoalMessage::class.java) }, MultiEventHandler(goals, 0))
        hub.subscribe(MessageParser(GoalMessageTypes.REMOVE_GOALS) { it.adapter(RemoveGoalMessage::class.java) }, MiscEventHandler(goals, 0))

        hub.subscribe(
            MessageParser(SentryMessageTypes.SENTRY_CONFIG) { it.adapter(SentryConfigMessage::class.java) },
            MiscEventHandler(core.appConfig(), SENTRY_CONFIG_CASE)
        )

        val commands = registry.getComponent(CommandHandler::class.java)!!
        // Only the command id is passed on; when the handler returns false, the id is logged as
        // unknown and nothing else is done with the message.
        hub.subscribe(MessageParser(CommandMessage.TYPE) { it.adapter(CommandMessage::class.java) }) {
            if (!commands.handle(it.commandId, null)) Logs.logger.warnData("Command", "Unknown command", "command_id" to it.commandId)
        }

        val geofences = registry.getComponent(GeofenceManager::class.java)!!
        // The add and remove refs are built once and captured by the two lambdas below, so every
        // geofence message reuses them.
        val addGeofence = AddGeofenceRef(geofences)
        val removeGeofence = RemoveGeofenceRef(geofences)
        hub.subscribe(MessageParser(DranorioMessageTypes.GEOFENCE) { it.adapter(GeofenceMessage::class.java) }) { addGeofence(it) }
        hub.subscribe(MessageParser(DranorioMessageTypes.REMOVE_GEOFENCE) { it.adapter(RemoveGeofenceMessage::class.java) }) { removeGeofence(it) }

        val collection = registry.getComponent(CollectionController::class.java)!!
        // There is one subscription per collectable, all on the same SCHEDULE_COLLECTION type, so
        // three collectables give three subscriptions, each with its own PendingMessageHandler;
        // with none, that type gets no subscriber here.
        collection.collectables.values.forEach { collectable ->
            hub.subscribe(
                MessageParser(DranorioMessageTypes.SCHEDULE_COLLECTION) { it.adapter(ScheduleCollectionMessage::class.java) },
                PendingMessageHandler(collectable, collection, 0)
            )
        }
    }
}
