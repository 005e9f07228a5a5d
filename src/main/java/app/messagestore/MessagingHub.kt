package app.messagestore

import app.internal.BrimevioConfig
import app.internal.BrimevioMoshi
import messaging.ParcelSender
import messaging.RawDownstreamMessage
import messaging.RestoreErrorLogger
import app.messaging.TimeTracker
import app.streams.PendingSendFilter
import app.tasks.TaskScheduler
import app.threading.BrimevioSchedulers
import app.utils.IdGenerator
import cache.TimeSpan
import app.logging.Logs
import com.jakewharton.rxrelay2.Relay
import com.jakewharton.rxrelay2.PublishRelay
import app.utils.rx.justDo
import app.utils.rx.keepDoing
import co.brimevio.plus.BrimevioLifecycle
import co.brimevio.plus.messaging.MessageHandlingException
import co.brimevio.plus.messaging.ParcelParseException
import co.brimevio.plus.messaging.UpstreamMessageState
import co.brimevio.plus.tasks.UpstreamSenderTask
import com.squareup.moshi.JsonDataException
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import messaging.MessageHandler

/**
 * Enables sending upstream messages and handling incoming downstream messages.
 */
class MessagingHub(
    private val taskScheduler: TaskScheduler,
    internal val messageStore: UpstreamMessageStore,
    internal val parcelSender: ParcelSender,
    private val moshi: BrimevioMoshi,
    internal val brimevioConfig: BrimevioConfig,
    brimevioLifecycle: BrimevioLifecycle
) : MessageHandler {
    /**
     * Downstream messages from handleParcel are published here, and each subscribeType or
     * subscribe call attaches its own filtered subscriber.
     */
    private val incomingParcels = PublishRelay.create<RawDownstreamMessage>()
    /**
     * Every send request passes through here and is routed by priority filters into the pipelines
     * built in init.
     */
    internal val messageSubject: Relay<SendOptions> = PublishRelay.create()
    internal var lifecycleStarted = false
    /**
     * Set when a send for registration-requiring messages was asked for before lifecycle start, so
     * the start handler can run it later.
     */
    private var sendPending = false

    init {
        // Immediate requests go straight to the store handler with no debounce or throttle.
        messageSubject.filter(ImmediateSendFilter.FILTER)
            .keepDoing(onError = null, onNext = StoreEventHandler(this))

        // The debounce operator emits the last item of each burst, so bursts are batched
        messageSubject.filter(MessageBatchProcessor.SOON_FILTER)
            .debounce(2000, TimeUnit.MILLISECONDS, BrimevioSchedulers.timerThread)
            .observeOn(BrimevioSchedulers.brimevioThread)
            .keepDoing(
                onError = null,
                onNext = SoonSendHandler(this)
            )

        // The debounce operator emits the last item of each burst, so bursts are batched
        messageSubject.filter(LateFailureFilter.FILTER)
            .debounce(180000, TimeUnit.MILLISECONDS, BrimevioSchedulers.timerThread)
            .observeOn(BrimevioSchedulers.brimevioThread)
            .keepDoing(
                onError = null,
                onNext = LateSendHandler(this)
            )

        // Bursts are throttled before checking whether a full parcel is available for sending
        messageSubject.filter(PendingSendFilter)
            .throttleLatest(500, TimeUnit.MILLISECONDS, BrimevioSchedulers.timerThread, false) // Ignore bursts
            .observeOn(BrimevioSchedulers.brimevioThread)
            .flatMapSingle(SendCountCollector(this))
            .filter { it }
            .doOnNext(UpstreamSendTrigger.FULL_PARCEL_LOGGER)
            .keepDoing(onError = null, onNext = FlushHandler(this))

        // Runs any send that triggerSend held back because it arrived before the lifecycle
        // started.
        brimevioLifecycle.onStart().justDo {
            lifecycleStarted = true
            if (sendPending) triggerSend()
        }

        // take(1) makes this run only on the first true state, so later state changes never reload
        // expired messages.
        brimevioLifecycle.stateFlow.filter { it }.take(1)
            .ignoreElements()
            .observeOn(BrimevioSchedulers.brimevioThread)
            .justDo {
                // Load failures go to RestoreErrorLogger instead of being thrown.
                messageStore.restorePersistedMessages()
                    .subscribeOn(BrimevioSchedulers.brimevioThread)
                    .subscribeBy(
                        onError = RestoreErrorLogger,
                        onSuccess = TimeTracker(this)
                    )
            }
    }

    internal fun triggerSend(sendOptions: SendOptions) = triggerSend(options = sendOptions)

    /**
     * Registration-requiring sends before lifecycle start only set the flag. A null options value
     * always schedules at once.
     */
    internal fun triggerSend(options: SendOptions? = null, delay: TimeSpan? = null) {
        if (options?.registered == true && !lifecycleStarted) {
            sendPending = true
        } else {
            taskScheduler.scheduleTask(UpstreamSenderTask.Options, null, delay)
        }
    }

    /**
     * Queues the [message] to be sent upstream with the given [sendPriority].
     */
    internal fun send(message: PendingUpstreamMessage, sendPriority: SendPriority) {
        // Always persists and requires registration, with no tag or timeout.
        sendUpstream(message, sendPriority, true)
    }

    internal fun sendUpstream(
        message: PendingUpstreamMessage,
        sendPriority: SendPriority = SendPriority.SOON,
        persist: Boolean = true,
        requiresRegistration: Boolean = true,
        tag: String? = null,
        timeout: TimeSpan? = null
    ) {
        // Only warns; the message is still persisted below.
        if (!requiresRegistration && persist) {
            Logs.logger.newWarnEvent()
                .message("Persisting upstream messages is not supported for messages that to not require registration")
                .withTag("Messaging")
                .withData("Message Type", message.messageType)
                .withData("Message Id", message.messageId)
                .log()
        }

        // Nothing is stored or dispatched until prepare completes.
        message.prepare()
            .doOnComplete { }
            .subscribeOn(BrimevioSchedulers.brimevioThread)
            .observeOn(BrimevioSchedulers.brimevioThread)
            .justDo {
                // The send uses the priority and timeout the store returns. A null result
                // schedules no send.
                if (persist) {
                    // The priority pipelines schedule the send; only a timeout adds a deadline here.
                    Maybe.fromCallable(StoreUpstreamMessageTask(this@MessagingHub, message, sendPriority, true, requiresRegistration, tag, timeout))
                        .filter { it.messageTimeout != null }
                        .subscribe { pup ->
                            pup?.let { triggerSend(SendOptions(pup.sendPriority, requiresRegistration), delay = pup.messageTimeout) }
                        }
                } else {
                    // Non-persisted messages trigger a send right after dispatch, with no delay.
                    Maybe.fromCallable(StoreUpstreamMessageTask(this@MessagingHub, message, sendPriority, false, requiresRegistration, tag, timeout))
                        .subscribeOn(BrimevioSchedulers.brimevioThread)
                        .observeOn(BrimevioSchedulers.brimevioThread)
                        .subscribe {
                            triggerSend(SendOptions(sendPriority, requiresRegistration))
                        }
                }
            }
    }

    /**
     * Parses a message from the data map received from Brimevio to a parcel.
     *
     * @param parcelData Data map that is exactly like a downstream message received from the Brimevio infrastructure.
     * @param messageId Id that will be assigned to the parcel if the [parcelData] has no message id.
     *
     *
     * @throws ParcelParseException when the parcel data is invalid
     */
    @Throws(ParcelParseException::class)
    fun handleParcel(parcelData: Map<String, Any>, messageId: String? = null) {
        // The caller's map is copied before a message_id is added, never modified.
        var data = parcelData

        if (!parcelData.containsKey("message_id")) {
            data = parcelData.toMutableMap()
            // The given id wins; otherwise a 12-character id is generated.
            data["message_id"] = messageId ?: IdGenerator.generateId(12)
        }

        try {
            // A null parse result or an empty message list emits nothing and raises no error.
            MessageParcel.Adapter(moshi.moshi).fromJsonValue(data)?.messages?.forEach {
                incomingParcels.accept(it)
            }
        } catch (e: Exception) {
            // Parse-related exceptions are wrapped as ParcelParseException so callers catch one
            // type. Any other exception is rethrown unchanged.
            when (e) {
                is IOException, is JsonDataException, is ParcelParseException ->
                    throw ParcelParseException(
                        "Invalid parcel data received in local parcel handler",
                        e
                    )
                else -> throw e
            }
        }
    }

    /**
     * Listener errors are logged with this message type.
     */
    fun subscribeType(messageType: Int, listener: (RawDownstreamMessage) -> Unit) {
        incomingParcels
            .observeOn(BrimevioSchedulers.brimevioThread)
            .filter { it.messageType == messageType }
            .keepDoing(arrayOf("Messaging"), IndexedErrorLogger(messageType), listener)
    }

    /**
     * Subscribes to the messages represented by the [MessageParser].
     *
     * @param parser A [MessageParser] object that defines which message type is requested
     * and how the message data should be parsed.
     * @param listener The listener that will receive the messages.
     */
    fun <T> subscribe(parser: MessageParser<T>, listener: (T) -> Unit) {
        // Without a fallback, unparseable messages are logged and dropped.
        parseMessages(parser, null).keepDoing(arrayOf("Messaging"), ParserErrorLogger(parser), listener)
    }

    /**
     * Subscribes to the messages represented by the [MessageParser]. If an error
     * occurs during parsing, it invokes [fallback] with the message data.
     *
     * @param parser A [MessageParser] object that defines which message type is requested
     * and how the message data should be parsed.
     * @param listener The listener that will receive the messages.
     * @param fallback A method that gets invoked if an error occurs during parsing
     */
    fun <T> subscribeWithFallback(
        parser: MessageParser<T>,
        listener: (T) -> Unit,
        fallback: (Map<String, Any?>) -> Unit
    ) {
        // Parse failures reach fallback, while listener errors go to SendErrorLogger.
        parseMessages(parser, fallback)
            .keepDoing(arrayOf("Messaging"), SendErrorLogger(parser), listener)
    }

    /**
     * Returns an observable that emits messages represented by the [messageParser].
     *
     * @param messageParser A [MessageParser] object that defines which message type is requested
     * and how the message data should be parsed.
     * @param fallback Invoked with the message data if parsing fails
     */
    fun <T> parseMessages(
        messageParser: MessageParser<T>,
        fallback: ((Map<String, Any?>) -> Unit)?
    ): Observable<T> {
        // Each call creates its own subscription, so a message is parsed once per subscriber.
        return incomingParcels
            .observeOn(BrimevioSchedulers.brimevioThread)
            .filter(MessageTypeFilter(messageParser))
            .flatMap a@{ message ->
                return@a try {
                    // Inside flatMap a failed parse becomes an empty observable, so one bad
                    // message does not end the stream.
                    Observable.just(messageParser.parseMessage(moshi, message))
                } catch (e: Exception) {
                    // JSON and IO failures are logged as errors, anything else as wtf. Both logs
                    // include the raw data as JSON.
                    when (e) {
                        is JsonDataException, is IOException -> {
                            Logs.logger.errorCauseOnly(
                                "Messaging", MessageHandlingException(
                                    "Could not parse downstream message",
                                    e
                                ),
                                "Message Type" to messageParser.messageType,
                                "Message" to moshi.adapter(Any::class.java).toJson(message.data)
                            )
                        }
                        else -> {
                            Logs.logger.wtfCauseOnly(
                                "Messaging", MessageHandlingException(
                                    "Unexpected error occurred on downstream message parsing",
                                    e
                                ),
                                "Message Type" to messageParser.messageType,
                                "Message" to moshi.adapter(Any::class.java).toJson(message.data)
                            )
                        }
                    }

                    // Fallback failures are logged and swallowed so they cannot end the stream.
                    try {
                        @Suppress("UNCHECKED_CAST")
                        fallback?.invoke(message.data as Map<String, Any?>)
                    } catch (e: Exception) {
                        Logs.logger.errorCauseOnly(
                            "Messaging",
                            e
                        )
                    }
                    Observable.empty<T>()
                }
            }
    }

    /**
     * Returns the absolute difference between [timeout] and the time at which the message was stored
     */
    internal fun remainingTime(timeout: TimeSpan, p: UpstreamMessageEntry): TimeSpan {
        // Without a Stored state, storedAt equals timeout and the result is zero. Timeout 10s
        // stored at 4s gives 6s; stored at 14s gives 4s.
        val storedAt = (p.messageState as? UpstreamMessageState.Stored)?.time ?: timeout
        val difference = timeout.minus(storedAt)
        return TimeSpan(abs(difference.amount), difference.unit)
    }

    /**
     * registered true makes triggerSend wait for lifecycle start.
     */
    class SendOptions(
        val sendPriority: SendPriority,
        val registered: Boolean
    )
}
