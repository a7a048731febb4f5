package com.google.firebase.inappmessaging.internal

import androidx.activity.result.ActivityResultCallback
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.ar.actions.ActionLambda
import app.ar.tools.CameraController
import app.permission.PermissionFragment
import io.reactivex.functions.Consumer

/**
 * The app's merged callback: kind 5 takes a permission request's results, kind 9 resolves the
 * camera session update, kinds 23 and 24 hand each stream value to the captured function.
 */
class p_2(private val captured: Any?, private val kind: Int) :
    ActivityResultCallback<Any?>, CallbackToFutureAdapter.Resolver<Any?>, Consumer<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(result: Any?) {
        when (kind) {
            // Granted only when no requested permission was refused.
            5 -> {
                val fragment = captured as PermissionFragment
                val granted = !(result as Map<String, Boolean>).containsValue(false)
                (fragment.callback?.first as ActionLambda?)?.invoke(granted)
            }
            else -> throw IllegalArgumentException("p_2 kind $kind")
        }
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        when (kind) {
            // The session update runs on the controller's executor; the future then completes.
            9 -> {
                val controller = captured as CameraController
                controller.executor.execute {
                    controller.updateSession()
                    completer.set(null)
                }
                return "updateSessionConfigAsync"
            }
            else -> throw IllegalArgumentException("p_2 kind $kind")
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any?) {
        when (kind) {
            23, 24 -> (captured as (Any?) -> Any?).invoke(value)
            else -> throw IllegalArgumentException("p_2 kind $kind")
        }
    }
}
