/*
 * Adapts either an ArrayMap2 (kind 0) or an ArraySet (any other kind) to the CollectionsBase
 * interface used by the view classes. Each call dispatches on the kind fixed at construction and
 * casts the target, so a kind that does not match the target's real type fails with
 * ClassCastException. For a set, keys and values are the same elements, so both index lookups use
 * indexOf.
 */
package collections;

import java.util.Map;

public final class CollectionsAdapter extends CollectionsBase {
    public final int kind ;
    public final Object target;

    public CollectionsAdapter(Object val, int i) {
        super();
        this.kind = i;
        this.target = val;
    }

    @Override
    public final void clear() {
        switch (this.kind) {
            case 0:
                ((ArrayMap2) this.target).clear();
                return;
            default:
                ((ArraySet) this.target).clear();
                return;
        }
    }

    @Override
    public final Object get(int val, int i2) {
        switch (this.kind) {
            case 0:
                // The map table interleaves keys and values. Entry val keeps its key at 2*val and
                // its value at 2*val+1, and i2 selects between them; for example, entry 3 has its
                // value at table[7]. A set ignores i2 and returns the element itself.
                return ((ArrayMap2) this.target).table[(val << 1) + i2];
            default:
                return ((ArraySet) this.target).array[val];
        }
    }

    @Override
    public final Map getMap() {
        switch (this.kind) {
            case 0:
                return (ArrayMap2) this.target;
            default:
                throw new UnsupportedOperationException("not a map");
        }
    }

    @Override
    public final int size() {
        switch (this.kind) {
            case 0:
                return ((ArrayMap2) this.target).size;
            default:
                return ((ArraySet) this.target).size;
        }
    }

    @Override
    public final int indexOfKey(Object obj) {
        switch (this.kind) {
            case 0:
                return ((ArrayMap2) this.target).indexOfKey(obj);
            default:
                return ((ArraySet) this.target).indexOf(obj);
        }
    }

    @Override
    public final int indexOfValue(Object obj) {
        switch (this.kind) {
            case 0:
                return ((ArrayMap2) this.target).indexOfValue(obj);
            default:
                return ((ArraySet) this.target).indexOf(obj);
        }
    }

    /**
     * For a set only the key is added and the value argument is ignored.
     */
    @Override
    public final void put(Object key, Object val) {
        switch (this.kind) {
            case 0:
                ((ArrayMap2) this.target).put(key, val);
                return;
            default:
                ((ArraySet) this.target).add(key);
                return;
        }
    }

    @Override
    public final void removeAt(int index) {
        switch (this.kind) {
            case 0:
                ((ArrayMap2) this.target).removeAt(index);
                return;
            default:
                ((ArraySet) this.target).removeAt(index);
                return;
        }
    }

    /**
     * Set entries have no separate value, so this throws, just as getMap does for a set.
     */
    @Override
    public final Object setValue(int index, Object obj) {
        switch (this.kind) {
            case 0:
                return ((ArrayMap2) this.target).setValue(index, obj);
            default:
                throw new UnsupportedOperationException("not a map");
        }
    }
}
