package app.future

/** Told when a future completes or fails. */
interface FutureCallback : com.google.common.util.concurrent.FutureCallback<Any?>
