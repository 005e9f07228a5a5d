/*
 * Passes only raw downstream messages whose type equals the parser's messageType, so parseMessages
 * parses no other type.
 */
package app.messagestore

import messaging.RawDownstreamMessage
import io.reactivex.functions.Predicate

class MessageTypeFilter<T>(private val parser: MessageParser<T>) :
    Predicate<RawDownstreamMessage> {

    override fun test(it: RawDownstreamMessage): Boolean = it.messageType == parser.messageType
}
