/*
 * Orders ColorTone values by their code field, not by ordinal or index, using
 * AnimationHelper.compareValues; any other element type throws ClassCastException.
 */
package app.device.connection;

import java.util.Comparator;

import app.animation.AnimationHelper;

public final class ValueComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        return AnimationHelper.compareValues(((ColorTone) obj).code, ((ColorTone) obj2).code);
    }
}
