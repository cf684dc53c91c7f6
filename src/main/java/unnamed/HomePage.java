package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Recommended-games list. The page position is kept in statics, so it outlives rebuilding this
 * panel.
 */
public final class HomePage extends Panel {
	private static int pageIndex = 1;
	private static int pageSize = 10;
	private static int totalCount;
	private static int lastPage;
	private Image avatar = null;
	public ItemList list;
	public Vector games;

	public HomePage() {
		mode = 2;
		title = "逛逛";
		// Outside the launcher the title changes and an extra command for returning to the game is
		// added.
		if (!GameClient.startedFromLauncher) {
			title = "精品推荐";
			items = (new String[] { "", "返回游戏" });
		}
		loadItems();
		buildList();
		addChild(list);
		list.focused = true;
		list.selectIndex(0);
	}

	/**
	 * Builds the list from games, so loadItems must run first to set games and avatar. Row 0
	 * shows the avatar icon and the other rows are text only. Each row's only selectable child is
	 * its download link.
	 */
	void buildList() {
		list = new ItemList();
		list.setWidth(hitWidth);
		list.closeOnEnd = true;
		list.setBounds(hitX, hitY, hitWidth, hitHeight);
		int n = games.size();
		for (int i = 0; i < n; ++i) {
			ItemInfo itemInfo = (ItemInfo) games.elementAt(i);
			// the first entry is shown with its icon
			if (i == 0) {
				ImageTextItem iconRow;
				(iconRow = new ImageTextItem()).vPad = 6;
				iconRow.iconX = 0;
				iconRow.rightPad = 0;
				iconRow.textGap = 0;
				iconRow.highlighted = false;
				iconRow.setIcon(Geometry.scaleImage(avatar, 40, 40));
				iconRow.width = list.width;
				ListScreen block;
				(block = new ListScreen()).paddingLeft = 0;
				block.paddingRight = 2;
				block.paddingBottom = 2;
				block.paddingTop = 2;
				block.itemSpacing = 0;
				block.font = Input.smallFont;
				block.clipEnabled = false;
				iconRow.setTextBlock(block);
				Geometry.appendWrappedText(block, itemInfo.title, block.width, 0x59A9DE);
				block.addItemWithFont(new StringBuffer("有").append(itemInfo.extra).append("人在玩")
						.toString(), Input.smallFont);
				block.addAfterLastWithStyle("下载", 0xFF4500);
				// Registers the link just added as selectable, so textBlock index 0 is the
				// download link that onAction checks.
				block.selectableItems.addElement(block.items.lastElement());
				block.focused = false;
				block.selectIndex(0);
				iconRow.setTextBlock(block);
				list.appendItem(iconRow);
				iconRow.setTextBlock(block);
			} else {
				TextAreaListItem row;
				(row = new TextAreaListItem()).padding = 6;
				row.leftInset = 0;
				row.width = list.width;
				ListScreen block;
				(block = new ListScreen()).paddingRight = 2;
				block.paddingBottom = 6;
				block.paddingTop = 6;
				block.itemSpacing = 0;
				block.font = Input.smallFont;
				block.clipEnabled = false;
				row.layoutText(block);
				Geometry.appendWrappedText(block, itemInfo.title, block.width, 0x59A9DE);
				block.addItemWithFont(new StringBuffer("有").append(itemInfo.extra).append("人在玩")
						.toString(), Input.smallFont);
				block.addAfterLastWithStyle("下载", 0xFF4500);
				block.selectableItems.addElement(block.items.lastElement());
				block.focused = false;
				block.selectIndex(0);
				row.layoutText(block);
				list.appendItem(row);
				row.x = hitX;
				row.layoutText(block);
			}
		}
		// With no entries a placeholder row is shown and pager layout is skipped.
		if (games.size() == 0) {
			list.appendItem(Geometry.createEmptyItem(list.width, (byte) (width / 40)));
			return;
		}
		Geometry.layoutList(list, width, totalCount, lastPage);
	}

	private void reload() {
		GameClient.showLoading();
		new RecommendReloadThread(this).start();
	}

	/**
	 * Fetches only when games is null, which is why a reload clears it first. Afterwards
	 * pageIndex holds the page the server reports, not the one requested.
	 */
	void loadItems() {
		if (GameClient.currentUser == null) {
			GameClient.loginWithRetry();
		}
		if (games == null) {
			games = GameClient.getRecommendedGames(pageIndex, pageSize);
			totalCount = GameClient.pageCount;
			pageIndex = lastPage = GameClient.currentPage;
			if (games.size() > 0) {
				String imagePath = ((ItemInfo) games.elementAt(0)).text;
				System.out.println(imagePath);
				Image image;
				// A failed image fetch falls back to the background image. Avatar is left
				// untouched when the page is empty.
				try {
					image = GameClient.getImage(imagePath);
				} catch (Exception e) {
					image = null;
				}
				if (image != null) {
					avatar = image;
					return;
				}
				avatar = GameClient.imageGameIcon;
			}
		}
	}

	public final void processKeys() {
		super.processKeys();
		list.focused = true;
		list.processKeys();
	}

	public final void onAction(Object source, int code) {
		super.onAction(source, code);
		if (source == list) {
			BaseItem item;
			// Dispatches on the selected row's kind. Case 0 opens the entry's link
			// and case 1 steps the page.
			switch ((item = list.getSelectedItem()).kind) {
			case 0:
				// List row 0 is an ImageTextItem and every other row a TextAreaListItem, matching
				// buildList.
				if (list.selectedIndex == 0) {
					if (((ImageTextItem) list.getSelectedItem()).textBlock.selectedIndex == 0) {
						String hint = ((ItemInfo) games.elementAt(list.selectedIndex)).hint;
						Geometry.openLink(GameClient.midlet, hint);
						return;
					}
					break;
				} else {
					if (((TextAreaListItem) list.getSelectedItem()).textBlock.selectedIndex == 0) {
						String hint = ((ItemInfo) games.elementAt(list.selectedIndex)).hint;
						Geometry.openLink(GameClient.midlet, hint);
						return;
					}
					break;
				}
			case 1:
				TextAreaListItem row = (TextAreaListItem) item;
				// Any selected pager link other than 上一页 counts as next page.
				if (row.textBlock.selectedIndex != -1) {
					if (((BaseItem) row.textBlock.selectableItems
							.elementAt(row.textBlock.selectedIndex)).text
							.equals("上一页")) {
						pageIndex--;
						reload();
						return;
					}
					pageIndex++;
					reload();
					break;
				}
			}
			return;
		}
	}

	/**
	 * Started from the launcher, back goes to state 0. Otherwise the previous display is restored.
	 */
	public final void onBack() {
		if (GameClient.startedFromLauncher) {
			GameClient.instance.nextScreen = 0;
			return;
		}
		GameClient.restoreDisplay();
	}
}
