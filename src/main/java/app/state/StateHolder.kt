package app.state

/** A pending state update; running it applies the update. */
interface StateHolder : Runnable
