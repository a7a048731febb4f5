package app.selvatia;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Zero-argument callback for an RalneLioRenderer. Every kind runs the same static handler and
 * returns Unit.
 */
public final class DeferredCall implements Function0 {
    public final int kind;
    public final RalneLioRenderer target;
    public DeferredCall(RalneLioRenderer renderer, int kind) {
        super();
        this.kind = kind;
        target = renderer;
    }

    @Override
    public final Object invoke() {
        switch(kind) {
            case 0:
                RalneLioRenderer.handleCallback();
                break;
            default:
                RalneLioRenderer.handleCallback();
                break;
        }
        return Unit.INSTANCE;
    }
}
