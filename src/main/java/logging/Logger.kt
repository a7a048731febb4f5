package logging

import app.logging.Logger2

/** The app log (see [Logger2]) as the Java push handlers name it. */
@JvmField
val loggerMessageList: ArrayList<String> = Logger2.logList

fun log(message: String?) = Logger2.log(message)
