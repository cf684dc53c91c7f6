/*
 * On its own thread, fetches the overall ranking page again, rebuilds topList in place of
 * whichever list was shown, focuses its first row and hides the loading indicator.
 */
package unnamed;

final class TopRankReloadThread extends Thread {
	private PlayPage owner;

	TopRankReloadThread(PlayPage page) {
		owner = page;
	}

	public final void run() {
		PlayPage.rankEntries = null;
		PlayPage.loadRankEntries();
		owner.children.removeElement(owner.friendList);
		owner.children.removeElement(owner.topList);
		owner.buildTopList();
		owner.addChild(owner.topList);
		if (owner.friendList != null) {
			owner.friendList.focused = false;
		}
		owner.topList.focused = true;
		owner.topList.selectFirst();
		GameClient.hideLoading();
	}
}
