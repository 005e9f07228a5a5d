package handlers

/** The classes that handle step and fragment-flow results, under the names their callers import. */
typealias FragmentFlowCallback = app.core.CrossProcessLock
typealias ResultHandler = app.dispatch.TaskDispatcher
