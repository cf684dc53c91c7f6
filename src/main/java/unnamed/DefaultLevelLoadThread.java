/*
 * Sends a challenge with level id "0", the owner's type, the trimmed duration text and the target.
 * After the loading overlay is hidden, subtitle "0" stores result.id as loginState and restores
 * the display, "3001" opens the friend detail with the summary, and any other result shows a
 * toast. A null result does nothing.
 */
package unnamed;

final class DefaultLevelLoadThread extends Thread {
	private InfoPage owner;

	DefaultLevelLoadThread(InfoPage page) {
		owner = page;
	}
	
	public final void run() {
		String levelId = "0";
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
