package functions

/** The function interfaces under the names the notification code imports. */
typealias Check<T> = io.reactivex.functions.Predicate<T>
typealias Mapper<P, R> = (P) -> R
typealias Sink<T> = io.reactivex.functions.Consumer<T>
