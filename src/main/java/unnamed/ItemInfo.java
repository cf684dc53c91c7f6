/*
 * Four-string record whose fields all start empty rather than null.
 */
package unnamed;

public final class ItemInfo {
	public String title;
	public String text;
	public String hint;
	public String extra;

	public ItemInfo() {
		title = "";
		text = "";
		hint = "";
		extra = "";
	}
}
