/*
 * Serves two separate jobs through four shared untyped fields: flow-controlled writing of queued
 * stream data under a shared connection window, and a chained download of the font families in
 * R.array.font_list on its own handler thread. familyNames, handler and thread are cast to
 * different types by each job, and windowSize is both a window size and a font index, so a method
 * works only after the fields hold the types it casts to. A lazily started "CameraThread" handler
 * is also offered for posting work.
 */
package app.camera.net

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import app.jalnetec.state.FontCallbackAdapter
import app.core.HandlerHost
import app.fonts.EmojiFontQuery
import androidx.collection.ArraySet
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import app.prefs.PreferenceStore
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.R
import com.google.common.base.Preconditions
import G3.A_2
import G3.p_2
import G3.y_2
import java.io.IOException
import java.util.Collections

class CameraThreadHandler : HandlerHost {

    var familyNames: Any? = null

    var handler: Any? = null

    var thread: Any? = null

    var windowSize = 0

    companion object {

        @JvmField
        var instance: CameraThreadHandler? = null
    }

    fun writeData(endOfStream: Boolean, state: y_2, source: okio.Buffer, flush: Boolean) {
        Preconditions.checkNotNull(source, "source")

        // The usable window is the smaller of the stream's c and the c of the state in
        // familyNames; e.g. 100 and 60 give 60, so an 80-byte source with nothing queued takes the
        // else branch.
        val window =
            Math.min(
                state.c,
                (state.g.familyNames as y_2).c
            )
        val pendingBuffer = state.a
        val hasPendingData = pendingBuffer.size > 0L
        val size: Int = source.size.toInt()
        // A direct write happens only with nothing queued, so new bytes never overtake queued
        // ones. Otherwise the window's worth is written if the queue is empty, and source.size,
        // re-read after that write, is queued.
        if (!hasPendingData && window >= size) {
            state.b(size, endOfStream, source)
        } else {
            if (!hasPendingData && window > 0) {
                state.b(window, false, source)
            }
            pendingBuffer.write(source, source.size.toInt().toLong())
            // endOfStream is not passed to the partial write; it is OR-ed into f, so once set it
            // stays set.
            state.f = endOfStream or state.f
        }
        if (flush) {
            try {
                (thread as I3.b_2).flush()
            } catch (e: IOException) {
                throw RuntimeException(e)
            }
        }
    }

    fun post2(runnable: Runnable) {
        // familyNames must be non-null as the lock; ensureHandlerThread takes the same lock again,
        // which JVM monitors allow.
        synchronized(familyNames!!) {
            ensureHandlerThread()

            (handler as Handler).post(runnable)
        }
    }

    fun ensureHandlerThread() {
        synchronized(familyNames!!) {
            if (handler == null) {
                // The thread is created once, on first use, and only when windowSize is positive;
                // otherwise this throws.
                if (windowSize <= 0) {
                    throw IllegalStateException("CameraThread is not open")
                }
                val handlerThread = HandlerThread("CameraThread")
                thread = handlerThread

                handlerThread.start()

                handler = Handler((thread as HandlerThread).looper)
            }
        }
    }

    fun loadFontFamilies() {
        (thread as? Handler)?.looper?.quitSafely()
        // Any earlier font Handler's looper is quit first; the fresh fonts_download thread's
        // Handler is then stored in thread.
        val handlerThread = HandlerThread("fonts_download")

        handlerThread.start()

        thread = Handler(handlerThread.looper)

        val familyNameSet = ArraySet<String>(0)
        familyNames = familyNameSet

        val fontList = (handler as WeldevikSquareLinkApplication).resources.getStringArray(R.array.font_list)
        familyNameSet.addAll(listOf(*fontList))

        val familyNamesSafeCall = familyNames as ArraySet<*>
        // The chain starts at index windowSize, so it must already be a valid set index, e.g. 0
        // for the first family.
        val familyName = familyNamesSafeCall.valueAt(windowSize) as String

        downloadFont(familyName)
    }

    fun updateWindowSize(newWindowSize: Int): Boolean {
        require(newWindowSize >= 0) { "Invalid initial window size: $newWindowSize" }
        // The delta applies to every stream, so a change from 65535 to 100000 adds 34465 to each
        // and returns true; shrinking returns false.
        val delta = newWindowSize - windowSize
        windowSize = newWindowSize
        val streams: Array<y_2> = (handler as p_2).j()
        for (stream in streams) {
            stream.a(delta)
        }
        return delta > 0
    }

