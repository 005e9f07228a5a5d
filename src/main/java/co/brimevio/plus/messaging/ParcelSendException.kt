package co.brimevio.plus.messaging

// The code is not kept on the exception.
open class ParcelSendException(message: String, cause: Throwable?, code: Int = 0) : Exception(message, cause)
