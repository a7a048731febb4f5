package events

/** Events the home screen counts. */
enum class EventType {
    BUTTON_CLICK
}
