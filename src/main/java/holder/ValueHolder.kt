package holder

/**
 * Marker argument that selects AppCallbacks' installation-id kind (11); it carries no value.
 */
class ValueHolder
