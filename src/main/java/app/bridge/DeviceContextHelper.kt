/*
 * Static wrappers over two Context methods that exist only from API 34, so callers must check the
 * API level first.
 */
package app.bridge

import android.content.Context
import androidx.annotation.RequiresApi

/** Virtual-device context calls of API 34. */
@RequiresApi(34)
object DeviceContextHelper {
    @JvmStatic
    fun getDeviceId(context: Context): Int = context.deviceId

    @JvmStatic
    fun createDeviceContext(context: Context, deviceId: Int): Context = context.createDeviceContext(deviceId)
}
