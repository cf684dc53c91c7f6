/*
 * Ordering contract for two objects; SortableEntry implements it with compareTo-style signs.
 */
package unnamed;

public interface EntryComparator {

    public int compare(Object first, Object second);
    
}
