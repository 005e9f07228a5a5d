/*
 * The predicate keeps only LATE-priority send options; the mapper casts a Throwable to Exception,
 * so an Error or other non-Exception throwable raises ClassCastException.
 */
package app.messagestore

import app.messagestore.MessagingHub.SendOptions
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class LateFailureFilter : Function<Throwable, Exception>, Predicate<SendOptions> {
  override fun test(input: SendOptions): Boolean = input.sendPriority == SendPriority.LATE

  override fun apply(input: Throwable): Exception = input.let { it as Exception }

  companion object {
    @JvmField val FILTER = LateFailureFilter()
    @JvmField val MAPPER = LateFailureFilter()
  }
}
