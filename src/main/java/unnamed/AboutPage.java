/*
 * Shows another user's profile: a top panel with avatar, name, city and an add-friend link, a
 * two-tab bar, and below it one paged list, either the entries from getUserMovementList or the
 * user's games. userData must be set before construction, because the constructor reads it and
 * fetches the first page synchronously. At any time keys go to one of three focus areas (the
 * add-friend text block, the tab bar, or the visible list), and processKeys moves focus between
 * them. After each fetch, GameClient.pageCount and currentPage are copied into this page's paging
 * fields. Game items are fetched only when the second tab is first chosen, on a background thread.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import screen.GameView;

public final class AboutPage extends Panel{

	/**
	 * Paging state for the first tab: pageNo is the page to request and pageSize the rows asked
	 * for, while pageCount and currentPage are what GameClient reported for the last fetch.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private int pageCount;
	private int currentPage;

	/**
	 * The same paging state for the games tab, filled by reloadGameItems.
	 */
	private int gamePageNo = 1;
	private int gamePageSize = 10;
	private int gamePageCount;
	private int gameCurrentPage;
	
	public ItemList friendList;
	private Vector friendItems;
	private Vector gameItems;
	public ItemList gameList; 
	
	/**
	 * Read by the constructor, by every fetch and by the add-friend action, so it must be set
	 * before this page is built.
	 */
	public static RankedUser userData;
	/**
	 * onBack chooses the return screen from this value.
	 */
	public static String pageTitle;
	
	private ImageTextItem addFriendPanel;
	private ItemList tabBar; 

	/**
	 * Running y position for the top-down layout; both lists start here and get the height
	 * hitHeight + 25 - contentY.
	 */
	private int contentY;

	public AboutPage() {
		mode = 1;
		contentY = hitY;
		initAddFriendPanel();
		addChild(this.addFriendPanel);
		// Content continues below the panel: its bottom edge plus a 1-pixel gap, then 2 more
		// pixels before the 25-pixel-high tab bar.
		contentY = this.addFriendPanel.y + this.addFriendPanel.height;
		contentY += 1;
		
		
		font = Input.smallFont;
		
		contentY += 2;
		tabBar = createRow("TA的动态", "TA的游戏", hitX, contentY,
		    hitWidth, 25, 6);
		tabBar.focused = true;
		tabBar.selectFirst();
		contentY += 25;
		
		// The first page is fetched synchronously here, so construction waits on GameClient.
		loadFriendItems();
		buildFriendList();
		addChild(friendList);
		friendList.focused = false;
	}
	
	/**
	 * Also used by processKeys() to rebuild the panel, which resets its text block to a fresh, hidden
	 * state.
	 */
	private void initAddFriendPanel() {
		this.addFriendPanel = new ImageTextItem(hitY, hitWidth);
		this.addFriendPanel.setIcon(GameClient.imageAvatar);
		ListScreen txt = new ListScreen();
		txt.font = Input.medFont;
		// The text block gets the width left after the icon, its x offset, the right pad and the
		// gap; e.g. 240 - 40 - 5 - 5 - 5 = 185.
		txt.width = addFriendPanel.width - addFriendPanel.icon.getWidth() - addFriendPanel.iconX - 
			addFriendPanel.rightPad - addFriendPanel.textGap;
		txt.paddingTop = 5;
		txt.addItemWithStyle(AboutPage.userData.userName, 0x59A9DE);
		System.out.println("++++"+AboutPage.userData.city);
		txt.addItemWithStyle(AboutPage.userData.city, 0);
		txt.placeAfterLast(new BaseItem(0xFF8F00, "加好友", txt.font));
		// The button is also put into selectableItems, so the text block's selection can reach it.
		txt.selectableItems.addElement(txt.items.lastElement());
		txt.focused = false;
		this.addFriendPanel.setTextBlock(txt);
		// With this page as listener, an action from the block arrives in onAction, which sends
		// the friend request.
		this.addFriendPanel.textBlock.listener = this;
	}

	/**
	 * Fetches page pageNo. pageCount and currentPage are read from GameClient straight after, so
	 * they belong to this fetch, and pageNo is reset to the page the server reports.
	 */
	void loadFriendItems() {
		friendItems = GameClient.getUserMovementList(AboutPage.userData.openId,
        this.pageNo, this.pageSize);
		this.pageCount = GameClient.pageCount;
		this.currentPage = GameClient.currentPage;
		this.pageNo = this.currentPage;
	}

	public final void processKeys() {
		super.processKeys();
		// While the add-friend text block is visible it takes all keys: DOWN rebuilds the
		// panel and hands focus back to the tab bar, and FIRE forwards keys to it.
		if (this.addFriendPanel.textBlock.focused) {
			// This branch reads repeatAction, while the other branches read pressedAction.
			switch (GameView.repeatAction) {
			case Canvas.DOWN:
				this.tabBar.focused = true;
				this.children.removeElement(this.addFriendPanel);
				this.addFriendPanel = null;
				initAddFriendPanel();
				addChild(this.addFriendPanel);
				this.addFriendPanel.textBlock.focused = false;
				break;
			case Canvas.FIRE:
				this.addFriendPanel.textBlock.processKeys();
			}
			// Returning here keeps the tab bar and the lists from acting on the same key.
			return;
		}
		if (this.tabBar.focused) {
			this.tabBar.processKeys();
			
			// UP moves focus up to the add-friend panel. DOWN enters the list for the
			// selected tab.
			switch (GameView.pressedAction) {
			case Canvas.UP:
				this.addFriendPanel.textBlock.focused = true;
				this.addFriendPanel.textBlock.selectFirst();
				this.tabBar.focused = false;
				break;
			case Canvas.DOWN:
				if (this.tabBar.selectedIndex == 0) {
					this.tabBar.focused = false;
					this.friendList.focused = true;
					this.friendList.selectFirst();
				} else if (this.tabBar.selectedIndex == 1 && this.gameList != null) {
					this.tabBar.focused = false;
					this.gameList.focused = true;
					this.gameList.selectFirst();
				}
				break;
			}
			return;
		}

		if (this.friendList != null && this.friendList.focused) {
			// UP on the first row leaves the list. Clearing the selection makes the next
			// entry start from selectFirst().
			if (GameView.pressedAction == Canvas.UP
					&& this.friendList.selectedIndex == 0) {
				this.tabBar.focused = true;
				this.friendList.focused = false;
				this.friendList.selectIndex(-1);
				return;
			}
			this.friendList.processKeys();
			return;
		}
		
		if (this.gameList != null && this.gameList.focused) {
			// UP also leaves when the list has no items.
			if (GameView.pressedAction == Canvas.UP
					&& (this.gameList.selectedIndex == 0||
							gameList.items.size() ==0)) {
				this.tabBar.focused = true;
				this.gameList.focused = false;
				((ImageTextItem)this.gameList.getSelectedItem()).textBlock.focused = false;
				// Setting selectedIndex to -1 and then scrolling clears the visible selection, so
				// the next entry starts from selectFirst().
				this.gameList.selectedIndex = -1;
				this.gameList.scrollToSelection();
				return;
			}
			this.gameList.processKeys();
		}
	}
	
	/**
	 * Dispatches on which child raised the action: the add-friend block, the tab bar, or one of
	 * the two lists.
	 */
	public final void onAction(Object source, int code) {
		super.onAction(source, code);
		// Any action from the add-friend block sends the request for userData.openId.
		if (source == addFriendPanel.textBlock) {
			System.out.println("addFriendButton press");
			GameClient.addFriend(AboutPage.userData.openId);
			System.out.println("addFriendButton press");
			return;
		}
		if (source == this.tabBar) {
			if (this.tabBar.selectedIndex == 0) {
				// Both lists are removed first, so only one is a child afterwards; removing
				// gameList while it is still null just makes Vector.removeElement return false.
				this.children.removeElement(this.gameList);
				this.children.removeElement(this.friendList);
				// Tab 0 is rebuilt from the cached friendItems, without a new fetch.
				this.buildFriendList();
				this.children.addElement(this.friendList);
				this.friendList.focused = false;
				if (this.gameList != null) {
					this.gameList.focused = false;
				}
			} else if (this.tabBar.selectedIndex == 1) {
				// The first visit to tab 1 fetches asynchronously. Later visits rebuild from the
				// cached gameItems and give the list focus.
				if (gameItems == null) {
					loadGamePage();
				} else {
					this.children.removeElement(this.friendList);
					this.children.removeElement(this.gameList);
					this.buildGameList();
					this.children.addElement(this.gameList);
					this.friendList.focused = false;
					this.gameList.focused = true;
				}
			}
		} else if (source == this.friendList) {
			BaseItem baseitem;
			TextAreaListItem row;
			// Only kind-1 rows act here. If their selected link reads 上一页, pageNo steps down; any
			// other link steps it up, and then the page is reloaded.
			switch ((baseitem = this.friendList.getSelectedItem()).kind) {
				case 1:
					row = (TextAreaListItem) baseitem;
					if(row.textBlock.selectedIndex == -1){
						return;
					}
					BaseItem link = (BaseItem) row.textBlock.selectableItems
							.elementAt(row.textBlock.selectedIndex);
					if(link.text.equals("上一页")){
						System.out.println("...prePage");
						pageNo--;
						loadFriendPage();
					}else{
						System.out.println("...nextPage");
						pageNo++;
						loadFriendPage();
					}
			}
		} else if (source == this.gameList) {
			BaseItem baseitem;
			TextAreaListItem row;
			String hintText;
			switch ((baseitem = this.gameList.getSelectedItem()).kind) {
			// Kind-0 rows are game entries. Row 0 is an ImageTextItem and later rows are
			// TextAreaListItems, as buildGameList makes them, so the cast depends on the index.
			// Text-block index 0 is the entry that buildGameList preselects.
			case 0:
				if (this.gameList.selectedIndex == 0) {
					if (((ImageTextItem)this.gameList.getSelectedItem()).textBlock.selectedIndex == 0) {
						// gameItems and gameList share indices because buildGameList appends one
						// row per item, in order.
						hintText = ((ItemInfo) this.gameItems
								.elementAt(this.gameList.selectedIndex)).hint;
						Geometry.openLink(GameClient.midlet, hintText);
						
					}
					
				} else {
					if (((TextAreaListItem)this.gameList.getSelectedItem()).textBlock.selectedIndex == 0) {
						hintText = ((ItemInfo) this.gameItems
								.elementAt(this.gameList.selectedIndex)).hint;
						Geometry.openLink(GameClient.midlet, hintText);
					}
					
				}
				
				break;
			case 1:
				// Kind-1 rows page through the games the same way the first tab does.
				row = (TextAreaListItem) baseitem;
				if(row.textBlock.selectedIndex == -1){
					return;
				}else{
					BaseItem link = (BaseItem) row.textBlock.selectableItems
							.elementAt(row.textBlock.selectedIndex);
					if (link.text.equals("上一页")) {
						System.out.println("...prePage");
						gamePageNo--;
						loadGamePage();
					} else {
						System.out.println("...nextPage");
						gamePageNo++;
						loadGamePage();
					}
				}
				
			}
		}
	}

	/**
	 * Rebuilds friendList from the cached friendItems, one wrapped-text row per FriendEntry label.
	 * An empty page gets a single placeholder item; otherwise Geometry.layoutList receives
	 * pageCount and currentPage. Callers add the new list to children themselves.
	 */
	public final void buildFriendList() {
		this.friendList = new ItemList();
		this.friendList.setWidth(this.hitWidth);
		this.friendList.closeOnEnd = true;
		this.friendList.focused = false;
		this.friendList.listener = this;
		for (int i = 0; i < this.friendItems.size(); i++) {
			FriendEntry entry = (FriendEntry) this.friendItems.elementAt(i);
			TextAreaListItem row = new TextAreaListItem();
			System.out.println("---------------"+entry.label);
			row.width = this.friendList.width;
			ListScreen txt = new ListScreen();
			txt.paddingRight = 5;
			txt.paddingBottom = 2;
			txt.paddingTop = 2;
			txt.font = Input.smallFont;
			txt.clipEnabled = false;
			row.layoutText(txt);
			Geometry.appendWrappedText(txt, entry.label, txt.width, 0);
			txt.focused = false;
			txt.selectIndex(0);
			row.layoutText(txt);
			this.friendList.appendItem(row);
			row.layoutText(txt);
		}
		
		if (this.friendItems.size() == 0) {
			// The byte argument is width / 40, e.g. 6 for a 240-pixel-wide page.
			this.friendList.appendItem(Geometry.createEmptyItem(this.friendList.width,
					(byte) (this.width / 40)));
		} else {
			Geometry.layoutList(this.friendList, this.width, this.pageCount,
		      this.currentPage);
		}
		// The list fills from contentY down to hitHeight + 25; e.g. hitHeight 280 and contentY 100
		// give a height of 205.
		this.friendList.setBounds(this.hitX, this.contentY, this.hitWidth,
				this.hitHeight + 25 - this.contentY);
		this.friendList.focused = false;
	}

	/**
	 * Rebuilds gameList from gameItems. The first game gets a row with defaultAvatar scaled to
	 * 35x35 as its icon, and later games get text-only rows. Each row shows the title, a blank
	 * line and a download link that is added to selectableItems.
	 */
	public final void buildGameList() {
		this.gameList = new ItemList();
		this.gameList.setWidth(this.hitWidth);
		this.gameList.closeOnEnd = true;
		this.gameList.focused = false;
		this.gameList.listener = this;
		for (int i = 0; i < this.gameItems.size(); i++) {
			ItemInfo gamepic = (ItemInfo) this.gameItems.elementAt(i);
			System.out.println("this is listBind_TA_Game");
			if (i == 0) {
				ImageTextItem imageTextItem = new ImageTextItem();
				imageTextItem.vPad = 6;
				imageTextItem.iconX = 0;
				imageTextItem.rightPad = 0;
				imageTextItem.highlighted = false;
				imageTextItem.textGap=0;
				// This row is built only when at least one item exists, which is also when
				// reloadGameItems sets defaultAvatar.
				imageTextItem.setIcon(Geometry.scaleImage(this.defaultAvatar, 35, 35));
				imageTextItem.width = this.gameList.width;
				ListScreen txt = new ListScreen();
				txt.paddingLeft = 0;
				txt.paddingRight = 5;
				txt.paddingBottom = 2;
				txt.paddingTop = 2;
				txt.itemSpacing = 0;
				txt.font = Input.smallFont;
				txt.clipEnabled = false;
				imageTextItem.setTextBlock(txt);
				Geometry.appendWrappedText(txt, gamepic.title, txt.width, 0x59A9DE);
				
				BaseItem item = new BaseItem(0xFD0000, "下载", txt.font);
				txt.addItem("");
				txt.placeAfterLast(item);
				txt.selectableItems.addElement(txt.items.lastElement());
				txt.focused = false;
				txt.selectIndex(0);
				imageTextItem.setTextBlock(txt);
				this.gameList.appendItem(imageTextItem);
				imageTextItem.setTextBlock(txt);
			}else{
				TextAreaListItem textAreaListItem = new TextAreaListItem();
				textAreaListItem.padding=6;
				textAreaListItem.leftInset=0;
				System.out.println("this is listBind_TA_Game");
				textAreaListItem.width = this.gameList.width;
				ListScreen txt = new ListScreen();
				txt.paddingRight = 5;
				txt.paddingBottom = 6;
				txt.paddingTop = 6;
				txt.itemSpacing = 0;
				txt.font = Input.smallFont;
				txt.clipEnabled = false;
				textAreaListItem.layoutText(txt);
				Geometry.appendWrappedText(txt, gamepic.title, txt.width, 0x59A9DE);
				
				BaseItem item = new BaseItem(0xFD0000, "下载", txt.font);
				txt.addItem("");
				txt.placeAfterLast(item);
				txt.selectableItems.addElement(txt.items.lastElement());
				txt.focused = false;
				txt.selectIndex(0);
				textAreaListItem.layoutText(txt);
				this.gameList.appendItem(textAreaListItem);
				textAreaListItem.layoutText(txt);
			}
		}
		if (this.gameItems.size() == 0) {
			this.gameList.appendItem(Geometry.createEmptyItem(this.gameList.width,
					(byte) (this.width / 40)));
		} else {
			Geometry.layoutList(this.gameList, this.width, this.gamePageCount,
				this.gameCurrentPage);
		}
		this.gameList.setBounds(this.hitX, this.contentY, this.hitWidth,
				this.hitHeight + 25 - this.contentY);
		this.gameList.focused = false;
	}
	
	/**
	 * Shows the loading overlay, then fetches on a separate thread so processKeys() keeps running.
	 */
	private void loadFriendPage() {
		GameClient.showLoading();
		new FriendPageLoader(this).start();
	}
	
	/**
	 * Uses the same loading-then-thread pattern for the games tab, with RemoveTask as the worker.
	 */
	private void loadGamePage() {
		GameClient.showLoading();
		new RemoveTask(this).start();
	}
	
	/**
	 * A title that matches none of the three leaves nextScreen unchanged.
	 */
	public final void onBack() {
		if(pageTitle =="好友首页"){
			GameClient.instance.nextScreen = 5;
		}else if(pageTitle =="好友搜索结果"){
			GameClient.instance.nextScreen = 53;
		}else if(pageTitle =="成就排行"){
			GameClient.instance.nextScreen = 2;
		}
	}
	
	private Image defaultAvatar = null;
	
	/**
	 * Fetches page gamePageNo of the user's games into the given page and stores the reported
	 * paging values, as loadFriendItems does for the first tab.
	 */
	static void reloadGameItems(AboutPage page) {
		page.gameItems = GameClient.getUserGameList(AboutPage.userData.openId, page.gamePageNo, page.gamePageSize);
		page.gamePageCount = GameClient.pageCount;
		page.gameCurrentPage = GameClient.currentPage;
		page.gamePageNo = page.gameCurrentPage;
		System.out.println("!!!!"+ page.gameItems.size());
		// The avatar is fetched once, from the first item's text. If the fetch throws or returns
		// null, imageGameIcon is used.
		if (page.gameItems.size() > 0 && page.defaultAvatar == null) {
			String url = ((ItemInfo)page.gameItems.elementAt(0)).text;
			Image img;
			try {
				img = GameClient.getImage(url);
			}
			catch (Exception ex) {
				img = null;
			}
			if (img != null) {
				page.defaultAvatar = img;
			} else {
				page.defaultAvatar = 
					GameClient.imageGameIcon;
			}
		}
	}
}
