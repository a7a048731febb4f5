/*
 * Collects unrelated helper routines in the companion object of a small holder class that pairs a
 * payload with an integer code. The routines cover reflective creation of Glide modules and async
 * Handlers, UTC date text, the unused-app permission agent lookup, copies of Filament lights,
 * byte-level stream reading and signature checks, rounded-rectangle paths, deep-link routing, HTML
 * log export and Crashlytics error reporting. The routines share no mutable state of their own;
 * the light helpers all read from FilamentHolder.lightManager, and the error helpers all funnel
 * into logError. collectHtmlFiles feeds exportHtmlLogs, and findPermissionAgentPackage backs the
 * three unused-app helpers.
 */
package app.jalnetec.util

import app.callbacks.ActivityAction
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraCharacteristics
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.util.Log
import android.view.View
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat
import androidx.core.content.ContextCompat
import androidx.core.view.allViews
import camera.CameraLookup
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.elsadex.instaxsquarelink.ui.dynamiclink.DynamicLinkDownloaderActivity
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import com.google.android.filament.EntityManager
import com.google.android.filament.LightManager
import com.google.android.filament.utils.Float3
import com.google.android.filament.utils.Float4
import com.google.firebase.crashlytics.FirebaseCrashlytics
import core.AppContext
import app.preview.ClickAction
import docs.DocumentTarget
import app.jalnetec.display.ErrorCatalog
import imaging.ByteSignature
import os.HandlerApi28
import pooling.ListenerHolder
import fennerio.TaggedResult as ResultCallback
import app.ar.render.FilamentHolder
import support.Failures
import com.bumptech.glide.module.GlideModule
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.nio.ByteOrder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.min
import org.apache.commons.imaging.ImageReadException

/**
 * Holds a value together with an integer code; all behaviour lives in the companion object.
 */
