/*
 * Base for upstream messages whose id comes from IdGenerator.generateId(15); sendUpstream stores
 * the message only from the callback on prepare().
 */
package app.messagestore

import app.utils.IdGenerator
import co.brimevio.plus.messaging.UpstreamMessage
import io.reactivex.Completable

abstract class PendingUpstreamMessage(messageType: Int) :
    UpstreamMessage(messageType, messageId = IdGenerator.generateId(15)) {

    internal abstract fun prepare(): Completable
}
