package unnamed;

/**
 * Record of strings and a count; only name and value start null.
 */
public final class UserProfile {
	public String name;
	public String value;
	public String description;
	public String note = "";
	public String extraText = "";
	public int count;

	public UserProfile() {
		description = "";
	}
}
