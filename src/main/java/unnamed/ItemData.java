/*
 * Holds one list item's label, hint, icon name, value and selected flag.
 */
package unnamed;

public final class ItemData {
	public String label = "";
	public String hint = "";
	public int value;
	public boolean selected;
	public String iconName = "";
}
