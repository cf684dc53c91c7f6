/*
 * One user from the achievement ranking: identity, location, avatar path, achievement figures,
 * score and rank. SettingsPage shows userName, achieveCount and achieveDesc on each row and passes
 * the whole object to AboutPage.
 */
package unnamed;

public final class RankedUser {
	public String openId = null;
	public String token = null;
	public String userName = "";
	public String province = "";
	public String city = "";
	//   头像的图片路径
	public String avatarUrl;
	public String signature;
	public String achieveDesc;
	public String achieveCount;
	public String extra;
	private String gameName;
	public int score;
	public int rank;

	public RankedUser() {
		signature = "开心";
		gameName = "";
		achieveDesc = "";
		achieveCount = "";
		extra = "";
	}

	public final String toString() {
		return "User name " + this.userName + " province " + province
				+ "  city " + this.city + " profilePictureUrl  "
				+ this.avatarUrl + " sig " + this.signature + " gameName "
				+ this.gameName + " achieve " + 0 + " score " + this.score
				+ " rank " + this.rank + " online " + false + "  gameFeint "
				+ this.achieveDesc + "";
	}
}
