/*
 * Holds a key with its text and note, all starting null.
 */
package unnamed;

public final class TextRecord {
	public String key;
	public String text;
	public String note;
}
