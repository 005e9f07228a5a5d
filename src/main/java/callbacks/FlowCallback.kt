package callbacks

/** The session flow's callbacks, GenericDispatcher, under the names the session code imports. */
typealias FlowCallback = brimevio.dispatch.GenericDispatcher
typealias SdkCallbacks = brimevio.dispatch.GenericDispatcher
