package app.bridge

/** What runs once the screen flash has been applied. */
typealias FlashCompletionTask = Runnable
