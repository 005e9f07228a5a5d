package messaging

/**
 * One message of a downstream parcel before it is parsed: its type and its JSON value (a map).
 */
class RawDownstreamMessage(val messageType: Int, val data: Any?)
