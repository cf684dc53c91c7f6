/*
 * Panel with two tabs: the player's achievements and an achievement ranking. The constructor
 * fetches achievements, splits them into done and not-done static Vectors, and each switch to tab
 * 0 rebuilds the list from those. DynamicsReloadThread fetches the ranking the first time its tab
 * opens and on every paging step; it calls loadData and buildRankList and puts rankList on screen.
 * Choosing a ranking row hands that user to AboutPage and sets the next screen to 111, while back
 * sets it to 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import screen.GameView;

public final class SettingsPage extends Panel {
	/**
	 * Ranking paging state, kept static so it carries over between instances. loadData overwrites
	 * pageNo with the page the reply reports.
	 */
	private static int pageNo = 1;
	private static int pageSize = 10;
	private static int totalCount;
	private static int savedPage;
	/**
	 * rankEntries holds RankedUser rows, and null means the ranking must be fetched. The
	 * achievement Vectors hold ItemData.
	 */
	public static Vector rankEntries;
	public static Vector doneAchievements;
	public static Vector undoneAchievements;
	public ItemList achievementList;
	public ItemList rankList;
	private ItemList tabBar;
	private int listY = 0;
	private int rowHeight = 25;

	public SettingsPage() {
		this.mode = 3;
		this.hitY = this.y;

		// Achievements are fetched and split again on every construction, so new ones show; the
		// ranking is fetched again on the first opening of its tab.
		rankEntries = null;
		{
			Vector achievements = GameClient.getAchievements();
			int count = achievements.size();
			undoneAchievements = new Vector();
			doneAchievements = new Vector();

			for (int i = 0; i < count; ++i) {
				ItemData achievement = (ItemData) achievements.elementAt(i);
				// selected marks an achieved entry. Achieved entries go to doneAchievements and
				// are listed first.
				if (!achievement.selected)
					undoneAchievements.addElement(achievement);
				else {
					doneAchievements.addElement(achievement);
				}
			}
		}

		this.font = Input.smallFont;
		this.listY = this.y;
		// The tab bar takes the first 25-pixel row and starts focused; the list is placed below
		// it.
		this.tabBar = createRow("我的成就", "成就排行", this.x, this.listY,
				this.width, this.rowHeight, 0);
		this.tabBar.listener = this;
		this.tabBar.focused = true;
		this.tabBar.selectFirst();
		this.listY += this.rowHeight;
		buildAchievementList();
		addChild(this.achievementList);
		this.achievementList.listener = this;
		this.achievementList.focused = false;
		this.achievementList.selectFirst();
	}

	void buildRankList() {
		rankList = new ItemList();
		rankList.listener = this;
		rankList.setWidth(this.hitWidth);
		rankList.focused = false;
		// Height leaves room for the tab row plus 28 more pixels; for example, height 300 gives
		// 300 - 25 - 25 - 3 = 247.
		rankList.setBounds(this.hitX, this.listY, this.hitWidth, this.height
				- this.rowHeight - 25 - 3);
		rankList.listener = this;
		int count = rankEntries.size();

		for (int i = 0; i < count; ++i) {
			RankedUser entry = (RankedUser) rankEntries.elementAt(i);
			TextAreaListItem item = new TextAreaListItem();
			item.padding = 6;
			item.width = rankList.width;

			ListScreen layout = new ListScreen();
			// Right padding is one fortieth of the panel width, for example 6 for a width of 240.
			layout.paddingRight = (byte) (this.width / 40);
			layout.paddingBottom = 6;
			layout.paddingTop = 6;
			layout.itemSpacing = 3;
			layout.font = Input.smallFont;
			layout.clipEnabled = false;
			item.layoutText(layout);
			BaseItem segment = layout.addItemWithStyle(entry.userName, 0);
			segment.font = Input.smallBoldFont;
			// The font was switched to bold after the segment was added, so the width is measured
			// again with it.
			segment.width = segment.font.stringWidth(segment.text);
			System.out.println(entry.userName);
			// Each row is the bold name, a trophy icon, the achievement count text, and then
			// achieveDesc.
			layout.placeAfterLast(new ImageItem(GameClient.imageTrophy));
			layout.addWrappedItem("已获得" + entry.achieveCount + "个成就");
			layout.addInlineItemWithStyle("" + entry.achieveDesc, 0);
			item.layoutText(layout);
			rankList.appendItem(item);
			item.layoutText(layout);
			layout.focused = false;
			layout.selectIndex(0);
		}

		// An empty ranking gets a placeholder row. Otherwise layoutList gets the page count and
		// current page.
		if (count == 0) {
			rankList.appendItem(Geometry.createEmptyItem(rankList.width,
					(byte) (this.width / 40)));
		} else
			Geometry.layoutList(rankList, this.width, totalCount, savedPage);
	}

	private void buildAchievementList() {
		achievementList = new ItemList();

		achievementList.setWidth(this.hitWidth);
		achievementList.focused = false;
		achievementList.setBounds(this.hitX, this.listY, this.hitWidth,
				this.height - this.rowHeight - 25 - 3);
		achievementList.listener = this;
		int doneCount = doneAchievements.size();

		// Achieved rows are padded by 6 and show the bold name, a trophy, the value, then a clock
		// icon and the text loadIcon returns for iconName.
		for (int i = 0; i < doneCount; ++i) {
			ItemData achievement = (ItemData) doneAchievements.elementAt(i);
			ImageTextItem item = new ImageTextItem();
			item.vPad = 6;
			item.highlighted = true;
			item.setIcon(GameClient.imageAchieved);
			item.width = achievementList.width;

			ListScreen layout = new ListScreen();
			layout.paddingRight = (byte) (this.width / 40);
			layout.paddingBottom = 6;
			layout.paddingTop = 6;
			layout.font = Input.smallFont;
			layout.clipEnabled = false;
			item.setTextBlock(layout);
			BaseItem label = layout.addItemWithStyle(achievement.label, 0);
			label.font = Input.smallBoldFont;
			label.width = label.font.stringWidth(label.text);
			layout.placeAfterLast(new ImageItem(GameClient.imageTrophy));
			layout.addItem(achievement.value + "");

			// Above a width of 200, the clock is placed and then moved to sit just left of the
			// text; for example, text at x 150 and a 16-pixel clock give x 134. Otherwise both
			// follow the last segment in order.
			if (this.width > 200) {
				BaseItem property = new ImageItem(GameClient.imageClock);
				layout.placeAfterLast(property);
				// place the icon just left of the appended text
				property.x = layout.addInlineItemWithStyle(
						Geometry.loadIcon(achievement.iconName), 0).x
						- property.width;
			} else {
				layout.placeAfterLast(new ImageItem(GameClient.imageClock));
				layout.addAfterLastWithStyle(Geometry.loadIcon(achievement.iconName), 0);
			}
			layout.focused = false;
			layout.selectIndex(0);
			item.setTextBlock(layout);
			achievementList.appendItem(item);
			item.setTextBlock(layout);
		}

		int undoneCount = undoneAchievements.size();

		// Unachieved rows use the other icon and padding of 2, with the hint wrapped to the layout
		// width.
		for (int i = 0; i < undoneCount; ++i) {
			ItemData achievement = (ItemData) undoneAchievements.elementAt(i);
			ImageTextItem item = new ImageTextItem();
			item.highlighted = true;
			item.setIcon(GameClient.imageNotAchieved);
			item.width = achievementList.width;

			ListScreen layout = new ListScreen();
			layout.paddingRight = (byte) (this.width / 40);
			layout.paddingBottom = 2;
			layout.paddingTop = 2;
			layout.font = Input.smallFont;
			layout.clipEnabled = false;
			item.setTextBlock(layout);

			BaseItem label = layout.addItemWithStyle(achievement.label, 0);
			label.font = Input.smallBoldFont;
			Geometry.appendWrappedText(layout, achievement.hint, layout.width, 0);
			item.setTextBlock(layout);
			achievementList.appendItem(item);
			item.setTextBlock(layout);
			layout.focused = false;
			layout.selectIndex(0);
		}

		// This list has no paging, and it shows a placeholder only when both achievement lists are
		// empty.
		if (doneCount + undoneCount == 0)
			achievementList.appendItem(Geometry.createEmptyItem(
					achievementList.width, (byte) (this.width / 40)));
	}

	public final void onAction(Object source, int code) {
		super.onAction(source, code);

		if (source == this.tabBar) {
			// Tab 0 rebuilds from the static achievement Vectors without refetching.
			if (this.tabBar.selectedIndex == 0) {
				children.removeElement(rankList);
				children.removeElement(achievementList);
				buildAchievementList();
				children.addElement(achievementList);
				if (this.rankList != null) {
					this.rankList.focused = false;
				}
				this.achievementList.focused = false;
				this.achievementList.selectIndex(-1);
				return;
			}

			// With no ranking yet, both lists come off screen and the thread adds rankList once
			// the fetch is done. Until the first fetch, rankList is null, which processKeys
			// checks.
			if (rankEntries == null) {
				children.removeElement(this.achievementList);
				children.removeElement(this.rankList);
				reloadPage();
				return;
			}

			children.removeElement(this.achievementList);
			children.removeElement(this.rankList);
			buildRankList();
			children.addElement(this.rankList);
			this.rankList.focused = false;

			if (this.achievementList != null) {
				this.achievementList.focused = false;
			}
			this.rankList.selectIndex(-1);
			return;
		}

		if (source == rankList) {
			BaseItem selectedItem = this.rankList.getSelectedItem();
			// Kind 0 is a ranking row, and selectedIndex indexes rankEntries directly. The rows
			// were appended first, in rankEntries order.
			switch (selectedItem.kind) {
			case 0:
				AboutPage.userData = (RankedUser) rankEntries
						.elementAt(this.rankList.selectedIndex);
				AboutPage.pageTitle = "成就排行";
				GameClient.instance.nextScreen = 111;
				break;
			// Kind 1 is paging: "上一页" requests pageNo - 1, and any other selected segment requests
			// pageNo + 1.
			case 1:
				if (selectedItem instanceof TextAreaListItem) {
					TextAreaListItem textAreaItem = (TextAreaListItem) selectedItem;
					if (textAreaItem.textBlock.selectedIndex != -1) {
						BaseItem baseItem = (BaseItem) textAreaItem.textBlock.selectableItems
								.elementAt(textAreaItem.textBlock.selectedIndex);
						if (baseItem.text.equals("上一页")) {
							--pageNo;
							reloadPage();
						} else {
							++pageNo;
							reloadPage();
						}
					}
				}
				break;
			}

		}
	}

	private void reloadPage() {
		GameClient.showLoading();
		new DynamicsReloadThread(this).start();
	}

	public final void processKeys() {
		super.processKeys();
		if (this.tabBar.focused) {
			this.tabBar.processKeys();

			// DOWN moves focus from the tab bar into the chosen list. UP on a list's
			// first row returns focus to the bar.
			switch (GameView.pressedAction) {
			case Canvas.DOWN:
				if (this.tabBar.selectedIndex == 0) {
					this.tabBar.focused = false;
					this.achievementList.focused = true;
					this.achievementList.selectFirst();
					return;
				}
				// The ranking list exists only after its first fetch, so until then DOWN on tab 1
				// does nothing.
				if (this.tabBar.selectedIndex == 1 && this.rankList != null) {
					this.tabBar.focused = false;
					this.rankList.focused = true;
					this.rankList.selectFirst();
				}
				break;
			}
			return;
		}

		if ((this.achievementList != null) && (this.achievementList.focused)) {
			// UP on the first row clears any inner text-block focus and selection, then hands
			// focus back to the tab bar.
			if ((GameView.pressedAction == Canvas.UP)
					&& (this.achievementList.selectedIndex == 0)) {

				if (this.achievementList.getSelectedItem() instanceof ImageTextItem) {
					ImageTextItem item = (ImageTextItem) this.achievementList
							.getSelectedItem();
					item.textBlock.focused = false;
					item.textBlock.selectIndex(-1);
				}
				this.tabBar.focused = true;
				this.achievementList.focused = false;
				this.achievementList.selectIndex(-1);
				return;
			}
			this.achievementList.processKeys();
		} else if ((this.rankList != null) && (this.rankList.focused)) {
			if (GameView.pressedAction == Canvas.UP
					&& this.rankList.selectedIndex == 0) {
				if (this.rankList.getSelectedItem() instanceof ImageTextItem) {
					ImageTextItem item = (ImageTextItem) this.rankList
							.getSelectedItem();
					item.textBlock.focused = false;
					item.textBlock.selectIndex(-1);
				}
				this.tabBar.focused = true;
				this.rankList.focused = false;
				this.rankList.selectIndex(-1);
				return;
			}
			this.rankList.processKeys();
		}
	}

	public final void onBack() {
		GameClient.instance.nextScreen = 0;
	}

	static void loadData() {
		// pageNo and the totals are taken from the reply, so the next paging step counts from the
		// page that came back.
		rankEntries = GameClient.getAchievementRanking("-1", pageNo, pageSize);
		pageNo = GameClient.currentPage;
		savedPage = pageNo;
		totalCount = GameClient.pageCount;
	}
}
