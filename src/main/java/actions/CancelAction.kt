package actions

/** What the firmware update runs when it is given up (the settings screen refreshes its status). */
typealias CancelAction = () -> Any?
