package app.callbacks2

import androidx.concurrent.futures.CallbackToFutureAdapter

/** Keeps the completer of a future built with CallbackToFutureAdapter, to complete it later. */
class CompleterHolder {
    var completer: CallbackToFutureAdapter.Completer<Any?>? = null
}
