/*
 * Confirmation dialog that, when closed with result 1, calls RankPage.deleteSelected for its
 * owner.
 */
package unnamed;

final class ReloadCommand extends MessageDialog {
	private RankPage owner;

	ReloadCommand(RankPage rankPage) {
		owner = rankPage;
	}

	public final void onClose() {
		if (result == 1) {
			RankPage.deleteSelected(owner);
		}
	}
}
