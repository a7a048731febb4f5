package androidx.activity

import androidx.concurrent.futures.CallbackToFutureAdapter
import app.camera.CameraActiveState
import app.core.DeferredTask
import app.state.StateHolder
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.DummyActivity
import com.google.ar.sceneform.ux.TransformableNode
import content.BackportServiceConnection

/**
 * The app's merged Runnable: kind picks what runs on the captured value.
 */
class j_2(private val captured: Any?, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            // Startup thread of the Application: marks the one-time startup as done.
            5 -> WeldevikSquareLinkApplication.started = true
            // The restriction status future completed: the backport service is unbound.
            11 -> (captured as BackportServiceConnection).disconnectFromService()
            // The cake model's node, disabled while it is placed, takes input again.
            15 -> (captured as TransformableNode).setEnabled(true)
            // A deferred state update runs on the executor it was handed to.
            18 -> ((captured as DeferredTask).argument as StateHolder).run()
            // The placeholder screen closes once it has been shown.
            24 -> (captured as DummyActivity).finish()
            // The pending session update finished: the waiting completer gets its result.
            29 -> {
                val state = captured as CameraActiveState
                val completer = state.completer
                if (completer != null) {
                    completer.set(null)
                    state.completer = null
                }
            }
            else -> throw IllegalArgumentException("j_2 kind $kind")
        }
    }
}
