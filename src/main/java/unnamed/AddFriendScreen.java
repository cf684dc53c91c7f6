/*
 * Builds a search form of two label fields and a centered search button. Choosing a field opens
 * the shared input dialog in mode 3 or 6; choosing the button shows the loading overlay and starts
 * FormSubmitThread with this screen. Back always leads to screen 5.
 */
package unnamed;

/**
 * Search form. Rows 0, 1 and 2 are phone, nickname and search, and onAction dispatches on these
 * indices.
 */
public final class AddFriendScreen extends Panel {
	private ItemList form;
	public LabelButton phoneField;
	public LabelButton nicknameField;
	private Button searchButton;
	
	public AddFriendScreen() {
		mode = 2;
		title = "添加好友";
		
		form = new ItemList();
		form.setBounds(hitX, hitY, hitWidth, hitHeight);
		form.highlightFill = false;
		form.paddingTop = 6;
		form.itemSpacing = 8;
		font = Input.smallFont;

		// Labels take four fifths of the form width; e.g. 200 << 2 = 800, and 800 / 5 = 160.
		int labelWidth = (form.width << 2) / 5;
		phoneField = new LabelButton("手机号码:", font, labelWidth);
		phoneField.setTextWidth(font.stringWidth("12332123432"));
		nicknameField = new LabelButton("昵称:", font, labelWidth);
		// align the nickname field with the phone field's label width
		LabelButton nickname = nicknameField;
		// Both branches start the nickname text at the phone field's textX and keep 5 pixels free
		// at the right, so the two input areas line up.
		int phoneLabelWidth = phoneField.textX;
		if (nickname.label != null) {
			nickname.textWidth = nickname.width - 5 - phoneLabelWidth;
			nickname.textX = phoneLabelWidth;
		} else {
			nickname.textWidth = nickname.width - phoneLabelWidth - 5;
			nickname.textX = phoneLabelWidth;
		}
		nicknameField.setTextWidth(font.stringWidth("啊啊啊啊啊啊啊啊"));
		
		searchButton = new Button("搜索", font);
		
		form.appendItem(phoneField);
		form.appendItem(nicknameField);
		form.appendItem(searchButton);
		form.centerItem(searchButton);
		form.selectIndex(0);
		addChild(form);
	}
	public final void onAction(Object source, int code) {
		super.onAction(source, code);
		if (source == form) {
			switch (this.form.selectedIndex) {
				case 0: {
					GameClient.getInputDialog().showMode((byte) 3);
					break;
				}
				case 1: {
					GameClient.getInputDialog().showMode((byte) 6);
					break;
				}
				case 2: {
					GameClient.showLoading();
					(new FormSubmitThread(this)).start();
					break;
				}
			}
		}
	}
	
	public final void processKeys() {
		super.processKeys();
		form.processKeys();
	}
	
	public final void onBack() {
		GameClient.instance.nextScreen = 5;
	}
}
