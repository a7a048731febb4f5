/*
 * Animator listener with three behaviours chosen by kind. Kinds 0 and 1 serve a renderer's
 * ObjectAnimator, which is reversed or restarted at each end. It therefore keeps cycling while the
 * renderer's activity is resumed and stops once it is not. Kind 2 drives a ProgressSpinner and its
 * SpinnerRing: it advances the ring on each repeat and resets the spinner's repeat count on start.
 * Cancel does nothing for any kind.
 */
package app.selvatia;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import f1.ProgressSpinner;
import f1.SpinnerRing;

public final class SpinnerAnimatorListener implements Animator.AnimatorListener {
    public final int kind;
    public final Object target;
    public final Object animator;
    public SpinnerAnimatorListener(RalneLioRenderer renderer, final ObjectAnimator anim, int kind) {
        this.kind = kind;
        target = renderer;
        animator = anim;
    }

    /**
     * This constructor always yields kind 2, so the casts in the default branches below match.
     */
    public SpinnerAnimatorListener(ProgressSpinner animator, SpinnerRing target) {
        kind = 2;
        this.animator = animator;
        this.target = target;
    }

    private final void ignoreStartEvent(Animator animation) {

    }

    private final void ignoreEndEvent(Animator animation) {

    }

    private final void ignoreRepeatEvent(Animator animation) {

    }

    private final void ignoreCancelEvent(Animator animation) {

    }

    private final void ignoreEventE(Animator animation) {

    }

    private final void ignoreEventF(Animator animation) {

    }

    private final void ignoreEventG(Animator animation) {

    }

    private final void ignoreEventH(Animator animation) {

    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        switch (kind) {
            case 0:
            case 1:

            default:


        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch(kind) {
            case 0:
                Lifecycle.State state = ((LifecycleRegistry) ((RalneLioRenderer) target).activity.getLifecycle()).c;
                Lifecycle.State minState = Lifecycle.State.RESUMED;
                // RESUMED is the highest Lifecycle.State, so this holds only when the state in
                // field c is exactly RESUMED.
                if (state.compareTo(minState) >= 0) {
                    ((ObjectAnimator) animator).reverse();
                }
                break;
            case 1:
                Lifecycle.State currentState = ((LifecycleRegistry) ((RalneLioRenderer) target).activity.getLifecycle()).c;
                Lifecycle.State requiredState = Lifecycle.State.RESUMED;
                if (currentState.compareTo(requiredState) >= 0) {
                    ((ObjectAnimator) animator).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        switch(kind) {
            case 0:
            case 1:
                break;
            default:
                ProgressSpinner spinner = (ProgressSpinner) animator;
                SpinnerRing ring = (SpinnerRing) target;
                spinner.update(1.0F, ring, true);
                // Saving the current start, end and offset makes the next cycle begin where this
                // one ended.
                ring.savedStart = ring.currentStart;
                ring.savedEnd = ring.currentEnd;
                ring.savedOffset = ring.currentOffset;
                int nextIndex = ring.cycleIndex + 1;
                int[] values = ring.cycleValues;
                // The index wraps around: with three values, index 2 advances to 0. cycleValues
                // must be non-empty, or the modulo throws ArithmeticException.
                int wrappedIndex = nextIndex % values.length;
                ring.cycleIndex = wrappedIndex;
                ring.currentValue = values[wrappedIndex];
                // A pending reset is cleared and the animation restarts with duration 1332 instead
                // of counting this repeat.
                if (spinner.resetPending) {
                    spinner.resetPending = false;
                    animation.cancel();
                    animation.setDuration(1332L);
                    animation.start();
                } else {
                    spinner.repeatCount += 1.0F;
                }
                break;
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        switch(kind) {
            case 0:
            case 1:
                break;
            default:
                ((ProgressSpinner) animator).repeatCount = 0.0F;
                break;
        }
    }
}
