package topics

/**
 * The SDK's FCM topic subscriptions; TaskDispatcher's (TopicManager) constructor (mode 6) holds
 * one.
 */
class TopicManager
