package co.brimevio.plus.messaging

// Neither the cause nor the code is passed on to the exception.
class ParcelSendException(message: String, cause: Throwable?, code: Int) : Exception(message, null)
