/*
 * Holds a key and value string that order by key first, with value breaking ties.
 */
package unnamed;

public final class SortableEntry implements EntryComparator {
    
    private String key;
    private String value;

    public final String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final int compare(Object first, Object second) {
        SortableEntry e1 = (SortableEntry) first;
        SortableEntry e2 = (SortableEntry) second;
        // Example: ("a","z") against ("a","b") gives key result 0, then "z" versus "b" is
        // positive. A null key or value, or an argument that is not a SortableEntry, throws.
        int result = e1.key.compareTo(e2.key);
        if (result == 0) {
            result = e1.value.compareTo(e2.value);
        }
        return result;
    }
    
}
