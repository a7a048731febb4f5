package app.reactive

/** Tests each value of a stream. */
typealias ValuePredicate = io.reactivex.functions.Predicate<Any?>
