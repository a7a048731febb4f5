package app.db

import kotlinx.coroutines.channels.SendChannel

/** The sending side of the message queue of a ComponentHelper actor (kind 13). */
typealias ChannelSink = SendChannel<Any?>
