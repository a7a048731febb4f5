/*
 * The binding code outside this class must set isBound and resultFuture, because this class only
 * clears isBound. Once connected, the service is asked a single question. Its answer arrives
 * through a callback stub and completes the future.
 */
package content

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import androidx.concurrent.futures.ResolvableFuture
import androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback
import androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService

/**
 * Asks the permission controller's backport service (below API 30) whether permission revocation
 * is on for this app and resolves [resultFuture]: 3 when on, 2 when off, 0 when it can't tell.
 */
class BackportServiceConnection(private val context: Context) : ServiceConnection {
    @JvmField
    var isBound = false

    @JvmField
    var resultFuture: ResolvableFuture<Int>? = null

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val backport = IUnusedAppRestrictionsBackportService.Stub.asInterface(service)
        try {
            backport.isPermissionRevocationEnabledForApp(object : IUnusedAppRestrictionsBackportCallback.Stub() {
                override fun onIsPermissionRevocationEnabledForAppResult(success: Boolean, isEnabled: Boolean) {
                    // For example, success = true with isEnabled = false resolves 2, and any call
                    // with success = false resolves 0.
                    resultFuture?.set(if (!success) 0 else if (isEnabled) 3 else 2)
                }
            })
        } catch (e: Exception) {
            // If the call itself throws, the future still resolves with 0, so anyone waiting on it
            // does not hang.
            resultFuture?.set(0)
        }
    }

    /**
     * A disconnect leaves the future as it is.
     */
    override fun onServiceDisconnected(name: ComponentName?) = Unit

    fun disconnectFromService() {
        if (!isBound) throw IllegalStateException("bindService must be called before unbind")
        // The flag is cleared before unbinding, so a second call throws instead of unbinding
        // twice.
        isBound = false
        context.unbindService(this)
    }
}