    fun downloadFont(familyName: String?) {
        var fontRequest: FontRequest? = null
        if (familyName != null) {
            fontRequest = EmojiFontQuery(familyName).request
        }
        val callbackAdapter = FontCallbackAdapter(this)
        if (fontRequest != null) {
            val context: Context = handler as WeldevikSquareLinkApplication
            // fetchFonts runs on the calling thread; an empty result or resultCode 0 moves to the
            // next family, and any other code hands the request to requestFont with callbacks on
            // the fonts_download Handler.
            val fonts = FontsContractCompat.fetchFonts(context, null, fontRequest).fonts
            if (fonts.size == 0) {
                nextFontFamily()
            } else if (fonts[0].resultCode != 0) {
                val fontHandler = thread as Handler
                val fontCallback = callbackAdapter
                FontsContractCompat.requestFont(
                    context.applicationContext,
                    fontRequest,
                    fontCallback,
                    fontHandler
                )
            } else {
                nextFontFamily()
            }
        }
    }

    fun nextFontFamily() {
        // windowSize is the font index here; with three families, index 2 advances to 3, which
        // ends the chain by saving the flag and quitting the fonts thread.
        val index = windowSize + 1
        windowSize = index
        val familyNamesSafeCall = familyNames as ArraySet<*>
        if (index < familyNamesSafeCall.size) {
            val familyName = familyNamesSafeCall.valueAt(index)
            downloadFont(familyName as String)
        } else {
            PreferenceStore.instance.preferences.edit()
                .putBoolean("isTextEditorFontsDownloaded", true).apply()
            (thread as? Handler)?.looper?.quitSafely()
        }
    }

    fun sendWindowUpdate(state: y_2?, delta: Int) {
        // A null state means the delta is for the connection in familyNames, and all streams then
        // get fresh shares through flushPendingData.
        if (state == null) {
            (familyNames as y_2).a(delta)
            flushPendingData()
        } else {
            state.a(delta)
            val writeStatus = A_2()
            // One stream writes up to the smaller of its own and the connection window; flushing
            // happens only when writeStatus.a ends above zero.
            state.c(Math.min(state.c, (state.g.familyNames as y_2).c), writeStatus)
            if (writeStatus.a > 0) {
                try {
                    (thread as I3.b_2).flush()
                } catch (e: IOException) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    fun flushPendingData() {
        val transport = handler as p_2
        val streams = transport.j()

        // the list is backed by the array, so the array itself gets shuffled
        Collections.shuffle(streams.asList())

        // Bytes are handed out in rounds of up to ceil(window / streams) each; e.g. window 10 and
        // three streams with 8 writable bytes each give share 4, so they get 4, 4 and 2 and the
        // window hits zero.
        var connectionWindow = (familyNames as y_2).c
        var streamCount = streams.size
        var nextStreamCount: Int

        while (streamCount > 0 && connectionWindow > 0) {
            // share of the connection window per stream
            val share = Math.ceil((connectionWindow.toFloat() / streamCount).toDouble()).toInt()
            nextStreamCount = 0
            var index = 0

            while (index < streamCount && connectionWindow > 0) {
                val stream = streams[index]
                val streamWindow = stream.c
                val pendingBuffer = stream.a
                val bytes = Math.min(
                    connectionWindow,
                    Math.min(Math.max(0, Math.min(streamWindow, pendingBuffer.size.toInt())) - stream.d, share)
                )
                if (bytes > 0) {
                    stream.d += bytes
                    connectionWindow -= bytes
                }
                // Streams still writable are packed to the front of the array; each kept stream
                // got at least one byte this round, so the window shrinks and the loop ends.
                if (Math.max(0, Math.min(stream.c, pendingBuffer.size.toInt())) - stream.d > 0) {
                    streams[nextStreamCount] = stream
                    ++nextStreamCount
                }

                ++index
            }
            streamCount = nextStreamCount
        }

        val writeStatus = A_2()

        // Each stream's accumulated d is written via c and reset to 0, so the next flush counts
        // from zero.
        for (stream in transport.j()) {
            stream.c(stream.d, writeStatus)
            stream.d = 0
        }

        if (writeStatus.a > 0) {
            try {
                (thread as I3.b_2).flush()
            } catch (e: IOException) {
                throw RuntimeException(e)
            }
        }
    }
}
