package unnamed;

/**
 * Four-string record in which every field starts empty, never null.
 */
public final class TitleInfo {
	public String title;
	public String subtitle;
	public String iconPath;
	public String detail;

	public TitleInfo() {
		title = "";
		subtitle = "";
		iconPath = "";
		detail = "";
	}
}
