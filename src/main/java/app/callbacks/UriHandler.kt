package app.callbacks

import android.net.Uri

/** Takes the Uri a screen returned (TaskRunnable kind 15). */
typealias UriHandler = (Uri) -> Unit
