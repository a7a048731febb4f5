/*
 * Wraps a four-argument Kotlin function as a Function0 that passes false followed by three nulls
 * to it and returns Unit.
 */
package app.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;

public final class FlagResetCallback implements Function0 {
    public final int variant;
    public final Function4 controller;

    public FlagResetCallback(Function4 activityController, int i) {
        this.variant = i;
        this.controller = activityController;
    }

    @Override
    public final Object invoke() {
        Function4 activityController = this.controller;
        Boolean bool = Boolean.FALSE;
        // The nulls fill the remaining parameters, and the controller's result is discarded.
        activityController.invoke(bool, null, null, null);
        return Unit.INSTANCE;
    }
}
