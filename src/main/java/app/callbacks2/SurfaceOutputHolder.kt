package app.callbacks2

import androidx.concurrent.futures.CallbackToFutureAdapter

/** Keeps the completer of a surface output's close future, completed when the output closes. */
class SurfaceOutputHolder {
    var closeFutureCompleter: CallbackToFutureAdapter.Completer<Any?>? = null
}
