package app.callbacks

/** GenericDispatcher, the goal store's callback, under the name the goal handlers import. */
typealias GoalStoreCallback = brimevio.dispatch.GenericDispatcher
