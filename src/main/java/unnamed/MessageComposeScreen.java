/*
 * Compose screen for a new message to target (messageType 9) or a reply to RankPage.selectedMsg
 * (messageType 17). Callers set messageType, returnCode and, for type 9, target before
 * constructing, because the constructor reads them to build the label. A label sits above a form
 * that holds a text field and send and back buttons. onAction acts on the form's selected index: 0
 * opens the input dialog, 1 checks and sends the text, and 2 leaves. Each way out sets nextScreen
 * to returnCode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import screen.GameView;

public final class MessageComposeScreen extends Panel {
	public static int messageType;
	public static int returnCode;
	private ItemList form;
	public static RankedUser target;
	public TextItem inputField;
	private Button sendButton;
	private Button backButton;

	public MessageComposeScreen() {
		title = "发消息";
		mode = 2;
		font = Input.smallFont;
		int labelTop = hitY + 6;
		String text = "";
		// Any messageType other than 9 or 17 leaves the label text empty.
		if (messageType == 9) {
			text = new StringBuffer("TO").append(target.userName).append(":")
					.toString();
		} else if (messageType == 17) {
			text = "回复:";
		}
		BaseItem label;
		(label = new BaseItem(text)).kind = 0;
		label.x = hitX + 6;
		label.y = labelTop;
		label.height = font.getHeight();
		label.font = font;
		label.width = font.stringWidth(label.text);
		addChild(label);
		// The form starts one line plus 6px below the label. Its height keeps the bottom edge at
		// top + hitHeight.
		int inputTop = labelTop + font.getHeight() + 6;
		form = new ItemList();
		form.itemSpacing = 6;
		form.paddingLeft = 6;
		form.scrollMode = false;
		form.setBounds(hitX, inputTop,
				hitWidth, hitHeight - inputTop + hitY);
		form.setWidth(width);
		form.closeOnEnd = true;
		// The field is the form width minus the left padding taken twice, and half the hit area
		// tall.
		inputField = new TextItem(form.width - (form.paddingLeft << 1),
				hitHeight >> 1);
		inputField.x = hitX;
		inputField.y = inputTop;
		form.appendItem(inputField);
		sendButton = new Button("发送", font);
		form.appendItem(sendButton);
		backButton = new Button("返回", font);
		// The x values worked out below overwrite whatever position placeAfterLast gives the back
		// button.
		form.placeAfterLast(backButton);
		// Centres both buttons with a 20px gap. For example, hitWidth 240 and buttons 40 wide
		// give (240 - 100) / 2 = 70 past left.
		sendButton.x = (hitWidth - (sendButton.width + 20 + backButton.width)) / 2
				+ hitX;
		backButton.x = sendButton.x + sendButton.width + 20;
		form.selectIndex(0);
		addChild(form);
	}

	public final void onAction(Object source, int code) {
		super.onAction(source, code);
		if (source == form) {
			if (form.selectedIndex == 0) {
				// The current text is passed through InfoEditScreen.savedText before the input
				// dialog opens.
				InfoEditScreen.savedText = inputField.text;
				if (messageType == 9) {
					// There is no return here, but the type-17 check below is false for type 9, so
					// control falls out.
					GameClient.getInputDialog().showMode((byte) 11);
				}
				if (messageType == 17) {
					GameClient.getInputDialog().showMode((byte) 13);
					return;
				}
			} else if (form.selectedIndex == 1) {
				// send is disabled once a message goes out, so further presses do nothing.
				if (!sendButton.enabled) {
					return;
				}
				// Null, empty or whitespace-only text is rejected before the special-character
				// check.
				if (inputField.text == null
						|| "".equals(inputField.text.trim())) {
					GameClient.showToast("不能为空!");
					return;
				}
				if (Geometry.hasSpecialChars(inputField.text)) {
					GameClient.showToast("含有特殊字符");
					return;
				}
				if (messageType == 9) {
					sendButton.enabled = false;
					GameClient.sendMessage(target.openId,
							Geometry.encodeText(inputField.text));
					GameClient.instance.nextScreen = returnCode;
					return;
				}
				if (messageType == 17) {
					sendButton.enabled = false;
					GameClient.sendMessage(RankPage.selectedMsg.value,
							Geometry.encodeText(inputField.text));
					GameClient.instance.nextScreen = returnCode;
					return;
				}
			} else {
				if (form.selectedIndex == 2) {
					GameClient.instance.nextScreen = returnCode;
					return;
				}
			}
		}
	}

	public final void processKeys() {
		super.processKeys();
		// The buttons are moved between by hand. From send, UP goes to input and RIGHT to back.
		// From back, UP goes to input and LEFT to send. FIRE goes on to the form.
		if (form.focused) {
			if (form.selectedIndex == 1) {
				switch (GameView.pressedAction) {
				case Canvas.UP:
					form.selectIndex(0);
					return;
				case Canvas.RIGHT:
					form.selectIndex(2);
					return;
				case Canvas.FIRE:
					form.processKeys();
					break;
				}
				// Any other key on a button is swallowed and does not reach the form.
				return;
			}
			if (form.selectedIndex == 2) {
				switch (GameView.pressedAction) {
				case Canvas.UP:
					form.selectIndex(0);
					return;
				case Canvas.LEFT:
					form.selectIndex(1);
					return;
				case Canvas.FIRE:
					form.processKeys();
					break;
				}
				return;
			}
			// On the input field every key goes to the form.
			form.processKeys();
			form.focused = true;
		}
	}

	public final void onBack() {
		GameClient.instance.nextScreen = returnCode;
	}
}
