package app.reactive

/** Takes each value of a stream. */
typealias ValueConsumer = io.reactivex.functions.Consumer<Any?>
