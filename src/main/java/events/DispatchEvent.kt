package events

/**
 * A UI event.
 */
open class DispatchEvent
