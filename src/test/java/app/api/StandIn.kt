package app.api

import app.prefs.PreferenceStore
import app.printer2.Defaults
import app.printer2.ServerEnvironment
import app.upload.UploadCallbacks
import com.elsadex.instaxsquarelink.api.requestmodel.ImageDetailArray
import com.elsadex.instaxsquarelink.api.requestmodel.UpdateNetworkPrintRequestModel
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import server.WeldevikServer
import java.io.File

/** The stand-in of the maker's server on this machine, with the app's server setting pointed at it. */
object StandIn {
    fun start(): WeldevikServer {
        val server = WeldevikServer().start()
        System.setProperty(ServerEnvironment.SERVER_SETTING, server.baseUrl())
        return server
    }

    fun stop(server: WeldevikServer) {
        server.stop()
        System.clearProperty(ServerEnvironment.SERVER_SETTING)
    }

    /** Makes this app the smartphone [id], without a server token yet. */
    fun actAs(id: String) {
        val prefs = PreferenceStore.instance
        prefs.smartPhoneId = id
        prefs.preferences.edit().remove("${Defaults.serverTypeFor(prefs.appRegion)}_${prefs.appRegion}_serverToken").apply()
    }

    /** Smartphone "sender" sends a one-image network print through the app's client; its uid. */
    fun publishPrint(): String = runBlocking {
        actAs("sender")
        val slots = WeldevikApiClient.getNetworkPrintUploadUrl(1, "SQ-1234")
        val slot = slots.data!!.imageUploadUrlAndUid!!.single()
        val image = File(RuntimeEnvironment.getApplication().cacheDir, "sent.jpg").apply { writeBytes(ByteArray(64) { 7 }) }
        val noProgress = object : UploadCallbacks {
            override fun onProgressUpdate(percentage: Int) = Unit
        }
        FileUploadCall(image, noProgress, WeldevikApiClient.instance, slot.imageUploadUrl!!).execute()
        val request = UpdateNetworkPrintRequestModel(
            "1.6.0", null, "white", "SQ-1234", null, "01.05", listOf(ImageDetailArray("sum", slot.imageUid, "sender", 0)),
            "fcm", "android", true, null, emptyList(), "T1"
        )
        WeldevikApiClient.updateNetworkPrintUrl(slots.data!!.uid!!, request)
        slots.data!!.uid!!
    }

    /** Runs the main looper until [done] or 10 s have passed. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
