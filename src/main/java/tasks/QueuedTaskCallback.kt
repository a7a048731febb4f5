package tasks

import android.os.Handler
import android.os.Message

/** Main-thread handler callback: message 1 carries a QueuedTask, which is performed. */
class QueuedTaskCallback : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 1) {
            (msg.obj as QueuedTask).perform()
            return true
        }
        return false
    }
}
