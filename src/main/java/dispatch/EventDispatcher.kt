package dispatch

/**
 * A receiver of the app's UI events.
 */
interface EventDispatcher
