/*
 * Holds one entry's public fields; name, subtitle and summary start empty.
 */
package unnamed;

public final class DetailRecord {
	public String id;
	public String name = "";
	public int level;
	public String path;
	public String subtitle = "";
	public String summary = "";
	public String source;
}
