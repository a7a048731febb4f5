/*
 * Dims a view to a set alpha while a finger is down and restores full opacity on any later action
 * other than a move, without consuming the touch.
 */
package app.imageeditor.ui;

import android.view.MotionEvent;
import android.view.View;

public final class AlphaTouchListener implements View.OnTouchListener {
    /**
     * Alpha used while pressed; for example, 0.5 halves the opacity until release.
     */
    public final float pressedAlpha;
    public final int actionId;

    public AlphaTouchListener(float f, int i) {
        this.actionId = i;
        this.pressedAlpha = f;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.actionId) {
            // Both action ids behave the same way.
            case 0:
                // 0 is ACTION_DOWN. Any other action except move (2) restores full opacity.
                if (motionEvent.getAction() == 0) {
                    view.setAlpha(this.pressedAlpha);
                } else if (motionEvent.getAction() != 2) {
                    view.setAlpha(1.0f);
                }
                // Returning false leaves the event unconsumed, so the view's own press and click
                // handling still runs.
                return false;
            default:
                if (motionEvent.getAction() == 0) {
                    view.setAlpha(this.pressedAlpha);
                } else if (motionEvent.getAction() != 2) {
                    view.setAlpha(1.0f);
                }
                return false;
        }
    }
}
