package unnamed;

final class RecommendReloadThread extends Thread {
	private HomePage owner;

	RecommendReloadThread(HomePage page) {
		owner = page;
	}

	/**
	 * Clearing games makes loadItems fetch again. The rebuilt list then replaces the old child.
	 */
	public final void run() {
		owner.games = null;
		owner.loadItems();
		owner.children.removeElement(owner.list);
		owner.buildList();
		owner.addChild(owner.list);
		owner.list.focused = true;
		owner.list.selectFirst();
		GameClient.hideLoading();
	}
}
