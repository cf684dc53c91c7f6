/*
 * Sends a challenge whose level id is the detail field of InfoPage.levels at owner.levelIndex,
 * along with the owner's type, trimmed duration text and target. After the loading overlay is
 * hidden, subtitle "0" stores result.id and restores the display, "3001" opens the friend detail,
 * any other result shows a toast, and null does nothing.
 */
package unnamed;

final class LevelLoadThread extends Thread {
	private InfoPage owner;

	LevelLoadThread(InfoPage page) {
		owner = page;
	}
	
	public final void run() {
		TitleInfo level = (TitleInfo) InfoPage.levels
				.elementAt(owner.levelIndex);
		String levelId = level.detail;
		int type = owner.challengeType;
		String hours = owner.durationField.text.trim();
		String target = InfoPage.targetOpenId;
		DetailRecord result = GameClient.sponsorChallenge(
				type, hours, target, levelId);
		GameClient.hideLoading();
		if (result != null) {
			if ("0".equals(result.subtitle)) {
				GameClient.loginState = result.id;
				GameClient.restoreDisplay();
				System.out.println("....................levelId:"
						+ levelId);
				return;
			}
			if ("3001".equals(result.subtitle)) {
				InfoPage.showFriendDetail(owner,
						result.summary);
				return;
			}
			GameClient.showToast(result.summary);
		}
	}
}
