package app.printer2

import app.printer.WeldevikInfo
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Coroutine body that registers printer [printerId] of colour [colorName] with the server. */
class PrinterRegistrationSaver(
    private val printerId: String,
    private val info: WeldevikInfo,
    private val colorName: String,
    private val listener: Any?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        savePrinterRegistration(printerId, info, colorName, listener)
    }
}
