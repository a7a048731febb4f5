/*
 * Set that keeps its elements in a plain array next to a parallel array of their hash codes,
 * sorted ascending. An element is found by binary search over the hashes, followed by a scan of
 * neighbouring slots with the same hash. Inserts and removals shift both arrays together, so
 * hashes[i] always belongs to array[i]. Storage of length 4 and 8 is recycled through two small
 * static caches, each a chain threaded through freed Object arrays. The iterator is built through
 * a lazily created CollectionsAdapter of kind 1.
 */
package collections;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class ArraySet implements Collection, Set {
    public static final int[] EMPTY_HASHES = new int[0];
    public static final Object[] EMPTY_ARRAY = new Object[0];
    /**
     * Head of the chain of recycled length-8 storage. Slot 0 of each node links to the next node
     * and slot 1 holds that node's hash array. Accessed only under the ArraySet class lock.
     */
    public static Object[] arrayCache;
    /**
     * Number of nodes in the length-8 chain, capped at 10 by freeArrays.
     */
    public static int arrayCacheSize;
    /**
     * Head of the matching chain for length-4 storage, built the same way.
     */
    public static Object[] hashCache;
    public static int hashCacheSize;
    public Object[] array;
    /**
     * Created on first use by iterator and reused afterwards.
     */
    public CollectionsAdapter collections;
    /**
     * Hash codes of the elements, sorted so binary search works. Its length is the capacity, which
     * may exceed size.
     */
    public int[] hashes;
    /**
     * Count of live slots; slots at index size and beyond are unused.
     */
    public int size;

    public final Object[] toArray() {
        int n = this.size;
        Object[] result = new Object[n];
        System.arraycopy(this.array, 0, result, 0, n);
        return result;
    }

    /**
     * Follows the Collection.toArray contract. A new array of the same component type is allocated
     * when the given one is too short. When there is room, null is written just after the last
     * element; for example, size 2 copied into length 5 sets result[2] to null.
     */
    public final Object[] toArray(Object[] result) {
        if (result.length < this.size) {
            result = (Object[]) Array.newInstance(result.getClass().getComponentType(), this.size);
        }
        System.arraycopy(this.array, 0, result, 0, this.size);
        int length = result.length;
        int i = this.size;
        if (length > i) {
            result[i] = null;
        }
        return result;
    }

    /**
     * Capacity 0 shares the empty constants; any other capacity goes through allocArrays, so 4 and
     * 8 can reuse cached storage.
     */
    public ArraySet(int i) {
        if (i == 0) {
            this.hashes = EMPTY_HASHES;
            this.array = EMPTY_ARRAY;
        } else {
            allocArrays(i);
        }
        this.size = 0;
    }

    /**
     * Caches storage only when the hash array length is exactly 8 or 4 and that chain holds fewer
     * than 10 nodes; otherwise the arrays are simply dropped. The object array becomes the new
     * chain node: slot 0 links the old head, slot 1 keeps the hash array, and slots 2 up to i
     * minus one are nulled to release element references.
     */
    public static void freeArrays(int[] iArr, Object[] objArr, int i) {
        if (iArr.length == 8) {
            synchronized (ArraySet.class) {
                if (arrayCacheSize < 10) {
                    objArr[0] = arrayCache;
                    objArr[1] = iArr;
                    for (i--; i >= 2; i--) {
                        objArr[i] = null;
                    }
                    arrayCache = objArr;
                    arrayCacheSize++;
                }
            }
            return;
        }
        if (iArr.length == 4) {
            synchronized (ArraySet.class) {
                if (hashCacheSize < 10) {
                    objArr[0] = hashCache;
                    objArr[1] = iArr;
                    for (i--; i >= 2; i--) {
                        objArr[i] = null;
                    }
                    hashCache = objArr;
                    hashCacheSize++;
                }
            }
        }
    }

    /**
     * Pops a cached pair for sizes 8 or 4 when one exists, clearing the node's link and hash slots
     * so the reused array starts empty. Other sizes, or an empty chain, allocate fresh arrays.
     * Callers copy the old contents themselves before freeing the old arrays.
     */
    public final void allocArrays(int size) {
        if (size == 8) {
            synchronized (ArraySet.class) {
                if (arrayCache != null) {
                    Object[] array = arrayCache;
                    this.array = array;
                    arrayCache = (Object[]) array[0];
                    this.hashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    arrayCacheSize--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArraySet.class) {
                if (hashCache != null) {
                    Object[] array = hashCache;
                    this.array = array;
                    hashCache = (Object[]) array[0];
                    this.hashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    hashCacheSize--;
                    return;
                }
            }
        }
        this.hashes = new int[size];
        this.array = new Object[size];
    }

    /**
     * Returns false when an equal element is already present. A miss comes back as the bitwise
     * complement of the insertion point, which keeps the hashes sorted after the insert.
     */
    public final boolean add(Object obj) {
        int hash;
        int index;
        if (obj == null) {
            hash = 0;
            index = indexOfNull();
        } else {
            hash = obj.hashCode();
            index = indexOfValue(hash, obj);
        }
        if (index >= 0) {
            return false;
        }
        index = ~index;
        int i = this.size;
        int[] hashes = this.hashes;
        // Growth goes to 4 below size 4, to 8 below size 8, and by half otherwise; for example, a
        // full set of 12 grows to 18.
        if (i >= hashes.length) {
            int newSize;
            if (i >= 8) {
                newSize = (i >> 1) + i;
            } else if (i >= 4) {
                newSize = 8;
            } else {
                newSize = 4;
            }
            Object[] objArr = this.array;
            allocArrays(newSize);
            int[] iArr = this.hashes;
            // The copy must happen before freeArrays, because freeing overwrites slots 0 and 1 of
            // the old object array and nulls the rest.
            if (iArr.length > 0) {
                System.arraycopy(hashes, 0, iArr, 0, hashes.length);
                System.arraycopy(objArr, 0, this.array, 0, objArr.length);
            }
            freeArrays(hashes, objArr, this.size);
        }
        // Shifts the tail one place right to open the slot; for example, inserting at index 1 with
        // size 3 moves elements 1 and 2 into slots 2 and 3.
        if (index < this.size) {
            hashes = this.hashes;
            i = index + 1;
            System.arraycopy(hashes, index, hashes, i, this.size - index);
            Object[] arr = this.array;
            System.arraycopy(arr, index, arr, i, this.size - index);
        }
        this.hashes[index] = hash;
        this.array[index] = obj;
        this.size++;
        return true;
    }

    /**
     * Pre-sizes to the current size plus the incoming count so the adds below avoid repeated
     * growth. Duplicates can make this larger than needed. Returns true if any element was new.
     */
    public final boolean addAll(Collection collection) {
        int i = this.size + collection.size();
        int[] hashes = this.hashes;
        if (hashes.length < i) {
            Object[] objArr = this.array;
            allocArrays(i);
            i = this.size;
            if (i > 0) {
                System.arraycopy(hashes, 0, this.hashes, 0, i);
                System.arraycopy(objArr, 0, this.array, 0, this.size);
            }
            freeArrays(hashes, objArr, this.size);
        }
        boolean z = false;
        for (Object add : collection) {
            z |= add(add);
        }
        return z;
    }

    /**
     * An empty set is left untouched; otherwise storage is recycled and the shared empty arrays
     * take its place.
     */
    public final void clear() {
        int i = this.size;
        if (i != 0) {
            freeArrays(this.hashes, this.array, i);
            this.hashes = EMPTY_HASHES;
            this.array = EMPTY_ARRAY;
            this.size = 0;
        }
    }

    public final boolean contains(Object obj) {
        if (indexOf(obj) >= 0) {
            return true;
        }
        return false;
    }

    public final boolean containsAll(Collection collection) {
        for (Object contains : collection) {
            if (!contains(contains)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Binary search lands on some slot with a matching hash, and equal hashes sit next to each
     * other. The method checks that slot, then scans the run to the right and to the left. On a
     * miss it returns the complement of end, the slot just past the run on the right, so a new
     * element lands after its hash collisions. A negative search result is passed straight back.
     */
    public final int indexOfValue(int hash, Object key) {
        int n = this.size;
        if (n == 0) {
            return -1;
        }
        int index = ContainerHelpers.binarySearch(n, hash, this.hashes);
        if (index < 0) {
            return index;
        }
        if (key.equals(this.array[index])) {
            return index;
        }
        int end = index + 1;
        while (end < n) {
            if (this.hashes[end] != hash) {
                break;
            }
            if (key.equals(this.array[end])) {
                return end;
            }
            end++;
        }
        index--;
        while (index >= 0 && this.hashes[index] == hash) {
            if (key.equals(this.array[index])) {
                return index;
            }
            index--;
        }
        return ~end;
    }

    /**
     * Same scan as indexOfValue, using hash 0 and a null check because null has no hashCode.
     * Non-null elements whose hash is 0 share the same run.
     */
    public final int indexOfNull() {
        int n = this.size;
        if (n == 0) {
            return -1;
        }
        int index = ContainerHelpers.binarySearch(n, 0, this.hashes);
        if (index < 0) {
            return index;
        }
        if (this.array[index] == null) {
            return index;
        }
        int end = index + 1;
        while (end < n) {
            if (this.hashes[end] != 0) {
                break;
            }
            if (this.array[end] == null) {
                return end;
            }
            end++;
        }
        index--;
        while (index >= 0 && this.hashes[index] == 0) {
            if (this.array[index] == null) {
                return index;
            }
            index--;
        }
        return ~end;
    }

    /**
     * Equal to any Set of the same size that contains every element. A NullPointerException or
     * ClassCastException from the other set's contains counts as not equal.
     */
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof Set) {
            Set set = (Set) object;
            if (this.size != set.size()) {
                return false;
            }
            int i = 0;
            while (i < this.size) {
                try {
                    if (!set.contains(this.array[i])) {
                        return false;
                    }
                    i++;
                } catch (NullPointerException | ClassCastException unused) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sums the stored hashes, with null counting as 0, which matches the Set.hashCode rule.
     */
    public final int hashCode() {
        int[] iArr = this.hashes;
        int result = 0;
        for (int i = 0; i < this.size; i++) {
            result += iArr[i];
        }
        return result;
    }

    public final int indexOf(Object object) {
        if (object == null) {
            return indexOfNull();
        }
        return indexOfValue(object.hashCode(), object);
    }

    public final boolean isEmpty() {
        if (this.size <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses a kind-1 key view on a kind-1 adapter, so iteration and iterator removal reach this set
     * through the adapter.
     */
    public final Iterator iterator() {
        if (this.collections == null) {
            this.collections = new CollectionsAdapter(this, 1);
        }
        CollectionsBase collection = this.collections;
        if (collection.keys == null) {
            collection.keys = new MapSetView(collection, 1);
        }
        return ((MapSetView) collection.keys).iterator();
    }

    /**
     * Covers three cases. Removing the only element recycles storage and resets to empty. If
     * capacity is 8 or less, or size is at least a third of capacity, later elements shift left in
     * place and the vacated tail slot is nulled. Otherwise storage shrinks to 1.5 times size, with
     * a minimum of 8, and elements are copied around the removed slot. For example, size 5 in
     * capacity 24 is below 8, so the new capacity is 8 and size becomes 4.
     */
    public final void removeAt(int index) {
        int i;
        Object[] objArr = this.array;
        Object obj = objArr[index];
        if (this.size <= 1) {
            freeArrays(this.hashes, objArr, 1);
            this.hashes = EMPTY_HASHES;
            this.array = EMPTY_ARRAY;
            this.size = 0;
            return;
        }
        int[] iArr = this.hashes;
        if (iArr.length <= 8 || (i = this.size) >= iArr.length / 3) {
            int i2 = this.size - 1;
            this.size = i2;
            if (index < i2) {
                i = index + 1;
                System.arraycopy(iArr, i, iArr, index, i2 - index);
                Object[] arr = this.array;
                System.arraycopy(arr, i, arr, index, this.size - index);
            }
            this.array[this.size] = null;
            return;
        }
        allocArrays(i > 8 ? i + (i >> 1) : 8);
        this.size--;
        if (index > 0) {
            System.arraycopy(iArr, 0, this.hashes, 0, index);
            System.arraycopy(objArr, 0, this.array, 0, index);
        }
        int n = this.size;
        if (index < n) {
            i = index + 1;
            System.arraycopy(iArr, i, this.hashes, index, n - index);
            System.arraycopy(objArr, i, this.array, index, this.size - index);
        }
    }

    public final boolean remove(Object object) {
        int index = indexOf(object);
        if (index >= 0) {
            removeAt(index);
            return true;
        }
        return false;
    }

    public final boolean removeAll(Collection collection) {
        boolean z = false;
        for (Object remove : collection) {
            z |= remove(remove);
        }
        return z;
    }

    /**
     * Walks from the end so the left shift in removeAt never moves an unvisited element past the
     * loop index.
     */
    public final boolean retainAll(Collection collection) {
        boolean z = false;
        for (int i = this.size - 1; i >= 0; i--) {
            if (!collection.contains(this.array[i])) {
                removeAt(i);
                z = true;
            }
        }
        return z;
    }

    public final int size() {
        return this.size;
    }

    /**
     * Prints "(this Set)" for a self-reference to avoid endless recursion. The builder starts with
     * room for about 14 characters per element.
     */
    public final String toString() {
        if (isEmpty()) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.size * 14);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            Object value = this.array[i];
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Set)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
