/*
 * Writes each message at one of three levels to logcat under one tag, then through write, which
 * keeps the line in logList and appends it to a per-day HTML file. The other names only forward to
 * these three. write is synchronized, so the list and the file receive whole lines in the same
 * order.
 */
package app.logging

import android.util.Log
import androidx.core.content.ContextCompat
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app log: each line goes to logcat, to [logList] and to today's HTML file under the external
 * cache's "Log/<yyyy-MM-dd>" folder, which the settings screen exports.
 */
object Logger2 {
    private const val TAG = "WeldevikSquareLink"

    @JvmField
    val logList = ArrayList<String>()

    @JvmStatic
    fun log(message: String?) {
        Log.i(TAG, message.toString())
        write("I", message)
    }

    @JvmStatic
    fun debug(message: String?) {
        Log.d(TAG, message.toString())
        write("D", message)
    }

    @JvmStatic
    fun logDebug(message: String?) = debug(message)

    @JvmStatic
    fun D(message: String?) = debug(message)

    @JvmStatic
    fun record(message: String?) = log(message)

    @JvmStatic
    fun error(message: String?) {
        Log.e(TAG, message.toString())
        write("E", message)
    }

    @Synchronized
    private fun write(level: String, message: String?) {
        val now = Date()
        // For example "09:05:03.042 E message"; a null message is written as the text null.
        val line = SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + " " + message
        logList.add(line)
        // Without the application context, the line stays only in logcat and logList.
        val context = WeldevikSquareLinkApplication.contextRef?.get() ?: return
        try {
            val cache = ContextCompat.getExternalCacheDirs(context).firstOrNull() ?: return
            val dir = File(cache, "Log/" + SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now))
            if (!dir.exists()) dir.mkdirs()
            // Escapes markup so a message cannot break the HTML; & is replaced first so the
            // entities added after it are not escaped twice.
            val escaped = line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            File(dir, "log.html").appendText("<p>$escaped</p>\n")
        } catch (e: Exception) {
            Log.w(TAG, "log file not written: " + e.message)
        }
    }
}
