package app.flow

/** Handles one actor message at a time. */
fun interface MessageHandler {
    suspend fun handle(message: Message)
}
