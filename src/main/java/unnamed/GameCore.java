/*
 * Panel showing the player's profile card above a two-tab bar that switches between the player's
 * dynamics and friends' dynamics, each a paged list of wrapped text rows. The player's page is
 * fetched in the constructor. The friends' page is fetched only when its tab is first opened, by
 * FriendDynamicsReloadThread, which builds and adds friendDynamicList. Page numbers live in static
 * fields, so they carry over between instances, and each fetch replaces them with the page the
 * reply reports. Keys move focus between the card's edit mode, the tab bar and whichever list is
 * showing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import screen.GameView;

public final class GameCore extends Panel {
	/**
	 * Page to request next, plus the page count and current page from the last reply. The friend
	 * fields below mirror these for the friend list.
	 */
	private static int pageNo = 1;
	private static int pageSize = 10;
	private static int totalCount;
	private static int savedPage;
	private static int friendPageNo = 1;
	private static int friendPageSize = 10;
	private static int friendTotal;
	private static int friendSavedPage;
	public ImageTextItem profileCard;
	public ItemList dynamicList;
	public ItemList friendDynamicList;
	private ItemList tabBar;
	/**
	 * Fetched rows are FriendEntry objects. friendDynamics stays null until the friend tab is
	 * first opened.
	 */
	public Vector dynamics;
	public Vector friendDynamics;
	/**
	 * Top edge for the tab bar and then the lists. It is the card bottom + 1, then 25 more once
	 * the tab bar is placed.
	 */
	private int listY;

	public GameCore() {
		this.mode = 1;
		try {
			this.listY = this.hitY;
			buildProfileCard();
			addChild(this.profileCard);
			// The area below starts one pixel under the card, and paintOverlay draws a grey
			// divider in that gap.
			this.listY = (this.profileCard.y + this.profileCard.height);
			this.listY += 1;
			int tempListY = this.listY;
			this.listY = 0;
			this.items = new String[] { "菜单", "返回游戏" };
			loadDynamics();
			this.listY = tempListY;
			this.font = Input.medFont;
			// The tab bar row is 25 pixels high, so the lists start 25 pixels further down.
			this.tabBar = createRow("玩家动态", "好友动态", this.hitX, this.listY,
					this.hitWidth, 25, 6);
			this.listY += 25;
			buildDynamicList();
			addChild(this.dynamicList);
			// Only the tab bar starts with focus; the card and the list start unfocused.
			this.profileCard.textBlock.focused = false;
			this.dynamicList.focused = false;
			this.tabBar.focused = true;
			this.tabBar.selectFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 动态创建的 玩家自己的角色头像与名称 的部分
	public final void buildProfileCard() {
		this.profileCard = new ImageTextItem(this.hitY, this.hitWidth);

		// The avatar is scaled to 35x35 for the card.
		Image headImage = Geometry.scaleImage(GameClient.imageAvatar, 35, 35);
		this.profileCard.setIcon(headImage);
		ListScreen textLayout = new ListScreen();
		textLayout.font = Input.medFont;
		textLayout.paddingTop = 5;
		textLayout.addItemWithStyle(GameClient.currentUser.userName, 0);
		textLayout.addAfterLastWithStyle("(修改)", Geometry.LINK_COLOR);
		// 最后一个segment是修改
		textLayout.selectableItems.addElement(textLayout.items.lastElement());
		textLayout.addItemWithStyle(GameClient.currentUser.province
				+ GameClient.currentUser.city, 0);
		this.profileCard.setTextBlock(textLayout);
		this.profileCard.textBlock.listener = this;
	}

	// 创建玩家动态列表
	void buildDynamicList() {
		this.dynamicList = new ItemList();
		this.dynamicList.setWidth(this.hitWidth);
		this.dynamicList.closeOnEnd = true;
		this.dynamicList.focused = false;
		this.dynamicList.listener = this;
		// Height is hitHeight + 25 - listY; for example, hitHeight 260 and listY 80 give 205.
		this.dynamicList.setBounds(this.hitX, this.listY, this.hitWidth,
				this.hitHeight + 25 - this.listY);
		for (int i = 0; i < this.dynamics.size(); ++i) {
			FriendEntry dynamicEntry = (FriendEntry) this.dynamics.elementAt(i);

			TextAreaListItem item = new TextAreaListItem();
			item.width = this.dynamicList.width;
			ListScreen textLayout = new ListScreen();
			textLayout.font = Input.smallFont;
			item.layoutText(textLayout);
			textLayout.clipEnabled = false;
			textLayout.paddingBottom = 2;
			textLayout.paddingTop = 2;
			Geometry.appendWrappedText(textLayout, dynamicEntry.label,
					textLayout.width, 0);

			item.layoutText(textLayout);
			this.dynamicList.appendItem(item);

			item.layoutText(textLayout);
		}
		// An empty page gets a placeholder row. Otherwise layoutList is given the page count and
		// the current page.
		if (this.dynamics.size() == 0)
			this.dynamicList.appendItem(Geometry.createEmptyItem(
					this.dynamicList.width, (byte) (this.width / 40)));
		else
			Geometry.layoutList(this.dynamicList, this.width, totalCount,
					savedPage);
	}

	// 创建好友动态列表
	void buildFriendDynamicList() {
		this.friendDynamicList = new ItemList();
		this.friendDynamicList.setWidth(this.hitWidth);
		this.friendDynamicList.closeOnEnd = true;
		this.friendDynamicList.focused = false;
		this.friendDynamicList.listener = this;
		this.friendDynamicList.setBounds(this.hitX, this.listY, this.hitWidth,
				this.hitHeight + 25 - this.listY);
		for (int i = 0; i < this.friendDynamics.size(); ++i) {
			FriendEntry dynamicEntry = (FriendEntry) this.friendDynamics
					.elementAt(i);

			TextAreaListItem item = new TextAreaListItem();
			item.width = this.friendDynamicList.width;
			ListScreen textLayout = new ListScreen();
			textLayout.font = Input.smallFont;
			item.layoutText(textLayout);
			textLayout.clipEnabled = false;
			textLayout.paddingBottom = 2;
			textLayout.paddingTop = 2;
			Geometry.appendWrappedText(textLayout, dynamicEntry.label,
					textLayout.width, 0);
			item.layoutText(textLayout);
			this.friendDynamicList.appendItem(item);
			item.layoutText(textLayout);
		}
		if (this.friendDynamics.size() == 0)
			this.friendDynamicList.appendItem(Geometry.createEmptyItem(
					this.friendDynamicList.width, (byte) (this.width / 40)));
		else
			Geometry.layoutList(this.friendDynamicList, this.width,
					friendTotal, friendSavedPage);
	}

	// 获取当前的动态列表
	void loadDynamics() {
		this.dynamics = new Vector();
		// The reply's Vector replaces the list. pageCount and currentPage are read straight after
		// it, so pageNo follows the page the reply reports.
		this.dynamics = GameClient.getMovementList(pageNo, pageSize);
		totalCount = GameClient.pageCount;
		pageNo = GameClient.currentPage;
		savedPage = pageNo;
	}
	//重新加载当前动态
	private void reloadDynamics() {
		// The fetch runs on a DynamicsPageLoader thread while the loading indicator shows.
		GameClient.showLoading();
		DynamicsPageLoader task = new DynamicsPageLoader(this);
		task.start();
	}

	private void reloadFriendDynamics() {
		GameClient.showLoading();
		FriendDynamicsReloadThread task = new FriendDynamicsReloadThread(this);
		task.start();
	}

	public final void processKeys() {
		super.processKeys();

		// While focused is on, the card is in edit mode. DOWN leaves it by rebuilding the
		// card from currentUser; FIRE passes keys to the text block.
		if (this.profileCard.textBlock.focused) {
			if (GameView.repeatAction == Canvas.DOWN) {
				this.tabBar.focused = true;
				children.removeElement(this.profileCard);
				this.profileCard = null;
				buildProfileCard();
				addChild(this.profileCard);
				this.profileCard.textBlock.focused = false;
				return;
			}
			if (GameView.repeatAction == Canvas.FIRE)
				this.profileCard.textBlock.processKeys();

		} else {
			if (this.tabBar.focused) {
				this.tabBar.processKeys();

				switch (GameView.pressedAction) {
				case Canvas.DOWN:
					// The friend list exists only once its background load has built it.
					if (this.tabBar.selectedIndex == 1 && this.friendDynamicList == null) {
						break;
					}
					this.tabBar.focused = false;

					// Tab 0 focuses the player list and tab 1 the friend list, each at row 0.
					if (this.tabBar.selectedIndex == 0) {
						this.dynamicList.focused = true;
						this.dynamicList.selectIndex(0);
						return;
					}

					if (this.tabBar.selectedIndex == 1) {
						this.friendDynamicList.focused = true;
						this.friendDynamicList.selectIndex(0);
					}
					break;
				// UP on the tab bar moves focus up into the card's edit mode.
				case Canvas.UP:
					this.tabBar.focused = false;
					this.profileCard.textBlock.focused = true;
					this.profileCard.textBlock.selectIndex(0);
					break;
				}

				return;
			}

			// UP on row 0 hands focus back to the tab bar and clears the selection with index -1.
			// Other keys go to the list.
			if (this.dynamicList.focused) {
				if ((GameView.repeatAction == Canvas.UP)
						&& (this.dynamicList.selectedIndex == 0)) {
					this.dynamicList.focused = false;
					this.tabBar.focused = true;
					this.dynamicList.selectIndex(-1);
				} else {
					this.dynamicList.processKeys();
				}
				return;
			}

			// friendDynamicList stays null until the friend tab has loaded once.
			if ((this.friendDynamicList != null)
					&& (this.friendDynamicList.focused)) {
				if ((GameView.repeatAction == Canvas.UP)
						&& (this.friendDynamicList.selectedIndex == 0)) {
					this.friendDynamicList.focused = false;
					this.tabBar.focused = true;
					this.friendDynamicList.selectIndex(-1);
				} else {
					this.friendDynamicList.processKeys();
				}
			}
		}
	}

	public final void onAction(Object source, int code) {
		super.onAction(source, code);

		// The card's text block reports here, and this opens the input dialog in mode 1.
		if (source == this.profileCard.textBlock) {
			GameClient.getInputDialog().showMode((byte) 1);
		} else if (source == this.tabBar) {
			// Tab 0 rebuilds the player list from the cached dynamics without refetching. Both
			// lists are removed first, so the new one replaces whichever was shown.
			if (this.tabBar.selectedIndex == 0) {
				children.removeElement(this.friendDynamicList);
				children.removeElement(this.dynamicList);
				buildDynamicList();
				children.addElement(this.dynamicList);

				if (this.friendDynamicList != null) {
					this.friendDynamicList.focused = false;
				}
				this.dynamicList.focused = false;
				// The list is shown unfocused with no row selected. DOWN in processKeys later
				// selects row 0.
				this.dynamicList.selectIndex(-1);
			} else if (tabBar.selectedIndex == 1) {
				// The first visit fetches on a background thread; later visits rebuild from the
				// cached friend page.
				if (this.friendDynamics == null)
					reloadFriendDynamics();
				else {
					children.removeElement(this.friendDynamicList);
					children.removeElement(this.dynamicList);
					buildFriendDynamicList();
					children.addElement(this.friendDynamicList);
					this.friendDynamicList.focused = false;

					if (this.dynamicList != null) {
						this.dynamicList.focused = false;
					}
					this.friendDynamicList.selectIndex(-1);
				}
			}
		}

		if (source == dynamicList) {
			BaseItem selectedItem = this.dynamicList.getSelectedItem();
			// Kind 1 is a paging row. A selected segment reading "上一页" steps back one page, and
			// any other steps forward; for example, on page 3 it requests page 2 or page 4.
			switch (selectedItem.kind) {
			case 1:
				if (selectedItem instanceof TextAreaListItem) {
					TextAreaListItem textAreaItem = (TextAreaListItem) selectedItem;
					if (textAreaItem.textBlock.selectedIndex != -1) {
						BaseItem baseItem = (BaseItem) textAreaItem.textBlock.selectableItems
								.elementAt(textAreaItem.textBlock.selectedIndex);
						if (baseItem.text.equals("上一页")) {
							--pageNo;
							reloadDynamics();
						} else {
							++pageNo;
							reloadDynamics();
						}
						return;
					}
				}
				break;
			}
		}

		// Same paging as the player list, but it uses friendPageNo and the friend reload thread.
		if (source == this.friendDynamicList) {
			BaseItem selectedItem = friendDynamicList.getSelectedItem();

			switch (selectedItem.kind) {
			case 1:
				if (selectedItem instanceof TextAreaListItem) {
					TextAreaListItem textAreaItem = (TextAreaListItem) selectedItem;
					if (textAreaItem.textBlock.selectedIndex != -1) {
						BaseItem baseItem = (BaseItem) textAreaItem.textBlock.selectableItems
								.elementAt(textAreaItem.textBlock.selectedIndex);
						if (baseItem.text.equals("上一页")) {
							--friendPageNo;
							reloadFriendDynamics();
						} else {
							++friendPageNo;
							reloadFriendDynamics();
						}
					}
				}
				break;
			}
		}
	}

	public final void paintOverlay(Graphics g) {
		super.paintOverlay(g);
		g.setFont(Input.smallFont);
		// 0xB5B5B5
		g.setColor(0xB5B5B5);
		// One-pixel grey divider in the gap between the card bottom and the tab bar.
		g.fillRect(0, this.profileCard.y + this.profileCard.height, this.width,
				1);
	}

	public final void onBack() {
		GameClient.restoreDisplay();
	}

	public final void pointerPressed() {
		super.pointerPressed();
	}

	public final void pointerReleased() {
		super.pointerReleased();
	}

	/**
	 * Static, so FriendDynamicsReloadThread can call it with the panel from its own thread. Like
	 * loadDynamics, it adopts the reply's current page and page count.
	 */
	static void loadFriendDynamics(GameCore instance) {
		instance.friendDynamics = new Vector();
		instance.friendDynamics = GameClient.getFriendMovementList(
				friendPageNo, friendPageSize);
		friendTotal = GameClient.pageCount;
		friendPageNo = GameClient.currentPage;
		friendSavedPage = friendPageNo;
	}
}
