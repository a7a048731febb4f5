package androidx.emoji2.text

import java.util.concurrent.ThreadFactory

/**
 * The app's merged ThreadFactory: threads named [name] at the lowest priority (kind 0, the emoji
 * metadata loader's background thread).
 */
class a_2(private val name: String, private val kind: Int) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        val thread = Thread(runnable, name)
        thread.priority = Thread.MIN_PRIORITY
        return thread
    }
}
