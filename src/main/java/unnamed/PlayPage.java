/*
 * Leaderboard screen with a two-tab bar, one tab for the overall ranking and one for the friends
 * ranking. Overall paging is static and loadRankEntries fills it, so it must run before
 * buildTopList reads rankEntries. Friend paging belongs to each instance and is filled by
 * loadFriendEntries. Choosing a tab swaps which list is a child. The first visit to the friend tab
 * and every pager press go through a loading thread that fetches again and rebuilds. DOWN and UP
 * move focus between the bar and the active list, and a row's challenge link fills InfoPage fields
 * and asks for screen 32.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import screen.GameView;

public final class PlayPage extends Panel {

	/**
	 * Friend paging for this instance; after each load currentPage holds the page the server
	 * reported.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	private int friendPageCount;
	private int friendLastPage;

	/**
	 * Overall paging is static, so its page and counts carry over to later PlayPage instances.
	 */
	public static int pageIndex = 1;
	private static int defaultPageSize = 10;
	public static int totalCount;
	public static int lastPage;
	public static String selectedName;
	public Vector friendEntries;
	public static Vector rankEntries;
	public ItemList topList;
	public ItemList friendList;

	private ItemList tabs;

	/**
	 * Set before constructing; the constructor copies it into title.
	 */
	public static String titleText;

	/**
	 * Top edge of the list area; it starts at y and moves below the tab bar.
	 */
	private int listTop = 0;

	private int barHeight = 25;

	public PlayPage() {
		title = titleText;
		mode = 3;
		hitY = y;
		// The overall page is fetched on this thread, before buildTopList reads rankEntries.
		loadRankEntries();
		this.font = Input.smallFont;
		this.listTop = this.y;
		this.tabs = this.createRow("总排名", "好友排名", this.x, this.listTop, this.width, this.barHeight,
				0);
		this.tabs.listener = this;
		this.tabs.focused = true;
		this.tabs.selectFirst();
		// Both lists begin below the bar.
		this.listTop += this.barHeight;
		this.buildTopList();
		this.addChild(this.topList);
		this.topList.listener = this;
		// The bar holds focus first, and DOWN hands it to a list.
		this.topList.focused = false;
	}

	void buildFriendList() {
		friendList = new ItemList();
		friendList.setWidth(hitWidth);
		friendList.closeOnEnd = true;
		friendList.focused = false;
		friendList.listener = this;
		// The height leaves room for the bar and 25 and 3 more pixels; for example height 320
		// gives 320 - 25 - 25 - 3 = 267.
		friendList.setBounds(hitX, listTop,
				hitWidth,
				height - barHeight - 25 - 3);

		int size = friendEntries.size();
		for (int i = 0; i < size; i++) {
			RankedUser entry = (RankedUser) friendEntries.elementAt(i);
			TextAreaListItem row;
			row = new TextAreaListItem();
			System.out.println("++++++++++++============"
					+ friendEntries.size());
			// Rows take topList's width, so topList must already exist; the constructor builds it.
			row.width = topList.width;
			ListScreen block;
			(block = new ListScreen()).paddingRight = 5;
			block.paddingBottom = 2;
			block.paddingTop = 2;
			block.font = Input.smallFont;
			block.clipEnabled = false;
			row.layoutText(block);
			// A blank name is replaced inside the shared entry itself and not only in the row.
			if (entry.userName == null || entry.userName.length() == 0) {
				entry.userName = "游客";
			}
			block.addItemWithStyle(new StringBuffer(String.valueOf(entry.rank)).append(".")
					.append(entry.userName).toString(), 0);
			block.addInlineItemWithStyle(Geometry.formatTime(entry.extra), 0);
			block.addItemWithStyle(new StringBuffer("  分数:").append(entry.score).toString(), 0);

			// The current user's own row gets no challenge link, so that row has no selectable
			// items; currentUser must be set.
			if (!entry.openId.equals(GameClient.currentUser.openId)) {
				block.addAfterLastWithStyle("发起挑战", Geometry.LINK_COLOR);
				block.selectableItems.addElement(block.items.lastElement());
			}
			row.layoutText(block);
			friendList.appendItem(row);
			row.layoutText(block);
		}
		// An empty page shows one placeholder row sized by width / 40 and gets no pager.
		if (size == 0) {
			friendList.appendItem(Geometry.createEmptyItem(friendList.width, (byte) (width / 40)));
			return;
		}
		// Otherwise the pager is laid out from the friend page count and the last page.
		Geometry.layoutList(friendList, width, friendPageCount, friendLastPage);
	}

	void buildTopList() {
		topList = new ItemList();

		topList.setWidth(hitWidth);

		topList.closeOnEnd = true;

		topList.focused = false;

		topList.listener = this;

		topList.setBounds(hitX, listTop,
				hitWidth,
				height - barHeight - 25 - 3);

		int size = rankEntries.size();
		for (int i = 0; i < size; i++) {
			RankedUser entry = (RankedUser) rankEntries.elementAt(i);
			TextAreaListItem row;
			(row = new TextAreaListItem()).width = topList.width;
			ListScreen block;
			(block = new ListScreen()).paddingRight = 5;
			block.paddingBottom = 2;
			block.paddingTop = 2;
			block.font = Input.smallFont;
			block.clipEnabled = false;
			row.layoutText(block);
			if (entry.userName == null || entry.userName.length() == 0) {
				entry.userName = "游客";
			}
			block.addItemWithStyle(new StringBuffer(String.valueOf(entry.rank)).append(".")
					.append(entry.userName).toString(), 0);
			block.addInlineItemWithStyle(Geometry.formatTime(entry.extra), 0);
			block.addItemWithStyle(new StringBuffer("  分数:").append(entry.score).toString(), 0);
			if (!entry.openId.equals(GameClient.currentUser.openId)) {
				block.addAfterLastWithStyle("发起挑战", Geometry.LINK_COLOR);
				block.selectableItems.addElement(block.items.lastElement());
			}
			row.layoutText(block);
			topList.appendItem(row);
			row.layoutText(block);
		}
		if (size == 0) {
			topList.appendItem(Geometry.createEmptyItem(topList.width, (byte) (width / 40)));
			return;
		}
		Geometry.layoutList(topList, width, totalCount, lastPage);
	}

	/**
	 * pageIndex is replaced by the page the server reports. totalCount and lastPage feed the
	 * pager layout.
	 */
	static void loadRankEntries() {
		// Blocks on the network; TopRankReloadThread calls it off the key path.
		rankEntries = GameClient.getHighScores(pageIndex, defaultPageSize);
		totalCount = GameClient.pageCount;
		pageIndex = lastPage = GameClient.currentPage;
		System.out.println("TOP>SIZE+++++++" + rankEntries.size());
	}

	public final void onAction(Object source, int code) {
		super.onAction(source, code);
		if (source == tabs) {
			if (tabs.selectedIndex == 0) {
				// Both lists are removed so that only the rebuilt one stays a child; removing a
				// friendList that is still null just finds nothing.
				children.removeElement(friendList);
				children.removeElement(topList);
				// Rebuilds from the rankEntries already held, without fetching again.
				buildTopList();
				children.addElement(topList);
				if (friendList != null) {
					friendList.focused = false;
				}
				topList.focused = false;
				// No row is selected until DOWN moves focus into the list.
				topList.selectIndex(-1);
				return;
			}
			if (tabs.selectedIndex == 1) {
				// Before the first fetch there is nothing to build, so the loading thread is
				// started instead.
				if (friendEntries == null) {
					reloadFriendPage();
					return;
				}
				children.removeElement(topList);
				children.removeElement(friendList);
				buildFriendList();
				children.addElement(friendList);
				friendList.focused = false;
				if (topList != null) {
					topList.focused = false;
				}
				friendList.selectIndex(-1);
				return;
			}
		} else {
			if (source == friendList) {
				BaseItem item;
				// Kind 0 is an entry row and kind 1 the pager row.
				switch ((item = friendList.getSelectedItem()).kind) {
				case 0:
					TextAreaListItem row;
					if (item instanceof TextAreaListItem) {
						// Only selectable index 0, the challenge link, acts; the user's own row
						// has no link and returns here.
						if ((row = (TextAreaListItem) item).textBlock.selectableItems
								.size() == 0 || row.textBlock.selectedIndex != 0) {
							return;
						}
						RankedUser entry = (RankedUser) friendEntries
								.elementAt(friendList.selectedIndex);
						// Fills InfoPage with this entry's openId and selectedName, then asks for
						// screen 32.
						InfoPage.durationIndex = 12;
						InfoPage.targetOpenId = entry.openId;

						InfoPage.selectedLevel = selectedName;
						GameClient.instance.nextScreen = 32;
						return;
					}
				// A kind 0 item that is not a TextAreaListItem falls through to here and leaves at
				// the instanceof check.
				case 1:
					if (item instanceof TextAreaListItem) {
						TextAreaListItem pagerRow = (TextAreaListItem) item;
						if (pagerRow.textBlock.selectedIndex != -1) {
							// Any pager link other than the previous-page one counts as next.
							if (((BaseItem) pagerRow.textBlock.selectableItems
									.elementAt(pagerRow.textBlock.selectedIndex)).text
									.equals("上一页")) {
								// The step starts from the page the server last reported, and
								// reloadFriendPage then shows loading and starts the reload
								// thread.
								currentPage--;
								reloadFriendPage();
								return;
							}
							currentPage++;
							reloadFriendPage();
							return;
						}
					}

					return;
				}
			} else if (source == topList) {
				BaseItem item;
				switch ((item = topList.getSelectedItem()).kind) {
				case 0:
					if (item instanceof TextAreaListItem) {
						TextAreaListItem row = (TextAreaListItem) item;
						System.out.println("##################:"
								+ row.textBlock.selectedIndex);
						if (row.textBlock.selectableItems.size() == 0
								|| row.textBlock.selectedIndex != 0) {
							return;
						}
						RankedUser entry = (RankedUser) rankEntries
								.elementAt(topList.selectedIndex);
						InfoPage.durationIndex = 12;
						InfoPage.targetOpenId = entry.openId;

						InfoPage.selectedLevel = selectedName;
						GameClient.instance.nextScreen = 32;
						return;
					}
				case 1:
					if (item instanceof TextAreaListItem) {
						TextAreaListItem pagerRow = (TextAreaListItem) item;
						if (pagerRow.textBlock.selectedIndex != -1) {
							if (((BaseItem) pagerRow.textBlock.selectableItems
									.elementAt(pagerRow.textBlock.selectedIndex)).text
									.equals("上一页")) {
								// pageIndex is static, so the step is still there when
								// TopRankReloadThread calls loadRankEntries.
								pageIndex--;
								reloadTopPage();
								return;
							}
							pageIndex++;
							reloadTopPage();
							return;
						}
					}
					return;
				}
			}
		}
	}

	private void reloadTopPage() {
		GameClient.showLoading();
		new TopRankReloadThread(this).start();
	}

	private void reloadFriendPage() {
		GameClient.showLoading();
		new PageExitThread(this).start();
	}

	public final void processKeys() {
		super.processKeys();
		if (tabs.focused) {
			tabs.processKeys();
			// DOWN moves focus from the tab bar into the selected tab's list.
			switch (GameView.pressedAction) {
			case Canvas.DOWN:
				if (tabs.selectedIndex == 0) {
					tabs.focused = false;
					topList.focused = true;
					topList.selectFirst();
					return;
				} else if (tabs.selectedIndex == 1 && friendList != null) {
					tabs.focused = false;
					friendList.focused = true;
					friendList.selectFirst();
					return;
				}
			}
			return;
		}
		// Each key goes to only one of the bar, topList or friendList, checked in that order.
		if (topList != null && topList.focused) {
			// UP on the first row hands focus back to the tab bar and clears that row's link
			// selection.
			if (GameView.pressedAction == Canvas.UP
					&& topList.selectedIndex == 0) {
				if (topList.getSelectedItem() instanceof TextAreaListItem) {
					TextAreaListItem selectedRow;
					(selectedRow = (TextAreaListItem) topList.getSelectedItem()).textBlock.focused = false;
					selectedRow.textBlock.selectIndex(-1);
				}
				tabs.focused = true;
				topList.focused = false;
				topList.selectIndex(-1);
				return;
			}
			topList.processKeys();
			return;
		}
		if (friendList != null && friendList.focused) {
			if (GameView.pressedAction == Canvas.UP
					&& friendList.selectedIndex == 0) {
				if (friendList.getSelectedItem() instanceof TextAreaListItem) {
					TextAreaListItem selectedRow;
					(selectedRow = (TextAreaListItem) friendList.getSelectedItem()).textBlock.focused = false;
					selectedRow.textBlock.selectIndex(-1);
				}
				tabs.focused = true;
				friendList.focused = false;
				friendList.selectIndex(-1);
				return;
			}
			friendList.processKeys();
		}
	}

	public final void pointerReleased() {
		super.pointerReleased();
	}

	public final void onClose() {
		super.onClose();
	}

	public final void onBack() {
		// Returns to screen 1 in leaderboard mode, otherwise to screen 0.
		if (GameClient.leaderboardMode) {
			GameClient.instance.nextScreen = 1;
			return;
		}
		GameClient.instance.nextScreen = 0;
		return;
	}

	/**
	 * Fills the page's friend entries and paging; currentPage takes the page the server reports,
	 * so the next step starts from that page.
	 */
	static void loadFriendEntries(PlayPage page) {
		page.friendEntries = GameClient.getFriendsScores(page.currentPage,
				page.pageSize);
		page.friendPageCount = GameClient.pageCount;
		page.friendLastPage = GameClient.currentPage;
		page.currentPage = page.friendLastPage;
	}
}
