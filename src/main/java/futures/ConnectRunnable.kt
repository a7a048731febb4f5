package futures

import androidx.camera.core.impl.utils.futures.FutureCallback
import androidx.camera.core.impl.utils.futures.Futures
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/**
 * Kind 0: added as a listener of a finished [future]; hands its value, or its failure, to
 * [callback].
 */
class ConnectRunnable(
    private val future: Future<*>,
    private val callback: FutureCallback<Any?>,
    private val kind: Int
) : Runnable {
    override fun run() {
        val value = try {
            Futures.getDone(future)
        } catch (e: ExecutionException) {
            callback.onFailure(e.cause ?: e)
            return
        } catch (e: RuntimeException) {
            callback.onFailure(e)
            return
        } catch (e: Error) {
            callback.onFailure(e)
            return
        }
        callback.onSuccess(value)
    }
}
