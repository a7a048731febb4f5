package app.db

/** Result of a send to a closed channel, with the cause it was closed with (null: closed normally). */
class EmptyMarker(@JvmField val cause: Throwable?)
