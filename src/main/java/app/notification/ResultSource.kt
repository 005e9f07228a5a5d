package app.notification

/**
 * A value produced earlier in a chain, which [ValueMapper] emits in place of its own input.
 */
class ResultSource(val holder: Lazy<Any?>)
