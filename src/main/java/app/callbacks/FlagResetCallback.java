package app.callbacks;

public final class FlagResetCallback implements V4.a_2 {
    public final int variant;
    public final V4.r_2 controller;

    public FlagResetCallback(V4.r_2 activityController, int i) {
        this.variant = i;
        this.controller = activityController;
    }

    @Override
    public final Object invoke() {
        V4.r_2 activityController = this.controller;
        Boolean bool = Boolean.FALSE;
        // Passes FALSE as the first argument and null for the other three, for every variant.
        activityController.c(bool, null, null, null);
        return J4.i.a;
    }
}
