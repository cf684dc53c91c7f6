/*
 * Shows one page of a leaderboard chosen in ListPage through the statics rankKey, rankName and
 * pageTitle. Each row holds one ranked user's rank, name, formatted time and score, and other
 * players' rows add a 发起挑战 link. The constructor loads and builds the page synchronously; paging
 * changes pageNo and hands the reload to BoardPageLoader, which calls loadPageData and buildItems
 * back from another thread. Choosing a challenge link fills InfoPage's statics and switches to
 * screen 32; back switches to screen 1.
 */
package unnamed;

import java.util.Vector;

// 排行榜榜单页（第二级）— 显示某榜单的玩家列表，分页
public final class ItemPage extends Panel
{
    /**
     * loadPageData replaces this with the page the server reports, so paging always steps from the
     * page actually shown.
     */
    private int pageNo = 1;                          // 当前页码
    private int pageSize = 10;                       // 每页条数

    private int pageCount;                           // 总页数
    private int lastPage;                            // 服务器返回的当前页码

    /**
     * These three must be set before construction: the constructor copies pageTitle, and each load
     * sends rankKey and rankName.
     */
    public static String pageTitle;                  // 榜单标题
    public static String rankKey;                    // 榜单 key
    public static String rankName;                   // 榜单名称

    /**
     * Public because BoardPageLoader removes it, rebuilds it and adds it back.
     */
    public ItemList pageList;                         // 玩家列表控件

    /**
     * Element i belongs to row i of pageList, and onAction relies on that.
     */
    private Vector pageItems;                         // 当前页的玩家列表

    public ItemPage() {
        System.out.println("CM_Rank_Single_Page");
        mode = 2;
        title = pageTitle;

        // Data is loaded before buildItems, which reads pageItems, pageCount and lastPage.
        loadPageData();
        buildItems();
        addChild(pageList);

        pageList.focused = true;
        pageList.selectIndex(0);
    }

    // 构建玩家列表
    void buildItems() {
        pageList = new ItemList();
        pageList.setWidth(hitWidth);
        pageList.closeOnEnd = true;
        pageList.setBounds(hitX, hitY, hitWidth, hitHeight);

        int count = pageItems.size();

        for (int i = 0; i < count; i++) {
            RankedUser user = (RankedUser)pageItems.elementAt(i);

            TextAreaListItem itemRow = new TextAreaListItem();
            itemRow.width = pageList.contentWidth;

            ListScreen textArea = new ListScreen();
            textArea.paddingRight = 5;
            textArea.paddingBottom = 2;
            textArea.paddingTop = 2;
            textArea.font = Input.smallFont;
            textArea.clipEnabled = false;
            itemRow.layoutText(textArea);

            // 如果用户名为空，显示"游客"
            if (user.userName == null || user.userName.length() == 0) {
                user.userName = "\u6e38\u5ba2"; // "游客"
            }
            textArea.addItemWithStyle(new StringBuffer(String.valueOf(user.rank)).append(". ").append(user.userName).toString(), 0);
            System.out.println(user.extra);
            textArea.addInlineItemWithStyle(Geometry.formatTime(user.extra), 0);
            textArea.addItemWithStyle("\u5206\u6570:"+user.score, 0);

            // The current user's own row gets no challenge button. Its selectableItems stays empty, so
            // onAction ignores it.
            boolean isSelf = user.openId.equals(GameClient.currentUser.openId);

            if (!isSelf) {
                textArea.addAfterLastWithStyle("\u53d1\u8d77\u6311\u6218", Geometry.LINK_COLOR); // "发起挑战"
                // Adding the button to selectableItems is what makes it selectable. onAction checks
                // selectableItems.size() to decide whether a challenge can start.
                textArea.selectableItems.addElement(textArea.items.lastElement());
            }

            textArea.focused = false;
            textArea.selectIndex(0);

            itemRow.layoutText(textArea);

            pageList.appendItem(itemRow);
            itemRow.layoutText(textArea);
        }

        if (pageItems.size() == 0) {
            pageList.appendItem(Geometry.createEmptyItem(pageList.contentWidth, (byte)(width / 40)));
        } else {
            Geometry.layoutList(pageList, width, pageCount, lastPage);
        }
    }

    // 异步翻页加载
    private void reloadPage() {
        // The loading indicator shown here is hidden by BoardPageLoader when it finishes.
        GameClient.showLoading();
        new BoardPageLoader(this).start();
    }

    // 加载当前页数据和分页信息
    void loadPageData() {
        // GameClient.pageCount and currentPage are read only after this call returns.
        pageItems = GameClient.getLeaderboardScores(rankKey, rankName, pageNo, pageSize);
        pageCount = GameClient.pageCount;
        lastPage = GameClient.currentPage;
        pageNo = lastPage;
    }

    public final void processKeys() {
        super.processKeys();
        // Focus is forced back on every key pass so the list keeps receiving keys.
        pageList.focused = true;
        pageList.processKeys();
    }

    /**
     * Kind 0 rows are user rows, and index 0 of their text block is the challenge link. Kind 1
     * items are handled as paging rows: the 上一页 link turns back a page and any other selected link
     * turns forward.
     */
    public final void onAction(Object source, int code) {
        super.onAction(source, code);

        if (source == pageList) {
            BaseItem selectedItem = pageList.getSelectedItem();

            switch (selectedItem.kind) {
                case 0:
                {
                    // 有可选按钮且选中第一个
                    TextAreaListItem textAreaItem = (TextAreaListItem)pageList.getSelectedItem();
                    if (textAreaItem.textBlock.selectableItems.size() != 0 && textAreaItem.textBlock.selectedIndex == 0) {
                        // "发起挑战"按钮被点击
                        RankedUser selectedUser = (RankedUser)pageItems.elementAt(pageList.selectedIndex);
                        // 设置目标页参数并切换状态
                        InfoPage.durationIndex = 11;
                        // InfoPage is configured through statics, which must be set before
                        // nextScreen changes.
                        InfoPage.targetOpenId = selectedUser.openId;
                        // InfoPage reads the leaderboard key as its selected level.
                        InfoPage.selectedLevel = rankKey;
                        GameClient.instance.nextScreen = 32;
                    }
                    break;
                }
                case 1:
                {
                    TextAreaListItem textAreaItem;

                    if (selectedItem instanceof TextAreaListItem) {
                        textAreaItem = (TextAreaListItem)selectedItem;

                        // 处理分页翻页事件
                        if (textAreaItem.textBlock.selectedIndex != -1) {
                            BaseItem selectedButtonItem = (BaseItem)textAreaItem.textBlock.selectableItems.elementAt(textAreaItem.textBlock.selectedIndex);

                            if (selectedButtonItem.text.equals("\u4e0a\u4e00\u9875")) {
                                // "上一页"按钮
                                pageNo--;
                                reloadPage();
                            } else {
                                pageNo++;
                                reloadPage();
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    public final void pointerReleased() {
        super.pointerReleased();
    }

    public final void pointerPressed() {
        super.pointerPressed();
    }

    public final void onBack() {
        GameClient.instance.nextScreen = 1;
    }
}
