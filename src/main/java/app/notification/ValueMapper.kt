package app.notification

/**
 * Ignores its input and returns source.holder.value, cast unchecked to R.
 */
class ValueMapper<T, R>(source: ResultSource) : f6.e_2<T?, R?> {
    @JvmField val source: ResultSource
    init { this.source = source }
    @Suppress("UNCHECKED_CAST")
    override fun b(o: T?): R? { return (source.holder.value as R?) }
}
