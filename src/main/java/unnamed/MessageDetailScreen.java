package unnamed;

/**
 * Shows the static message, so set message and messageKind before constructing. messageKind 0 is a
 * user message with reply and delete links. Any other value is a system message.
 */
public final class MessageDetailScreen extends Panel {
	public static UserProfile message;
	public static int messageKind = 0;
	private ListScreen contentForm;

	public MessageDetailScreen() {
		title = "信息详情";
		mode = 2;
		try {
			Thread.sleep(600L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		String content = message.note;
		// Wraps the note to ten elevenths of the width, for example 220 for hitWidth 242.
		int wrapWidth = (hitWidth * 10) / 11;

		ListScreen block = new ListScreen();
		String[] lines = Geometry.splitText(content, Input.smallFont, wrapWidth);
		for (int n = 0; n < lines.length; n++) {
			block.addItemWithStyle(lines[n], 0);
		}
		contentForm = block;
		contentForm.font = Input.smallFont;
		if (messageKind == 0) {
			contentForm.addItem(new StringBuffer("时间:").append(
					Geometry.formatTime(message.extraText)).toString());
			contentForm.addItem(new StringBuffer("发送者:").append(
					message.description).toString());
		} else {
			contentForm.addItem(new StringBuffer("时间:").append(
					Geometry.formatTime(message.extraText)).toString());
			contentForm.addItem("发送者:系统");
		}
		contentForm.setBounds(hitX, hitY, hitWidth, hitHeight);
		if (messageKind == 0) {
			BaseItem reply = new BaseItem(Geometry.LINK_COLOR, "回复",
					contentForm.font);
			contentForm.appendItem(reply);
			reply.x = hitWidth * 3 / 8;
			// Reply becomes selectable index 0 and delete index 1. onAction treats any index but
			// 0 as delete.
			contentForm.selectableItems.addElement(contentForm.items.lastElement());
			BaseItem delete = new BaseItem(Geometry.LINK_COLOR, "删除",
					contentForm.font);
			contentForm.placeAfterLast(delete);
			delete.x += 10;
			contentForm.selectableItems.addElement(contentForm.items.lastElement());
		}
		addChild(contentForm);
		contentForm.focused = true;
		contentForm.selectedIndex = 0;
	}

	public final void processKeys() {
		super.processKeys();
		if (contentForm.focused) {
			contentForm.focused = true;
			contentForm.processKeys();
		}
	}

	public final void onAction(Object source, int code) {
		super.onAction(source, code);
		if (source == contentForm && messageKind == 0) {
			if (contentForm.selectedIndex == 0) {
				MessageComposeScreen.returnCode = 16;
				GameClient.instance.nextScreen = 17;
				return;
			}
			DeleteConfirmCommand dialog;
			(dialog = new DeleteConfirmCommand(this))
					.showMessage("确认删除?");
			// The confirmation dialog is placed in screenStack slot 1.
			GameClient.screenStack[1] = dialog;
		}
	}

	public final void onBack() {
		GameClient.instance.nextScreen = 6;
	}

	/**
	 * Moves to state 6 only after the server delete succeeds and the message is removed locally.
	 */
	static void deleteMessage() {
		if (GameClient.deleteMessage(message.name)) {
			RankPage.removeMessage(message);
			GameClient.instance.nextScreen = 6;
		}
	}
}
