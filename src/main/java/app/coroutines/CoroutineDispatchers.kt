package app.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers the app's coroutines run on: Main for the UI, IO for network and file work. */
object CoroutineDispatchers {
    @JvmField
    val Main: CoroutineDispatcher = Dispatchers.Main

    @JvmField
    val IO: CoroutineDispatcher = Dispatchers.IO

    // The IO dispatcher under the names the download, upload and registration callers use.
    @JvmField
    val io: CoroutineDispatcher = IO

    @JvmField
    val background: CoroutineDispatcher = IO

    @JvmField
    val backgroundDispatcher: CoroutineDispatcher = IO

    @JvmField
    val provider: CoroutineDispatcher = IO
}
