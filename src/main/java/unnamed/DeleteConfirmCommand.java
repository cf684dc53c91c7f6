/*
 * Confirmation dialog that deletes the message MessageDetailScreen shows when it closes with
 * result 1.
 */
package unnamed;

final class DeleteConfirmCommand extends MessageDialog {
	private MessageDetailScreen owner;

	DeleteConfirmCommand(MessageDetailScreen screen) {
		owner = screen;
	}

	public final void onClose() {
		if (result == 1) {
			MessageDetailScreen.deleteMessage();
		}
	}
}
