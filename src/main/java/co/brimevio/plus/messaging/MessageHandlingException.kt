/*
 * Exception carrying a message and a nullable cause, both passed straight to Exception.
 */
package co.brimevio.plus.messaging

class MessageHandlingException(message: String, cause: Throwable?) : Exception(message, cause)
