/*
 * A friends panel holding a centred add-friend button, a two-tab bar (friends, requests) and the
 * list for the chosen tab, stacked downward from hitY with cursorY tracking layout. processKeys
 * moves focus between those three levels. onAction turns button, tab and row choices into screen
 * changes, confirm dialogs, GameClient calls or page reloads. The friend page is fetched in the
 * constructor; the request page is fetched only when the second tab is first chosen. Each fetch
 * keeps GameClient's page count and current page. Lists are rebuilt from the stored vectors,
 * replacing the old list in children.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import screen.GameView;

public final class Task extends Panel {
    /**
     * This is the 1-based page requested for friends. loadData replaces it with
     * GameClient.currentPage after each fetch.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * GameClient.pageCount after each load, passed with lastPage to Geometry.layoutList.
     */
    private int pageCount;
    private int lastPage;

    // 请求列表分页
    private int requestPage = 1;
    private int requestPageSize = 10;
    /**
     * These are the request-list counterparts of pageCount and lastPage, filled in by
     * fetchRequestPage.
     */
    private int requestPageCount;
    private int requestLastPage;

    // 子菜单面板
    public ItemList friendMenu;
    /**
     * The row actions index friends by the list's selectedIndex, so it must hold the same entries
     * the list was built from.
     */
    public Vector friends;
    /**
     * requestMenu stays null until the request tab has loaded; processKeys and onAction check for
     * that.
     */
    public ItemList requestMenu;
    /**
     * requests is null until fetchRequestPage runs.
     */
    private Vector requests;

    // 添加好友按钮（顶部）
    private Button addFriendLabel;
    // 标签切换栏
    private ItemList tabBar;

    /**
     * cursorY is the top y for the next element. After the constructor it is the list top, which
     * both build methods use.
     */
    private int cursorY;
    /**
     * Static record of the user chosen by the last friend or request row action.
     */
    public static RankedUser selectedFriend = null;

    public Task() {
        title = "好友";
        mode = 2;

        // Fetches before layout so that buildFriendMenu below has friends to show.
        loadData();

        font = Input.smallFont;
        cursorY = hitY;
        cursorY += 2;

        addFriendLabel = new Button("添加好友", Input.largeFont, Input.largeFont.stringWidth("添加好友"));
        // Centres the button: x = hitX + (width - labelWidth) / 2.
        addFriendLabel.x = hitX + (width - addFriendLabel.width) / 2;
        addFriendLabel.y = cursorY;
        addFriendLabel.height = 21;
        addFriendLabel.highlighted = false;
        addFriendLabel.style = 1;
        addFriendLabel.font = Input.largeFont;
        addChild(addFriendLabel);
        // After the button and its gaps cursorY is hitY + 25, and it becomes hitY + 50 after the
        // 25-pixel tab bar.
        cursorY += addFriendLabel.height;
        cursorY += 2;

        tabBar = createRow("好友列表", "好友请求", hitX, cursorY, width, 25, 6);
        // The tab bar starts with focus and with its first tab, the friend list, selected.
        tabBar.focused = true;
        tabBar.selectFirst();
        cursorY += 25;

        buildFriendMenu();
        addChild(friendMenu);
        // The list starts unfocused; DOWN from the tab bar moves focus into it.
        friendMenu.focused = false;
    }

    void loadData() {
        friends = GameClient.getFriendList(pageIndex, pageSize);
        pageCount = GameClient.pageCount;
        lastPage = GameClient.currentPage;
        pageIndex = lastPage;
    }

    /**
     * Only one element holds focus, tested in this order: button highlighted, tab bar focused,
     * then the friend or request list focused.
     */
    public final void processKeys() {
        super.processKeys();
        if (addFriendLabel.highlighted) {
            // DOWN hands focus down to the tab bar and FIRE activates the button;
            // other keys are swallowed.
            switch (GameView.repeatAction) {
                case Canvas.DOWN:
                    addFriendLabel.highlighted = false;
                    tabBar.focused = true;
                    return;
                case Canvas.FIRE:
                    // FIRE goes to the button's own processKeys. onAction answers the button as
                    // source by requesting screen 52.
                    addFriendLabel.processKeys();
                    return;
            }
            return;
        }
        if (tabBar.focused) {
            // The tab bar processes the key before the focus moves below are checked.
            tabBar.processKeys();
            // UP moves focus up to the add-friend button, and DOWN enters the list of
            // the selected tab.
            switch (GameView.pressedAction) {
                case Canvas.UP:
                    addFriendLabel.highlighted = true;
                    tabBar.focused = false;
                    return;
                case Canvas.DOWN:
                    if (tabBar.selectedIndex == 0) {
                        addFriendLabel.highlighted = false;
                        tabBar.focused = false;
                        friendMenu.focused = true;
                        friendMenu.selectFirst();
                        return;
                    }
                    // DOWN on the request tab does nothing until requestMenu has been built.
                    if (tabBar.selectedIndex == 1 && requestMenu != null) {
                        addFriendLabel.highlighted = false;
                        tabBar.focused = false;
                        requestMenu.focused = true;
                        requestMenu.selectFirst();
                        return;
                    }
            }
            return;
        }
        if (friendMenu != null && friendMenu.focused) {
            // UP leaves the list only from the first row or an empty list; otherwise the
            // list handles it itself.
            if (GameView.pressedAction != Canvas.UP || (friendMenu.selectedIndex != 0 && friendMenu.items.size() != 0)) {
                friendMenu.processKeys();
                return;
            }
            tabBar.focused = true;
            friendMenu.focused = false;
            // Leaving the list clears the row's inner button focus and sets selectedIndex to -1,
            // so no row appears selected while the tab bar has focus.
            TextAreaListItem selectedRow = (TextAreaListItem) friendMenu.getSelectedItem();
            selectedRow.textBlock.focused = false;
            friendMenu.selectedIndex = -1;
            friendMenu.scrollToSelection();
            return;
        }
        if (requestMenu != null && requestMenu.focused) {
            if (GameView.pressedAction != Canvas.UP || (requestMenu.selectedIndex != 0 && requestMenu.items.size() != 0)) {
                requestMenu.processKeys();
                return;
            }
            tabBar.focused = true;
            requestMenu.focused = false;
            // This is the same hand-back of focus as for the friend list.
            TextAreaListItem selectedRow = (TextAreaListItem) requestMenu.getSelectedItem();
            selectedRow.textBlock.focused = false;
            requestMenu.selectedIndex = -1;
            requestMenu.scrollToSelection();
            return;
        }
    }

    public final void onAction(Object source, int code) {
        super.onAction(source, code);
        if (source == addFriendLabel) {
            GameClient.instance.nextScreen = 52;
            return;
        }
        if (source == tabBar) {
            if (tabBar.selectedIndex == 0) {
                // Both lists are removed, then the friend list is rebuilt from the stored friends
                // vector without refetching, leaving only the new friend list among children.
                children.removeElement(requestMenu);
                children.removeElement(friendMenu);
                buildFriendMenu();
                children.addElement(friendMenu);
                friendMenu.focused = false;
                if (requestMenu != null) {
                    requestMenu.focused = false;
                    return;
                }
                return;
            } else if (tabBar.selectedIndex == 1) {
                // The first visit only starts the fetch through reloadRequestPage; no list is
                // added here.
                if (requestMenu == null) {
                    reloadRequestPage();
                    return;
                }
                children.removeElement(friendMenu);
                children.removeElement(requestMenu);
                // Later visits rebuild from the stored requests without refetching.
                buildRequestMenu();
                children.addElement(requestMenu);
                friendMenu.focused = false;
                requestMenu.focused = false;
                return;
            }
        } else if (source == friendMenu) {
            BaseItem item;
            // kind 0 is a user row and kind 1 is the paging row.
            switch ((item = friendMenu.getSelectedItem()).kind) {
                case 0:
                    selectedFriend = (RankedUser) friends.elementAt(friendMenu.selectedIndex);
                    TextAreaListItem row;
                    // textBlock.selectedIndex names the pressed button in the order built by
                    // buildFriendMenu: 0 send message, 1 view, 2 delete.
                    if ((row = (TextAreaListItem) friendMenu.getSelectedItem()).textBlock.selectedIndex == 0) {
                        MessageComposeScreen.target = (RankedUser) friends.elementAt(friendMenu.selectedIndex);
                        // Sets the message target before requesting screen 9.
                        GameClient.instance.nextScreen = 9;
                        return;
                    }
                    if (row.textBlock.selectedIndex == 1) {
                        System.out.println("...............xiang xi ye............");
                        AboutPage.userData = (RankedUser) friends.elementAt(friendMenu.selectedIndex);
                        AboutPage.pageTitle = "好友首页";
                        GameClient.instance.nextScreen = 111;
                        System.out.println("...............xiang xi ye............");
                        return;
                    }
                    if (row.textBlock.selectedIndex == 2) {
                        selectedFriend = (RankedUser) friends.elementAt(friendMenu.selectedIndex);
                        RemoveItemTask deleteTask;
                        (deleteTask = new RemoveItemTask(this)).showMessage("确认删除?");
                        // The confirm dialog is placed in screenStack slot 1, and RemoveItemTask
                        // receives this panel.
                        GameClient.screenStack[1] = deleteTask;
                        return;
                    }
                    return;
                case 1:
                    TextAreaListItem row2;
                    // -1 means no paging button is selected, so nothing happens.
                    if ((row2 = (TextAreaListItem) item).textBlock.selectedIndex != -1) {
                        // Any button other than 上一页 counts as next page.
                        if (((BaseItem) row2.textBlock.selectableItems.elementAt(row2.textBlock.selectedIndex)).text.equals("上一页")) {
                            System.out.println("...prePage");
                            // Only the index changes here; the fetch starts in reloadFriendPage.
                            pageIndex--;
                            reloadFriendPage();
                            return;
                        }
                        System.out.println("...nextPage");
                        pageIndex++;
                        reloadFriendPage();
                        return;
                    }
                    return;
            }
            return;
        } else if (source == requestMenu) {
            BaseItem item;
            switch ((item = requestMenu.getSelectedItem()).kind) {
                case 0:
                    // Request rows use index 0 for add and 1 for reject, matching the order in
                    // buildRequestMenu.
                    selectedFriend = (RankedUser) requests.elementAt(requestMenu.selectedIndex);
                    TextAreaListItem row;
                    if ((row = (TextAreaListItem) requestMenu.getSelectedItem()).textBlock.selectedIndex == 0) {
                        GameClient.acceptFriend(selectedFriend.openId);
                        // friends is refetched too, because the friends tab is rebuilt from it.
                        loadData();
                        reloadRequestPage();
                        return;
                    }
                    if (row.textBlock.selectedIndex == 1) {
                        ChallengeAction challengeTask;
                        (challengeTask = new ChallengeAction(this)).showMessage("确认忽略?");
                        // The reject confirmation is a ChallengeAction dialog placed in
                        // screenStack slot 1.
                        GameClient.screenStack[1] = challengeTask;
                        return;
                    }
                    return;
                case 1:
                    TextAreaListItem row2;
                    if ((row2 = (TextAreaListItem) item).textBlock.selectedIndex != -1) {
                        if (((BaseItem) row2.textBlock.selectableItems.elementAt(row2.textBlock.selectedIndex)).text.equals("上一页")) {
                            System.out.println("...prePage");
                            // Request paging mirrors friend paging, but uses requestPage.
                            requestPage--;
                            reloadRequestPage();
                            return;
                        }
                        System.out.println("...nextPage");
                        requestPage++;
                        reloadRequestPage();
                        return;
                    }
                    return;
            }
            return;
        }
    }


    /**
     * Builds a new ItemList each call; callers remove the old one from children first. Each
     * row has the name, location, then three buttons whose selectableItems order sets the indices used in
     * onAction.
     */
    public final void buildFriendMenu() {
        friendMenu = new ItemList();
        friendMenu.setWidth(width);
        friendMenu.closeOnEnd = true;
        friendMenu.focused = false;
        friendMenu.listener = this;
        for (int i = 0; i < friends.size(); i++) {
            RankedUser friend = (RankedUser) friends.elementAt(i);
            TextAreaListItem listItem;
            (listItem = new TextAreaListItem()).width = friendMenu.contentWidth;
            ListScreen block;
            (block = new ListScreen()).paddingRight = 5;
            block.paddingBottom = 2;
            block.paddingTop = 2;
            block.font = Input.smallFont;
            block.clipEnabled = false;
            listItem.layoutText(block);
            block.addItemWithStyle(friend.userName, 0);
            // A long name pushes the location onto its own line; otherwise it sits at half the
            // content width. At width 240 the location moves down once the name is 110 pixels or
            // wider.
            if (Input.smallFont.stringWidth(friend.userName) >= width / 2 - 10) {
                block.addItemWithStyle(friend.province + friend.city, 0);
            } else {
                block.addAfterLastWithStyle(friend.province + friend.city, 0).x = friendMenu.contentWidth / 2;
            }
            BaseItem result = block.addItemWithStyle("发信息", Geometry.LINK_COLOR);
            // selectableItems holds only the selectable buttons, in display order.
            block.selectableItems.addElement(result);
            result = new BaseItem(Geometry.LINK_COLOR, "查看", block.font);
            block.placeAfterLast(result);
            // Buttons are spaced 5 pixels apart on screens narrower than 200 and 10 pixels apart
            // otherwise.
            if (width < 200) {
                result.x += 5;
            } else {
                result.x += 10;
            }
            // lastElement is the button just placed, so the three buttons land in selectableItems
            // at indices 0, 1 and 2.
            block.selectableItems.addElement(block.items.lastElement());
            result = new BaseItem(Geometry.LINK_COLOR, "删除", block.font);
            block.placeAfterLast(result);
            if (width < 200) {
                result.x += 5;
            } else {
                result.x += 10;
            }
            block.selectableItems.addElement(block.items.lastElement());
            block.focused = false;
            // Preselects the first button, so a fresh row starts on send-message.
            block.selectIndex(0);
            listItem.layoutText(block);
            friendMenu.appendItem(listItem);
            listItem.layoutText(block);
        }
        // An empty list gets a placeholder item sized by width / 40, e.g. 240 gives 6; paging
        // layout is applied only when there are rows.
        if (friends.size() == 0) {
            friendMenu.appendItem(Geometry.createEmptyItem(friendMenu.contentWidth, (byte) (width / 40)));
        } else {
            Geometry.layoutList(friendMenu, width, pageCount, lastPage);
        }
        // The list runs from cursorY down to hitHeight + 25. For example, hitHeight 250 and
        // cursorY 90 give a height of 185.
        friendMenu.setBounds(hitX, cursorY, width, hitHeight + 25 - cursorY);
        friendMenu.focused = false;
    }

    public final void buildRequestMenu() {
        requestMenu = new ItemList();
        requestMenu.setWidth(width);
        requestMenu.closeOnEnd = true;
        requestMenu.focused = false;
        requestMenu.listener = this;
        for (int i = 0; i < requests.size(); i++) {
            RankedUser requester = (RankedUser) requests.elementAt(i);
            TextAreaListItem listItem;
            (listItem = new TextAreaListItem()).width = friendMenu.contentWidth;
            ListScreen block;
            (block = new ListScreen()).paddingRight = 5;
            block.paddingBottom = 2;
            block.paddingTop = 2;
            block.font = Input.smallFont;
            block.clipEnabled = false;
            listItem.layoutText(block);
            block.addItemWithStyle(requester.userName, 0);
            // Unlike friend rows, the location always sits at half the width on the name line,
            // whatever the length of the name.
            block.addAfterLastWithStyle(requester.province + requester.city, 0).x = friendMenu.contentWidth / 2;
            BaseItem result = block.addItemWithStyle("添加", Geometry.LINK_COLOR);
            block.selectableItems.addElement(result);
            result = new BaseItem(Geometry.LINK_COLOR, "拒绝", block.font);
            block.placeAfterLast(result);
            // The reject button is placed at half the content width, in line with the location
            // column.
            result.x = requestMenu.contentWidth / 2;
            block.selectableItems.addElement(block.items.lastElement());
            block.focused = false;
            block.selectIndex(0);
            listItem.layoutText(block);
            requestMenu.appendItem(listItem);
            listItem.layoutText(block);
        }
        // An empty request page gets the same placeholder as friends; for example, width 200 gives
        // 5.
        if (requests.size() == 0) {
            requestMenu.appendItem(Geometry.createEmptyItem(requestMenu.contentWidth, (byte) (width / 40)));
        } else {
            Geometry.layoutList(requestMenu, width, requestPageCount, requestLastPage);
        }
        requestMenu.setBounds(hitX, cursorY, width, hitHeight + 25 - cursorY);
        requestMenu.focused = false;
    }

    private void reloadFriendPage() {
        // Shows the loading indicator, then starts a CleanupThread given this panel.
        GameClient.showLoading();
        (new CleanupThread(this)).start();
    }

    private void reloadRequestPage() {
        // Shows the loading indicator, then starts a FriendDeleteWorker given this panel.
        GameClient.showLoading();
        (new FriendDeleteWorker(this)).start();
    }

    public final void onBack() {
        // Back requests screen 0.
        GameClient.instance.nextScreen = 0;
    }

    // 加载当前页的好友请求列表
    static void fetchRequestPage(Task task) {
        // Fetches page requestPage of requestPageSize entries and keeps GameClient's page count
        // and current page. requestPage then takes the reported current page for the next request.
        task.requests = GameClient.getRequestList(task.requestPage, task.requestPageSize);
        task.requestPageCount = GameClient.pageCount;
        task.requestLastPage = GameClient.currentPage;
        task.requestPage = task.requestLastPage;
    }

    // 忽略好友请求后刷新请求列表
    static void ignoreRequest(Task task, RankedUser user) {
        // Calls GameClient.ignoreFriend with the user's openId, then reloads the request page
        // through the same path as paging.
        GameClient.ignoreFriend(user.openId);
        task.reloadRequestPage();
    }
}
