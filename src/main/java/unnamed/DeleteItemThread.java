/*
 * Refreshes an ExitPage in the background: fetches results, swaps in a rebuilt list, focuses its
 * first row, then hides the loading overlay.
 */
package unnamed;

final class DeleteItemThread extends Thread {
	private ExitPage owner;
	
	DeleteItemThread(ExitPage exitPage) {
		owner = exitPage;
	}
	
	public final void run() {
		owner.fetchResults();
		owner.children.removeElement(owner.list);
		owner.buildList();
		owner.addChild(owner.list);
		owner.list.focused = true;
		owner.list.selectFirst();
		GameClient.hideLoading();
	}
}
