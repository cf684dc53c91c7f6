/*
 * On its own thread, clears the cached system messages for the view shown, loads the page data
 * again, rebuilds sysMsgList, focuses its first row and hides the loading indicator.
 */
package unnamed;

final class SysMsgReloadThread extends Thread {
	private RankPage owner;

	SysMsgReloadThread(RankPage rankPage) {
		owner = rankPage;
	}

	public final void run() {
		// showAllSys chooses which cached vector is cleared: moreSysMessages or sysMessages.
		if (owner.showAllSys) {
			RankPage.moreSysMessages = null;
		} else {
			RankPage.sysMessages = null;
		}
		System.out.println("this is reloadSysMsg");
		RankPage.loadPageData(owner);
		System.out.println("this is reloadSysMsg");
		// Both lists are removed so that only the rebuilt sysMsgList stays a child.
		owner.children.removeElement(owner.myMsgList);
		owner.children.removeElement(owner.sysMsgList);
		owner.loadSysMessages();
		owner.addChild(owner.sysMsgList);
		if (owner.myMsgList != null) {
			owner.myMsgList.focused = false;
		}
		owner.sysMsgList.focused = true;
		owner.sysMsgList.selectFirst();
		GameClient.hideLoading();
	}
}
