/*
 * Orders SortableEntry objects by key, and uses the value only when the keys compare equal: key 1
 * sorts before key 2 whatever the values are.
 */
package unnamed;

// 比较器：先按 key 排序，key 相同再按 value 排序
final class PairComparator implements EntryComparator {
    public final int compare(Object first, Object second) {
        SortableEntry entry1 = (SortableEntry)first;
        SortableEntry entry2 = (SortableEntry)second;
        int keyResult = entry1.getKey().compareTo(entry2.getKey());
        return keyResult == 0 ? entry1.getValue().compareTo(entry2.getValue()) : keyResult;
    }
}
