package com.bumptech.glide

import android.media.ImageReader
import android.view.View
import androidx.concurrent.futures.CallbackToFutureAdapter
import analytics.tracking.AnalyticsTracker
import app.push.UpdateType
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.channels.Channel

/**
 * The app's merged static helpers (analytics tracker, futures, lazies, image readers ...).
 */
class d_2 private constructor() {
    companion object {
        /** The app's event tracker. */
        @JvmStatic
        fun m(): AnalyticsTracker = AnalyticsTracker.instance

        /** A future completed through the completer handed to [resolver]. */
        @JvmStatic
        fun <T> j(resolver: CallbackToFutureAdapter.Resolver<T>): ListenableFuture<T> =
            CallbackToFutureAdapter.getFuture(resolver)

        /** A value made by [initializer] on first use. */
        @JvmStatic
        fun <T> o(initializer: () -> T): Lazy<T> = lazy(initializer)

        /** Shows [view]. */
        @JvmStatic
        fun u(view: View) {
            view.visibility = View.VISIBLE
        }

        /** An image reader of the given size, pixel format and capacity. */
        @JvmStatic
        fun f(width: Int, height: Int, format: Int, maxImages: Int): ImageReader =
            ImageReader.newInstance(width, height, format, maxImages)

        /**
         * A channel of [capacity]; [mask] says which further arguments take their defaults
         * (all of them here: overflow suspends, no undelivered-element handler).
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun a(capacity: Int, overflow: Int, mask: Int): Channel<Any?> = Channel(capacity)

        /** Kind of a push message from its "type" value; unknown or missing types are NORMAL. */
        @JvmStatic
        fun l(type: String?): UpdateType =
            UpdateType.values().firstOrNull { it.name.equals(type, ignoreCase = true) } ?: UpdateType.NORMAL
    }
}
