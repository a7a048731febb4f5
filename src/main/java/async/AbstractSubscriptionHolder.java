/*
 * Lets subclasses emit the current value once for each live reference, without locks. notifyNext
 * assumes the object is an ActivityHolder. It reuses the stored reference while that reference is
 * unexpired, and otherwise installs a new one by compare-and-set, restarting whenever another
 * thread swapped it first. The subscriber receives the reference only the first time its notified
 * flag flips.
 */
package async;

import reactive.SubscriptionBase;

import reactive.ops.ActivityHolder;
import reactive.ops.EnumMappings;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractSubscriptionHolder extends SubscriptionBase {
    public final void notifyNext() {
        ActivityHolder holder = (ActivityHolder) this;
        EnumMappings newRef;
        EnumMappings currentRef;
        l1: while (true) {
            AtomicReference<EnumMappings> reference = holder.reference;
            currentRef = reference.get();
            if (currentRef == null || currentRef.isExpired()) {
                newRef = new EnumMappings(reference, holder.value);
                while (!reference.compareAndSet(currentRef, newRef)) {
                    // Another thread replaced the reference: start over with the new value
                    if (reference.get() != currentRef) continue l1;
                }
                currentRef = newRef;
                break ;
            } else {
                break ;
            }
        }
        AtomicBoolean notified = currentRef.notified;
        // The plain get skips the atomic write once the flag is already set, and the
        // compare-and-set lets only one of several racing callers deliver.
        if (!notified.get() && notified.compareAndSet(false, true)) {
            holder.subscriber.deliver(currentRef);
        }
    }
}
