package app.callelix

/**
 * Posted when the printer's firmware program number is read after connecting; needsPrompt is true
 * when it equals the number the last firmware update reported.
 */
class ConnectionStateEvent(val programNumber: Int, val needsPrompt: Boolean)
