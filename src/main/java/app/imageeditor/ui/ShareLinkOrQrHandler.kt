/*
 * Builds a shareable short link and QR image for a print in two steps chosen by kind. Kind 0
 * receives the UID response, checks for a network and a UID, and builds a deep-link URL for the
 * region's server. It then starts a background short-URL request whose result handler is given a
 * kind-1 handler. Kind 1 renders the share info's short link as a coloured QR bitmap and hands it
 * to the output dialog launcher. Each failure calls onPrintFailed and shows an error code.
 */
package app.imageeditor.ui

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import app.api.ShortUrlGenerateCall
import app.api.ShortUrlRequest
import app.jalnetec.display.Region
import app.jalnetec.state.UidCreationResponse
import app.jalnetec.util.WeldevikUtils
import core.AppContext
import app.coroutines.CoroutineDispatchers
import app.coroutines.CoroutineLauncher
import app.model.PrintShareInfo
import app.collage.CallbackHandler as OutputDialogLauncher
import fennerio.ImageUploadRepository
import app.printer2.Defaults
import app.printer2.ServerEnvironment
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.util.EnumMap

class ShareLinkOrQrHandler(
    private val activity: ImageEditorActivity,
    private val callback: PrintCallbacks,
    private val kind: Int,
) : Function1<Any, Any> {

    override fun invoke(p1: Any): Any { return when (kind) {
        0 -> {
            val uidResponse = p1 as UidCreationResponse

            val onUrlGenerated = ShareLinkOrQrHandler(activity, callback, 1)

            // On API 29 and above a connection counts only with cellular, Wi-Fi or Ethernet
            // transport on the active network, and a missing network or capabilities gives false;
            // older versions use activeNetworkInfo.isConnected.
            fun ready(): Boolean {
                val cm = activity.getSystemService("connectivity") as ConnectivityManager
                return if (Build.VERSION.SDK_INT >= 29) {
                    val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                } else {
                    val active = cm.activeNetworkInfo
                    active != null && active.isConnected
                }
            }

            // Each check returns before any request is made, so no URL or QR work happens after a
            // failure.
            if (!ready()) {
                activity.onPrintFailed()
                activity.showErrorWithCode(1013, activity.getString(R.string.print_network_connection_error))
                return Unit
            }

            val uid = uidResponse.uid
            if (uid == null) {
                activity.onPrintFailed()
                activity.showErrorWithCode(1107, activity.getString(R.string.qr_code_create_error))
                return Unit
            }

            // server is read once, while defaultDataServer reads the region again for the
            // dataserver parameter.
            val server = Defaults.serverCodeFor(AppContext.getInstance().region)
            fun defaultDataServer() = Defaults.serverCodeFor(AppContext.getInstance().region)

            // CN region uses the cnUrl variants; server code 2 picks staging and any other code
            // production, so CN with 2 gives STG.cnUrl.
            fun base(): String {
                if (AppContext.getInstance().region == Region.CN) {
                    return if (server != 2) ServerEnvironment.PROD.cnUrl
                    else ServerEnvironment.STG.cnUrl
                }
                return if (server != 2) ServerEnvironment.PROD.url
                else ServerEnvironment.STG.url
            }

            // appRegion is "1" only when the region value is 1, and deepLinkType is always 1.
            val longUrl: Uri? = Uri.parse(base()).buildUpon()
                .appendQueryParameter("uid", uid)
                .appendQueryParameter(
                    "appRegion",
                    if (AppContext.getInstance().region.value == 1) "1" else "0"
                )
                .appendQueryParameter("deepLinkType", 1.toString())
                .appendQueryParameter("dataserver", defaultDataServer().toString())
                .build()
            if (longUrl == null) {
                activity.onPrintFailed()
                activity.showErrorWithCode(1216, activity.getString(R.string.qr_code_create_error))
                return Unit
            }

            // The scope combines the background dispatcher with an ImageUploadRepository that
            // wraps the same result handler given to the short URL call.
            val shortReq = ShortUrlRequest(longUrl.toString())
            val resultHandler = TextInputResultHandler(activity, onUrlGenerated, uidResponse)
            val imageUpload = ImageUploadRepository(resultHandler)
            CoroutineLauncher.launch(
                CoroutineLauncher.create(CoroutineDispatchers.background + imageUpload),
                null,
                ShortUrlGenerateCall(shortReq, resultHandler, null),
                3
            )
            Unit
        }

        else -> {
            val info = p1 as PrintShareInfo
            val savePhoto = OutputDialogLauncher(activity, 1, callback, info)

            // Encodes with UTF-8, QR version 5, error correction M and a 4-module margin into a
            // 180 by 180 matrix; a WriterException reports error 2110 and yields null.
            fun render(text: String, color: Int): Bitmap? {
                val lvl = ErrorCorrectionLevel.M
                val conf = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
                conf[EncodeHintType.CHARACTER_SET] = "utf-8"
                conf[EncodeHintType.QR_VERSION] = 5
                conf[EncodeHintType.ERROR_CORRECTION] = lvl
                conf[EncodeHintType.MARGIN] = 4

                return try {
                    val bits = QRCodeWriter().encode(
                        text, BarcodeFormat.QR_CODE, 180, 180, conf
                    )
                    val px = IntArray(180 * 180)
                    for (y in 0 until 180) {
                        for (x in 0 until 180) {
                            // Row-major fill: dark modules take the requested colour and light
                            // ones take -1, which is opaque white as an ARGB int.
                            px[y * 180 + x] = if (bits.get(x, y)) color else -1
                        }
                    }
                    // RGB_565 keeps no alpha and reduces colour precision, so the share colour may
                    // be stored only approximately.
                    Bitmap.createBitmap(px, 0, 180, 180, 180, Bitmap.Config.RGB_565)
                } catch (e: WriterException) {
                    e.printStackTrace()
                    WeldevikUtils.reportError(2110, e.message.toString())
                    null
                }
            }

            // A null bitmap reports error 1102 instead of opening the output dialog.
            val bmp = render(info.shortLinkUrl, info.colorArgb)
            if (bmp != null) {
                savePhoto.invoke(bmp)
            } else {
                activity.onPrintFailed()
                activity.showErrorWithCode(1102, activity.getString(R.string.qr_code_create_error))
            }
            Unit
        }
    } }
}
