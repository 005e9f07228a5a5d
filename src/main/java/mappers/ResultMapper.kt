package mappers

/** CrossProcessLock, which maps the notification build's results, under the name BuilderStep imports. */
typealias ResultMapper = app.core.CrossProcessLock
