package functions

/** Produces a value on demand. */
typealias Producer = () -> Any?
