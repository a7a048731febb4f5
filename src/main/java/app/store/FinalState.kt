package app.store

/** Final state of a file store: it failed with [finalException] and serves no more data. */
class FinalState(@JvmField val finalException: Throwable)
