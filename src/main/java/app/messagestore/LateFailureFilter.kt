package app.messagestore

import app.messagestore.MessagingHub.SendOptions

class LateFailureFilter : f6.f_2<Throwable, Exception>, f6.e_2<SendOptions> {
  override fun g(input: SendOptions): Boolean = input.sendPriority == SendPriority.LATE

  /**
   * Throws ClassCastException when the Throwable is not an Exception.
   */
  override fun b(input: Throwable): Exception = input.let { it as Exception }

  companion object {
    @JvmField val FILTER = LateFailureFilter()
    @JvmField val MAPPER = LateFailureFilter()
  }
}
