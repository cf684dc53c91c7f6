/*
 * Holds the text of one dynamics entry, shown as a wrapped list row.
 */
package unnamed;

public final class FriendEntry {
	public String label;

	public FriendEntry() {
		label = "";
	}
}