class WeldevikUtils(
    val payload: Any,
    val code: Int
)
{
    companion object
    {
        // Declared to return Nothing so the compiler treats every call as a throw; this lets
        // instantiateByName's catch blocks end without producing a value.
        fun failInstantiation(clazz: Class<*>, e: ReflectiveOperationException): Nothing
        {
            throw RuntimeException("Unable to instantiate GlideModule implementation for " + clazz, e)
        }

        // Loads the class by name, builds it through its no-argument constructor and checks that
        // the result is a GlideModule. A missing class becomes IllegalArgumentException, a
        // reflective failure becomes RuntimeException through failInstantiation, and an instance
        // of another type becomes a RuntimeException naming that instance.
        fun instantiateByName(className: String): GlideModule
        {
            var GlideModuleInstance: Any
            val clazz: Class<*>
            try {
                clazz = Class.forName(className)
                GlideModuleInstance = clazz
            } catch (e5: ClassNotFoundException) {
                throw IllegalArgumentException("Unable to find GlideModule implementation", e5)
            }

            try {
                // Only a declared no-argument constructor is used; a class that has only
                // constructors with parameters fails with NoSuchMethodException.
                GlideModuleInstance = clazz.getDeclaredConstructor().newInstance()
            } catch (e: InstantiationException) {
                failInstantiation(clazz, e)
            } catch (e2: IllegalAccessException) {
                failInstantiation(clazz, e2)
            } catch (e3: NoSuchMethodException) {
                failInstantiation(clazz, e3)
            } catch (e4: InvocationTargetException) {
                failInstantiation(clazz, e4)
            }

            return GlideModuleInstance as? GlideModule
                ?: throw RuntimeException("Expected instanceof GlideModule, but found: " + GlideModuleInstance)
        }

        // Reads one attribute from the platform Animation_Activity style and returns its resource
        // id, or -1 when the style does not define that attribute.
        fun resolveResourceId(context: Context, attr: Int): Int
        {
            return context.obtainStyledAttributes(
                android.R.style.Animation_Activity,
                intArrayOf(attr)
            ).let {
                val result = it.getResourceId(0, -1)
                // The TypedArray is recycled right after the id is copied out, so it must not be
                // touched after this line.
                it.recycle()
                result
            }
        }

        // Parses text in the millisecond-precision pattern, read as UTC, and returns null instead
        // of throwing for any failure, including text that does not match.
        fun parseIsoDate(s: String): Date?
        {
            return try
            {
                SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS",
                    Locale.getDefault()
                ).also {
                    it.timeZone = TimeZone.getTimeZone("UTC")
                }.parse(s)
            } catch(e: Exception) {
                e.printStackTrace()
                null
            }
        }

        // Formats in UTC with the US locale, so the digits stay ASCII whatever the device language
        // is; the result can be read back by parseIsoDate.
        fun formatIsoDate(date: Date): String
        {
            return try
            {
                SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS",
                    Locale.US
                ).also {
                    it.timeZone = TimeZone.getTimeZone("UTC")
                }.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
                ""
            }
        }

        // Returns an empty string for null input or unparseable text; otherwise it parses, shifts
        // and re-formats in the same pattern, using the default time zone for both steps.
        fun plusThirtyDays(s: String?): String
        {
            return if (s == null) {
                ""
            } else {
                try {
                    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)
                    val calendar = Calendar.getInstance()
                    calendar.setTime(format.parse(s) as java.util.Date)
                    // Field 5 is Calendar.DATE, so the month and year roll over as needed; day 15
                    // of a 31-day month becomes day 14 of the next month.
                    calendar.add(5, 30)
                    format.format(calendar.getTime())
                } catch (e: ParseException) {
                    ""
                }
            }
        }

        /** Below API 30 the unused-app restrictions come from a backport service of the permission agent. */
        fun hasBackportService(manager: PackageManager): Boolean = getBackportServicePackage(manager) != null

        fun getBackportServicePackage(manager: PackageManager): String? = findPermissionAgentPackage(manager)

        // Returns true on API 30 and later whatever the lookup finds; below 30 it returns true
        // only when a permission agent package was found. The query still runs on every API level.
        fun isAutoRevokeSupported(manager: PackageManager): Boolean {
            val findPermissionAgentPackage = findPermissionAgentPackage(manager)
            return Build.VERSION.SDK_INT >= 30 || (Build.VERSION.SDK_INT < 30 && findPermissionAgentPackage != null)
        }

        // Checks a half-open range [fromIndex, toIndex) against size, and an empty range where
        // both indices are equal passes. The bounds check runs first, so (2, 5, 4) throws
        // IndexOutOfBoundsException and (3, 2, 4) throws IllegalArgumentException.
        fun checkFromToIndex(fromIndex: Int, toIndex: Int, size: Int)
        {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        // Passes lightIndex to LightManager.getInstance as the entity, so the argument must be the
        // entity that owns the light component and not a list position.
        fun getLightInstance(lightIndex: Int): Int
        {
            return FilamentHolder.lightManager.getInstance(lightIndex)
        }

        fun getLightPosition(lightIndex: Int): Float3
        {
            val pos = FloatArray(3)
            FilamentHolder.lightManager.getPosition(getLightInstance(lightIndex), pos)
            return Float3(pos[0], pos[1], pos[2])
        }
        fun getLightDirection(lightIndex: Int): Float3
        {
            val direction = FloatArray(3)
            FilamentHolder.lightManager.getDirection(getLightInstance(lightIndex), direction)
            return Float3(direction[0], direction[1], direction[2])
        }
        // The light manager fills only three colour channels; alpha is always set to 1.0.
        fun getLightColor(lightIndex: Int): Float4
        {
            val color = FloatArray(3)
            FilamentHolder.lightManager.getColor(getLightInstance(lightIndex), color)
            return Float4(color[0], color[1], color[2], 1.0f)
        }
        // Copies every property of an existing light into a new builder: type, shadow casting,
        // position, direction, intensity, colour, falloff, sun halo and spot cone. It then
        // attaches the copy to a new entity. Each getter looks up the instance again, and each
        // lookup gives the same result because the source light is not changed here.
        fun createLightEntity(lightIndex: Int): Int {
            val lightBuilder = LightManager.Builder(
                FilamentHolder.lightManager.getType(
                    getLightInstance(lightIndex)
                )
            )
                .castShadows(FilamentHolder.lightManager.isShadowCaster(getLightInstance(lightIndex)))
                .position(getLightPosition(lightIndex).x, getLightPosition(lightIndex).y, getLightPosition(lightIndex).z)
                .direction(
                    getLightDirection(lightIndex).x,
                    getLightDirection(lightIndex).y,
                    getLightDirection(lightIndex).z
                )
                .intensity(FilamentHolder.lightManager.getIntensity(getLightInstance(lightIndex)))
                .color(
                    getLightColor(lightIndex).x,
                    getLightColor(lightIndex).y,
                    getLightColor(lightIndex).z)
                .falloff(FilamentHolder.lightManager.getFalloff(getLightInstance(lightIndex)))
                .sunHaloFalloff(
                    FilamentHolder.lightManager.getSunHaloFalloff(getLightInstance(lightIndex))
                )
                .sunHaloSize(FilamentHolder.lightManager.getSunHaloSize(getLightInstance(lightIndex)))
                .sunAngularRadius(
                    FilamentHolder.lightManager.getSunAngularRadius(getLightInstance(lightIndex))
                )
                .spotLightCone(
                    FilamentHolder.lightManager.getInnerConeAngle(getLightInstance(lightIndex)),
                    FilamentHolder.lightManager.getOuterConeAngle(getLightInstance(lightIndex))
                )

            val lightEntity = EntityManager.get().create()
            // build attaches the light component to the new entity in FilamentHolder.engine; the
            // caller gets back the entity, not the light instance.
            lightBuilder.build(FilamentHolder.engine, lightEntity)
            return lightEntity
        }

        // Keeps reading because a single read may return fewer bytes than asked. If length is 10
        // and the stream ends after 6 bytes, the next read returns -1 and the message ends with
        // "count: -1 read: 6 length: 10". A length of 0 returns an empty array without reading.
        fun readFully(stream: InputStream, length: Int, errorMessage: String): ByteArray {
            val result = ByteArray(length)
            var total = 0
            while (total < length) {
                val count = stream.read(result, total, length - total)
                if (count < 0) {
                    throw IOException("$errorMessage count: $count read: $total length: $length")
                }
                total += count
            }
            return result
        }


        // Prefix test: true when the first signature.bytes.size bytes of data equal the signature.
        // Data shorter than the signature is rejected before any byte is compared, so indexing
        // never goes out of range.
        fun matchesSignature(data: ByteArray, signature: ByteSignature): Boolean {
            if (data.size < signature.bytes.size) {
                return false
            }
            val magicData = signature.bytes
            for (i in magicData.indices) {
                if (data[i] != magicData[i]) {
                    return false
                }
            }
            return true
        }

        // Visits the container and every descendant from allViews, and gives each view a
        // ListenerHolder under the generatedPlaceholders tag if it has none yet. When a holder's
        // listener list is not empty, only its last listener is passed to Failures.raise.
        fun clearTaggedChildren(container: View)
        {
            container.allViews.forEach { child ->
                var holder = child.getTag(R.id.generatedPlaceholders) as ListenerHolder?
                if (holder == null)
                {
                    holder = ListenerHolder()
                    child.setTag(R.id.generatedPlaceholders, holder)
                }
                val listeners = holder.listeners
                val lastIndex = listeners.lastIndex
                // lastIndex is -1 for an empty list, so this is the not-empty test.
                if (-1 < lastIndex)
                {
                    Failures.raise(listeners[lastIndex])
                }
            }
        }

        // Builds an asynchronous Handler. From API 28 it goes through HandlerApi28; below that it
        // calls the hidden constructor (Looper, Callback, boolean) by reflection with async set to
        // true.
        fun newHandler(looper: Looper): Handler
        {
            return if (Build.VERSION.SDK_INT >= 28) {
                HandlerApi28.createAsync(looper)
            } else try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                ).newInstance(looper, null, true)
            } catch (e: IllegalAccessException) {
                // When the hidden constructor cannot be reached, a plain synchronous Handler on
                // the same looper is returned instead of failing.
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                Handler(looper)
            } catch (e2: InstantiationException) {
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e2)
                Handler(looper)
            } catch (e3: NoSuchMethodException) {
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e3)
                Handler(looper)
            } catch (e4: InvocationTargetException) {
                // A failure inside the constructor itself is rethrown unwrapped: RuntimeException
                // and Error as they are, any checked cause wrapped in a new RuntimeException.
                val cause = e4.cause
                if (cause is RuntimeException) {
                    throw cause
                } else if (cause is Error) {
                    throw cause
                } else {
                    throw RuntimeException(cause)
                }
            }
        }

        // With both "0" and "1" present, returns the id whose lens facing is covered by the other camera
        @Throws(CameraAccessExceptionCompat::class)
        fun findRedundantCameraId(cameraLookup: CameraLookup, lensFacing: Int?, cameraIds: List<String>): String?
        {
            // Lens facing values follow CameraCharacteristics: 0 is FRONT and 1 is BACK. A null
            // lensFacing, or a list missing "0" or "1", always gives null.
            var cameraId: String? = null
            if (lensFacing == null) {
                return null
            }
            if (cameraIds.contains("0") && cameraIds.contains("1")) {
                // When back is requested and camera "0" already faces back, "1" is returned. When
                // front is requested and "1" faces front, "0" is returned. Every other combination
                // leaves null.
                if (lensFacing == 1) {
                    if ((cameraLookup.characteristics("0").get(CameraCharacteristics.LENS_FACING) as Int) == 1) {
                        cameraId = "1"
                    }
                } else if (lensFacing == 0
                    && (cameraLookup.characteristics("1").get(CameraCharacteristics.LENS_FACING) as Int) == 0) {
                    cameraId = "0"
                }
            }
            return cameraId
        }

        // Delegates to AppCompat's ResourceManagerInternal, so the drawable goes through
        // AppCompat's resource handling rather than a direct Resources lookup.
        fun loadDrawable(context: Context, resId: Int): Drawable?
        {
            return ResourceManagerInternal.get().getDrawable(context, resId)
        }

        // Renders the view into a new ARGB_8888 bitmap the size of the view. It must run after
        // layout; a view with zero width or height makes Bitmap.createBitmap throw.
        fun drawToBitmap(view: View): Bitmap {
            val config = Bitmap.Config.ARGB_8888
            if (!view.isLaidOut) {
                throw IllegalStateException("View needs to be laid out before calling drawToBitmap()")
            }
            return Bitmap.createBitmap(view.width, view.height, config).apply {
                Canvas(this).apply {
                    // Shifting by the negative scroll offsets draws what is currently visible at
                    // the bitmap origin rather than the content at scroll position zero.
                    translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
                    view.draw(this)
                }
            }
        }

        /** drawToBitmap with its default ARGB_8888 config. */
        fun drawToBitmap2(view: View): Bitmap = drawToBitmap(view)

        // Reads exactly signature.bytes.size bytes and compares them one by one. The first
        // mismatch throws with exceptionMessage and end of stream throws "Unexpected EOF."; either
        // way the bytes read so far stay consumed.
        fun expectSignature(stream: InputStream, signature: ByteSignature, exceptionMessage: String)
        {
            signature.bytes.forEach() {
                val next = stream.read()
                val ubyte = (next and 0xff).toByte()

                // The EOF test uses the raw int, because masking -1 with 0xff gives a
                // valid-looking byte.
                if (next < 0) {
                    throw ImageReadException("Unexpected EOF.")
                } else if (ubyte != it) {
                    throw ImageReadException(exceptionMessage)
                }
            }
        }

        // Reads two bytes as an unsigned 16-bit value in the given byte order.
        fun readJpegUnsignedShort(bais: ByteArrayInputStream, byteOrder: ByteOrder): Int {
            val b1: Int = bais.read()
            val b2: Int = bais.read()
            // The infix or binds tighter than <, so this is (b1 or b2) < 0, which is negative
            // exactly when either read returned -1.
            return if (b1 or b2 < 0) {
                throw IOException("Not a Valid JPEG File")
            } else if (byteOrder === ByteOrder.BIG_ENDIAN) {
                // Big-endian puts the first byte high: bytes 0x01 then 0x02 give 0x0102 = 258, and
                // little-endian gives 0x0201 = 513.
                b2 or (b1 shl 8)
            } else {
                b1 or (b2 shl 8)
            }
        }

        fun readByteOrThrow(stream: InputStream, errorMessage: String): Byte {
            val next = stream.read()

            if (next < 0) {
                throw IOException(errorMessage)
            } else {
                // toByte keeps the low 8 bits, so values 128 to 255 come back negative; callers
                // needing 0 to 255 must mask with 0xff.
                return next.toByte()
            }
        }

        // Builds a closed rectangle outline with a separate radius for each corner. Each corner is
        // a quadratic curve whose control point is the corner itself, so the rounding is close to
        // an arc but not a true one.
        fun createRoundedRectPath(
            left: Float,
            top: Float,
            right: Float,
            bottom: Float,
            radiusTopLeft: Float,
            radiusTopRight: Float,
            radiusBottomRight: Float,
            radiusBottomLeft: Float
        ): Path {
            val retPath = Path()

            var tLRadius = radiusTopLeft
            var tRRadius = radiusTopRight
            var bRRadius = radiusBottomRight
            var bLRadius = radiusBottomLeft

            // Negative radii become 0 so that corner stays square.
            if (tLRadius < 0) tLRadius = 0f
            if (tRRadius < 0) tRRadius = 0f
            if (bRRadius < 0) bRRadius = 0f
            if (bLRadius < 0) bLRadius = 0f

            val width = right - left
            val height = bottom - top

            //Border Box size
            val boxSize = min(width, height)
            val boxRadius = boxSize / 2

            // Each radius is capped at half the shorter side so the curves of two neighbouring
            // corners cannot overlap. With width 100 and height 60, a radius of 40 becomes 30.
            if (tLRadius > boxRadius) {
                tLRadius = boxRadius
            }
            if (tRRadius > boxRadius) {
                tRRadius = boxRadius
            }
            if (bRRadius > boxRadius) {
                bRRadius = boxRadius
            }
            if (bLRadius > boxRadius) {
                bLRadius = boxRadius
            }

            // When all four radii end up at the cap, a circle is drawn instead. Its centre is half
            // the shorter side from left and top, so on a 100 x 60 box it sits at left + 30, top +
            // 30 with radius 30, against the left edge rather than centred.
            if (tLRadius == tRRadius && tRRadius == bRRadius && bRRadius == bLRadius && tLRadius == boxRadius)
            {
                retPath.addCircle(
                    left + boxSize / 2,
                    top + boxSize / 2,
                    boxSize / 2,
                    Path.Direction.CW
                )
                return retPath
            }

            //Moving to first point
            retPath.moveTo(right, top + tRRadius)

            //Top right corner TR
            retPath.apply {
                if (tRRadius > 0) {
                    rQuadTo(0f, -tRRadius, -tRRadius, -tRRadius)
                } else {
                    // With a zero radius both relative moves have length 0, so this branch adds no
                    // visible segment and the corner is the square end of the adjacent edges.
                    rLineTo(0f, -tRRadius)
                    rLineTo(-tRRadius, 0f)
                }
            }

            //Top width
            retPath.rLineTo(-(width - tRRadius - tLRadius), 0f)

            //Top left corner TL
            retPath.apply{
                if (tLRadius > 0) {
                    rQuadTo(-tLRadius, 0f, -tLRadius, tLRadius)
                } else {
                    rLineTo(-tLRadius, 0f)
                    rLineTo(0f, tLRadius)
                }
            }

            //Left height
            retPath.rLineTo(0f, height - tLRadius - bLRadius)

            //Bottom left corner BL
            retPath.apply {
                if (bLRadius > 0) {
                    rQuadTo(0f, bLRadius, bLRadius, bLRadius)
                } else {
                    rLineTo(0f, bLRadius)
                    rLineTo(bLRadius, 0f)
                }
            }

            //Bottom width
            retPath.rLineTo(width - bLRadius - bRRadius, 0f)

            //Bottom right corner BR
            retPath.apply{
                if (bRRadius > 0) {
                    rQuadTo(bRRadius, 0f, bRRadius, -bRRadius)
                } else {
                    rLineTo(bRRadius, 0f)
                    rLineTo(0f, -bRRadius)
                }
            }

            //right height
            retPath.rLineTo(0f, -(height - bRRadius - tRRadius))

            //close path
            retPath.close()

            return retPath
        }

        // Acts only when WeldevikSquareLinkApplication.cachedName holds a link; otherwise nothing
        // happens. A deepLinkType of 1 while ArEditScreenActivity.isActivityReady is set saves the
        // link and shows a notice. Any other case, including a missing or non-numeric
        // deepLinkType, opens DynamicLinkDownloaderActivity.
        fun handleDeepLink(activity: Activity, CallingActivity: String?)
        {
            WeldevikSquareLinkApplication.cachedName?.let {
                val deeplinkType: Int? = Uri.parse(it).getQueryParameter("deepLinkType")?.let{
                    it2 -> it2.toIntOrNull()
                }
                if (deeplinkType != null && deeplinkType == 1 && ArEditScreenActivity.isActivityReady)
                {
                    // The full link text is stored under "deepLinkData" with apply, so it is
                    // written asynchronously and can be read back later from the same preferences.
                    AppContext.preferenceStore().also() {
                        store -> store.preferences.edit().putString(
                            "deepLinkData",
                            WeldevikSquareLinkApplication.cachedName
                        ).apply()
                    }
                    // Clearing the flag means a second link arriving before something sets it
                    // again takes the downloader path instead of showing this notice twice.
                    ArEditScreenActivity.isActivityReady = false
                    activity.getString(R.string.ar_notice_alert_message_ar).let()
                    {
                        msg -> ActivityAction(activity, 0).let()
                        {
                            AlertDialog.Builder(activity).apply()
                            {
                                setTitle("")
                                setMessage(msg)
                                setPositiveButton(R.string.ok, ClickAction(it, 4))
                            }.create().apply()
                            {
                                // The dialog can be closed only through its OK button, whose
                                // ClickAction wraps an ActivityAction for this activity.
                                setCanceledOnTouchOutside(false)
                                setCancelable(false)
                                show()
                            }
                        }
                    }
                } else {
                    Intent(activity, DynamicLinkDownloaderActivity::class.java).also()
                    {
                        intent -> intent.putExtra("IntentParamCallingActivity", CallingActivity).also()
                        {
                            // The result comes back to the calling activity's onActivityResult
                            // under request code 1008, and the caller's name travels in the
                            // "IntentParamCallingActivity" extra.
                            activity.startActivityForResult(it, 1008)
                        }
                    }
                }
            }
        }

        // Finds activities that answer the AUTO_REVOKE_PERMISSIONS intent for a placeholder
        // package URI and keeps only packages granted PACKAGE_VERIFICATION_AGENT (checkPermission
        // returns 0 for granted). The result is the first such package, or null.
        fun findPermissionAgentPackage(manager: PackageManager): String? {
            var findPermissionAgentPackage: String? = null
            manager
                .queryIntentActivities(
                    Intent("android.intent.action.AUTO_REVOKE_PERMISSIONS")
                        .setData(Uri.fromParts("package", "com.example", null as String?)), 0
                ).also()
                { it2 ->
                    it2.forEach(){
                        val packageName = it.activityInfo.packageName
                        if (manager.checkPermission(
                                "android.permission.PACKAGE_VERIFICATION_AGENT",
                                packageName
                            ) != 0
                        ) {
                            // Acts as continue: packages without the permission are skipped.
                            return@forEach
                        }
                        if (findPermissionAgentPackage != null) {
                            // On a second qualifying package the function returns at once with the
                            // first one, so later entries are never examined.
                            return findPermissionAgentPackage
                        } else {
                            findPermissionAgentPackage = packageName

                        }
                    }
                }
            return findPermissionAgentPackage
        }

        // The tree URI from the document picker is turned into a URI for its root document, and
        // every HTML file from collectHtmlFiles is created under that root. Each file is read
        // whole into memory and written to the new document's output stream. An IOException on one
        // file is printed and the loop moves on to the next file.
        fun exportHtmlLogs(uri: Uri, activity: SettingsActivity)
        {
            val htmlFiles = collectHtmlFiles(activity, null)
            var docUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri))

            // Copy all HTML files to the selected directory
            htmlFiles.forEach { file ->
                try {
                    val name = file.name
                    var newFileUri: Uri? = null
                    try {
                        // createDocument receives the bare file name with a text/html MIME type;
                        // the provider may change the name if it already exists.
                        newFileUri = DocumentsContract.createDocument(activity.contentResolver, docUri, "text/html", name)
                    } catch (e: java.lang.Exception) {
                        // a failed create leaves newFileUri null
                    }
                    var pfd: DocumentTarget? = null

                    pfd = newFileUri?.let{
                        DocumentTarget(it, activity)
                    }

                    val contentResolver = activity.contentResolver
                    contentResolver.openOutputStream(pfd!!.uri)?.use{
                        it.write(FileInputStream(file).use { input -> input.readBytes() })
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        // Recursively collects .html files under dir, or under today's log folder in the external cache when dir is null or unreadable
        fun collectHtmlFiles(context: SettingsActivity, dir: File?): ArrayList<File>
        {
            // dir?.listFiles() returns null both for a null dir and for a path that cannot be
            // listed, and both cases take the fallback folder.
            val htmlFiles = ArrayList<File>()
            val files = dir?.listFiles() ?: run {
                // Uses the first external cache directory and the device-local date, so the
                // fallback is today's folder under Log, created if it does not exist yet.
                val kuyal = ContextCompat.getExternalCacheDirs(context)
                kuyal.first().let {
                    val directory = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                    val muhtaç = File(
                        it,
                        "Log/$directory"
                    )
                    if (!muhtaç.exists()) {
                        muhtaç.mkdirs()
                    }
                    muhtaç
                }
            }.listFiles()!!

            files.forEach {
                if (it.isDirectory()) {
                    // Subfolders are searched by recursive calls, which results in a depth-first
                    // walk; only files whose extension is exactly "html" (case-sensitive) are
                    // kept.
                    htmlFiles.addAll(collectHtmlFiles(context, it))
                } else if (it.extension == "html") {
                    htmlFiles.add(it)
                }
            }

            return htmlFiles
        }

        // Records a fresh Exception with no message, so the log line reads "E: null" and the stack
        // trace points at this call site.
        fun reportError(code: Int, description: String)
        {
            logError(Exception(), code, description)
        }

        fun recordCrash(e: Exception, code: Int, description: String) = logError(e, code, description)

        // Same as reportFailure; the ErrorCatalog entry supplies only its code.
        fun reportBlockError(error: ErrorCatalog, description: String) = reportFailure(error, description)

        fun reportFailure(error: ErrorCatalog, description: String)
        {
            logError(Exception(), error.code, description)
        }

        // Writes a warning to logcat and then sends the exception to Crashlytics. The code, a
        // fixed domain string and the description (or "NA" when null) are set as custom keys
        // first, so they are attached to this report.
        fun logError(e: Exception, code: Int, description: String?)
        {
            Log.w("WeldevikSquareLink", "E: " + e.message + ", err code: " + code + ", desc: " + description)
            FirebaseCrashlytics.getInstance().let()
            {
                it.setCustomKey("nserror-code", code)
                it.setCustomKey("nserror-domain", "com.example.printerapp")
                it.setCustomKey("NSLocalizedDescription", description?: "NA")
                it.recordException(e)
            }
        }

        // Always dispatches code 1081 with an empty string to the given result callback.
        fun sendDefaultError(result: ResultCallback)
        {
            result.dispatchTask(1081, "")
        }
    }
}
