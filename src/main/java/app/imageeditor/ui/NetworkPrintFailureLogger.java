/*
 * Coroutine body that reports a network print download failure to the error reporter, with the
 * server error code in the message. PrintErrorHandler launches it on the main dispatcher from its
 * second action.
 */
package app.imageeditor.ui;

import app.jalnetec.display.ErrorCatalog;
import reporting.ErrorReporter;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class NetworkPrintFailureLogger extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int $serverError;

    public NetworkPrintFailureLogger(int i, Continuation continuation) {
        super(2, continuation);
        this.$serverError = i;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a new instance bound to the given continuation, carrying the same error
        // code.
        return new NetworkPrintFailureLogger(this.$serverError, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Creates and runs the body at once with Unit; the body never suspends.
        NetworkPrintFailureLogger networkPrintFailureLogger = (NetworkPrintFailureLogger) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        networkPrintFailureLogger.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        com.bumptech.glide.e_2.z(obj);
        // With error code 404, the message reads "Network print download failed : error code 404".
        ErrorReporter.reportFailure(ErrorCatalog.NETWORK_PRINT_DOWNLOAD_FAILURE, "Network print download failed : error code " + this.$serverError);
        return Unit.INSTANCE;
    }
}
