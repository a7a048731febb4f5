/*
 * No-argument callback that forwards to the owning text edit panel's listener and returns Unit;
 * both action ids do the same.
 */
package app.imageeditor.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NoArgCallback implements Function0 {
    public final int actionId;
    public final TextEditPanel owner;

    public NoArgCallback(TextEditPanel colorEditorOwner, int i) {
        this.actionId = i;
        this.owner = colorEditorOwner;
    }

    @Override
    public final Object invoke() {
        switch (this.actionId) {
            case 0:
                this.owner.getListener().invoke();
                return Unit.INSTANCE;
            default:
                // The listener is fetched from the panel on each call rather than held here, so if
                // the panel's listener is replaced, the new one is invoked.
                this.owner.getListener().invoke();
                return Unit.INSTANCE;
        }
    }
}
