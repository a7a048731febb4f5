package app.core

import com.google.common.util.concurrent.ThreadFactoryBuilder
import java.util.concurrent.ThreadFactory

object ThreadFactoryUtils {
    /** Daemon threads named by [nameFormat] (e.g. "pool-%d"). */
    @JvmStatic
    fun createThreadFactory(nameFormat: String): ThreadFactory =
        ThreadFactoryBuilder().setDaemon(true).setNameFormat(nameFormat).build()
}
