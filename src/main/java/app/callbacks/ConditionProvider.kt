package app.callbacks

/** A check asked before an action runs; it answers a Boolean. */
typealias ConditionProvider = () -> Any?
