/*
 * Map built on the array storage of its base class, adding the standard Map views. The entry, key
 * and values views are created lazily and cached in one shared CollectionsAdapter of kind 0.
 * Repeated calls therefore return the same view objects, and those views read and write through to
 * this map.
 */
package collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap2 extends ArrayMapBase implements Map {
    public CollectionsAdapter collections;

    public ArrayMap2() {
    }

    public ArrayMap2(int capacity) {
        super(capacity);
    }

    public ArrayMap2(ArrayMap2 map) {
        copyFrom(map);
    }

    @Override
    public final Set entrySet() {

        // entrySet and keySet share one adapter; MapSetView kind 0 serves entries and kind 1
        // serves keys.
        if (this.collections == null) {
            this.collections = new CollectionsAdapter(this, 0);
        }
        CollectionsBase collection = this.collections;
        if (collection.entries == null) {
            collection.entries = new MapSetView(collection, 0);
        }
        return (MapSetView) collection.entries;
    }

    @Override
    public final Set keySet() {
        if (this.collections == null) {
            this.collections = new CollectionsAdapter(this, 0);
        }
        CollectionsBase collection = this.collections;
        if (collection.keys == null) {
            collection.keys = new MapSetView(collection, 1);
        }
        return (MapSetView) collection.keys;
    }

    @Override
    public final void putAll(Map map) {
        // Grows once to the combined size before the loop so the puts don't resize repeatedly.
        // Duplicate keys make this an overestimate.
        ensureCapacity(map.size() + this.size);
        for (Entry entry : (Set<Entry>) map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final Collection values() {
        if (this.collections == null) {
            this.collections = new CollectionsAdapter(this, 0);
        }
        CollectionsBase collection = this.collections;
        if (collection.valuesView == null) {
            collection.valuesView = new MapValuesView(collection);
        }
        return (MapValuesView) collection.valuesView;
    }
}
