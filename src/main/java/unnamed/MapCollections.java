/*
 * Supplies the entry, key and value views of an index-based map; the views hold no data of their
 * own and read and write the backing map on every call. A subclass provides indexOf and valueAt,
 * where column 0 is the key and column 1 the value at a position. Everything else casts this to
 * IndexedMap.Views and reaches the map through this$0 for its size, removeAt, put, clear and
 * lookups, so an instance of any other subclass fails with ClassCastException. Iterators walk
 * positions 0 to size - 1 and step back after a removal so the entry that moves into the freed
 * slot is not skipped. The entry view rejects add, every removal method and toArray, and the key
 * and value views reject add and addAll, all with UnsupportedOperationException.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public abstract class MapCollections<K, V> {
    /**
     * These fields are not assigned in this class. The views keep no state, so each one shows the
     * map as it is at the moment of the call.
     */
    public EntrySetView entrySet;
    public KeySetView keySet;
    public ValuesView values;

    /**
     * A negative result means the key is absent; EntrySetView.contains depends on that.
     */
    public abstract int indexOf(Object key);

    public abstract Object valueAt(int pos, int col);

    /**
     * Copies one column into a new array of exactly size elements, so an empty map gives a
     * zero-length array.
     */
    public Object[] columnArray(int col) {
        int N = ((IndexedMap.Views) this).this$0.size;
        Object[] result = new Object[N];
        for (int i = 0; i < N; i++) {
            result[i] = valueAt(i, col);
        }
        return result;
    }

    /**
     * Follows the Collection.toArray(T[]) contract. An array that is too small is replaced by a
     * new one of the same component type, and a larger one gets null right after the last element.
     * With length 5 and size 3, slots 0 to 2 are filled, slot 3 becomes null and slot 4 is left as
     * it was. An element that doesn't fit the component type fails with ArrayStoreException.
     */
    public <T> T[] columnArrayInto(T[] tArr, int col) {
        int N = ((IndexedMap.Views) this).this$0.size;
        if (tArr.length < N) {
            tArr = (T[]) Array.newInstance(tArr.getClass().getComponentType(), N);
        }
        for (int i = 0; i < N; i++) {
            tArr[i] = (T) valueAt(i, col);
        }
        if (tArr.length > N) {
            tArr[N] = null;
        }
        return tArr;
    }

    /**
     * Implements Set.equals as equal size plus containsAll. A NullPointerException or
     * ClassCastException from containsAll, which a set that rejects null or foreign types may
     * throw, counts as not equal.
     */
    public static <T> boolean setEquals(Set<T> set, Object object) {
        if (set == object) {
            return true;
        }
        if (object instanceof Set) {
            Set<?> otherSet = (Set) object;
            try {
                return set.size() == otherSet.size() && set.containsAll(otherSet);
            } catch (NullPointerException ignored) {
                return false;
            } catch (ClassCastException ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * Serves as both the iterator and the entry it returns. Every next() hands back this same
     * object, so an entry kept across calls reads the new position. The entry methods throw
     * IllegalStateException before the first next() and after remove().
     */
    public final class EntryIterator implements Iterator<Map.Entry<K, V>>, Map.Entry<K, V> {
        public int cursor = -1;
        public boolean hasCurrent = false;
        /**
         * Fixed at construction. With size 3 it is 2, and hasNext holds for cursor -1, 0 and 1,
         * which gives three entries; only remove() below lowers it.
         */
        public int lastIndex = ((IndexedMap.Views) MapCollections.this).this$0.size - 1;

        @Override
        public boolean hasNext() {
            if (this.cursor < this.lastIndex) {
                return true;
            }
            return false;
        }

        @Override
        public Map.Entry<K, V> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            this.cursor++;
            this.hasCurrent = true;
            return this;
        }

        @Override
        public void remove() {
            if (this.hasCurrent) {
                ((IndexedMap.Views) MapCollections.this).this$0.removeAt(this.cursor);
                // Removing shortens the map by one, so stepping cursor and lastIndex back makes
                // the next call to next() land on the index just freed instead of skipping that
                // entry. Clearing hasCurrent makes a second remove() throw.
                this.cursor--;
                this.lastIndex--;
                this.hasCurrent = false;
                return;
            }
            throw new IllegalStateException();
        }

        @Override
        public K getKey() {
            if (this.hasCurrent) {
                return (K) valueAt(this.cursor, 0);
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override
        public V getValue() {
            if (this.hasCurrent) {
                return (V) valueAt(this.cursor, 1);
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override
        public V setValue(V object) {
            if (this.hasCurrent) {
                ArrayMapBase map = ((IndexedMap.Views) MapCollections.this).this$0;
                // values sit at the odd slots of the backing array
                int slot = (this.cursor << 1) + 1;
                // With cursor 2 the slot is 5, the partner of the key at slot 4. The value is
                // swapped in place and the old one returned, as Map.Entry.setValue requires, and
                // the key is left untouched.
                Object[] array = map.array;
                Object oldValue = array[slot];
                array[slot] = object;
                return (V) oldValue;
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override
        public boolean equals(Object object) {
            if (!this.hasCurrent) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            } else if (!(object instanceof Map.Entry)) {
                return false;
            } else {
                Map.Entry entry = (Map.Entry) object;
                if (EqualityHelper.equal(entry.getKey(), valueAt(this.cursor, 0)) && EqualityHelper.equal(entry.getValue(), valueAt(this.cursor, 1))) {
                    return true;
                }
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Uses the Map.Entry formula, key hash XOR value hash with null counting as 0, so
            // equal entries of any Map.Entry type hash alike.
            if (this.hasCurrent) {
                Object key = valueAt(this.cursor, 0);
                Object value = valueAt(this.cursor, 1);
                int valueHash = 0;
                int keyHash = key == null ? 0 : key.hashCode();
                if (value != null) {
                    valueHash = value.hashCode();
                }
                return keyHash ^ valueHash;
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override
        public String toString() {
            // Throws IllegalStateException through getKey when there is no current entry.
            return getKey() + "=" + getValue();
        }
    }

    /**
     * Walks one column from position 0 to the size read at construction. After next() returns
     * position 0, cursor is 1; remove() first steps cursor back to 0, so removeAt gets the index
     * just returned and the entry that moves into 0 is read next. canRemove stops a second
     * remove() without a next() in between.
     */
    public final class ColumnIterator<T> implements Iterator<T> {
        public final int column;
        public boolean canRemove = false;
        public int cursor;
        public int size;

        public ColumnIterator(int column) {
            this.column = column;
            this.size = ((IndexedMap.Views) MapCollections.this).this$0.size;
        }

        @Override
        public boolean hasNext() {
            if (this.cursor < this.size) {
                return true;
            }
            return false;
        }

        @Override
        public T next() {
            if (hasNext()) {
                Object result = valueAt(this.cursor, this.column);
                this.cursor++;
                this.canRemove = true;
                return (T) result;
            }
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            if (this.canRemove) {
                this.cursor--;
                this.size--;
                this.canRemove = false;
                ((IndexedMap.Views) MapCollections.this).this$0.removeAt(this.cursor);
                return;
            }
            throw new IllegalStateException();
        }
    }

    public final class EntrySetView implements Set<Map.Entry<K, V>> {
        @Override
        public boolean add(Map.Entry<K, V> o) {
            throw new UnsupportedOperationException();
        }

        /**
         * Puts each entry and reports a change only when the size changed. Replacing the values of
         * keys already present therefore returns false, even though values did change.
         */
        @Override
        public boolean addAll(Collection<? extends Map.Entry<K, V>> collection) {
            int oldSize = ((IndexedMap.Views) MapCollections.this).this$0.size;
            for (Map.Entry<K, V> entry : collection) {
                ((IndexedMap.Views) MapCollections.this).this$0.put(entry.getKey(), entry.getValue());
            }
            if (oldSize != ((IndexedMap.Views) MapCollections.this).this$0.size) {
                return true;
            }
            return false;
        }

        @Override
        public void clear() {
            ((IndexedMap.Views) MapCollections.this).this$0.clear();
        }

        @Override
        public boolean contains(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry = (Map.Entry) o;
            // Finds the key first and then compares the stored value, so an entry matches only
            // when both key and value agree.
            int index = MapCollections.this.indexOf(entry.getKey());
            if (index < 0) {
                return false;
            }
            return EqualityHelper.equal(MapCollections.this.valueAt(index, 1), entry.getValue());
        }

        @Override
        public boolean containsAll(Collection<?> collection) {
            for (Object element : collection) {
                if (!contains(element)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean equals(Object set) {
            return MapCollections.setEquals(this, set);
        }

        @Override
        public int hashCode() {
            // Sums the entry hashes in the Map.Entry formula, as the Set contract asks. A sum
            // doesn't depend on order, so walking backwards changes nothing, and int overflow
            // wraps silently.
            int result = 0;
            for (int i = ((IndexedMap.Views) MapCollections.this).this$0.size - 1; i >= 0; i--) {
                int keyHash = 0;
                Object key = MapCollections.this.valueAt(i, 0);
                Object value = MapCollections.this.valueAt(i, 1);
                if (key != null) {
                    keyHash = key.hashCode();
                }
                result += keyHash ^ (value == null ? 0 : value.hashCode());
            }
            return result;
        }

        @Override
        public boolean isEmpty() {
            return ((IndexedMap.Views) MapCollections.this).this$0.size == 0;
        }

        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return new EntryIterator();
        }

        @Override
        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean removeAll(Collection<?> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean retainAll(Collection<?> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int size() {
            return ((IndexedMap.Views) MapCollections.this).this$0.size;
        }

        @Override
        public Object[] toArray() {
            throw new UnsupportedOperationException();
        }

        @Override
        public <T> T[] toArray(T[] tArr) {
            throw new UnsupportedOperationException();
        }
    }

    public final class KeySetView implements Set<K> {
        @Override
        public boolean add(K k) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(Collection<? extends K> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            ((IndexedMap.Views) MapCollections.this).this$0.clear();
        }

        @Override
        public boolean contains(Object o) {
            // Relies on indexOfKey returning a negative index for an absent key.
            if (((IndexedMap.Views) MapCollections.this).this$0.indexOfKey(o) >= 0) {
                return true;
            }
            return false;
        }

        @Override
        public boolean containsAll(Collection<?> collection) {
            Map map = ((IndexedMap.Views) MapCollections.this).this$0;
            for (Object o : collection) {
                if (!map.containsKey(o)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean equals(Object set) {
            return MapCollections.setEquals(this, set);
        }

        @Override
        public int hashCode() {
            int result = 0;
            for (int i = ((IndexedMap.Views) MapCollections.this).this$0.size - 1; i >= 0; i--) {
                Object key = MapCollections.this.valueAt(i, 0);
                result += key == null ? 0 : key.hashCode();
            }
            return result;
        }

        @Override
        public boolean isEmpty() {
            return ((IndexedMap.Views) MapCollections.this).this$0.size == 0;
        }

        @Override
        public Iterator<K> iterator() {
            return new ColumnIterator<>(0);
        }

        @Override
        public boolean remove(Object obj) {
            int index = ((IndexedMap.Views) MapCollections.this).this$0.indexOfKey(obj);
            if (index < 0) {
                return false;
            }
            ((IndexedMap.Views) MapCollections.this).this$0.removeAt(index);
            return true;
        }

        @Override
        public boolean removeAll(Collection<?> collection) {
            // Removes through the map one key at a time. Keys not present change nothing, and the
            // result is true only if the size dropped.
            Map map = ((IndexedMap.Views) MapCollections.this).this$0;
            int oldSize = map.size();
            for (Object key : collection) {
                map.remove(key);
            }
            return oldSize != map.size();
        }

        @Override
        public boolean retainAll(Collection<?> collection) {
            Map map = ((IndexedMap.Views) MapCollections.this).this$0;
            int oldSize = map.size();
            // Removal goes through the iterator's own remove, so its position stays in step with
            // the shrinking map.
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                if (!collection.contains(it.next())) {
                    it.remove();
                }
            }
            return oldSize != map.size();
        }

        @Override
        public int size() {
            return ((IndexedMap.Views) MapCollections.this).this$0.size;
        }

        @Override
        public Object[] toArray() {
            return MapCollections.this.columnArray(0);
        }

        @Override
        public <T> T[] toArray(T[] tArr) {
            return MapCollections.this.columnArrayInto(tArr, 0);
        }
    }

    public final class ValuesView implements Collection<V> {
        @Override
        public boolean add(V v) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(Collection<? extends V> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            ((IndexedMap.Views) MapCollections.this).this$0.clear();
        }

        @Override
        public boolean contains(Object o) {
            if (((IndexedMap.Views) MapCollections.this).this$0.indexOfValue(o) >= 0) {
                return true;
            }
            return false;
        }

        @Override
        public boolean containsAll(Collection<?> collection) {
            for (Object element : collection) {
                if (!contains(element)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean isEmpty() {
            return ((IndexedMap.Views) MapCollections.this).this$0.size == 0;
        }

        @Override
        public Iterator<V> iterator() {
            return new ColumnIterator<>(1);
        }

        /**
         * Values can repeat, so only the single entry at the index indexOfValue reports is
         * removed.
         */
        @Override
        public boolean remove(Object o) {
            int index = ((IndexedMap.Views) MapCollections.this).this$0.indexOfValue(o);
            if (index < 0) {
                return false;
            }
            ((IndexedMap.Views) MapCollections.this).this$0.removeAt(index);
            return true;
        }

        @Override
        public boolean removeAll(Collection<?> collection) {
            int N = ((IndexedMap.Views) MapCollections.this).this$0.size;
            boolean didRemove = false;
            // After a removal, i and N both step back so the entry that moves into index i is
            // tested next. With values [a, b, b, c] and {b}: at i = 1 the first b goes, i stays 1
            // and N becomes 3. The second b goes the same way and N becomes 2, then c at index 1
            // is kept.
            for (int i = 0; i < N; i++) {
                if (collection.contains(MapCollections.this.valueAt(i, 1))) {
                    ((IndexedMap.Views) MapCollections.this).this$0.removeAt(i);
                    i--;
                    N--;
                    didRemove = true;
                }
            }
            return didRemove;
        }

        @Override
        public boolean retainAll(Collection<?> collection) {
            int N = ((IndexedMap.Views) MapCollections.this).this$0.size;
            boolean changed = false;
            // Uses the same step-back as removeAll but keeps only the values the collection
            // contains, so an empty collection removes every entry.
            for (int i = 0; i < N; i++) {
                if (!collection.contains(MapCollections.this.valueAt(i, 1))) {
                    ((IndexedMap.Views) MapCollections.this).this$0.removeAt(i);
                    i--;
                    N--;
                    changed = true;
                }
            }
            return changed;
        }

        @Override
        public int size() {
            return ((IndexedMap.Views) MapCollections.this).this$0.size;
        }

        @Override
        public Object[] toArray() {
            return MapCollections.this.columnArray(1);
        }

        @Override
        public <T> T[] toArray(T[] tArr) {
            return MapCollections.this.columnArrayInto(tArr, 1);
        }
    }
}
