package co.brimevio.plus.dranorio

import app.messagestore.SendPriority
import cache.TimeSpan

/**
 * How a collectable is collected: once every [repeatInterval], within the last [flexTime] of it,
 * its messages sent with [sendPriority], a failed run tried at most [maxAttempts] times.
 */
class CollectorSettings(
    val repeatInterval: TimeSpan,
    val flexTime: TimeSpan,
    val sendPriority: SendPriority,
    val maxAttempts: Int
)
