package app.camera

import androidx.lifecycle.Observer

/** Follows a live camera state value. */
interface StateObserver : Observer<Any?>
