/*
 * Shows leaderboard categories as a list of links. It loads every TitleInfo into rankItems and
 * shows those whose iconPath is "-1". On a choice it looks for entries whose iconPath equals the
 * chosen entry's detail: if there are any, they replace the list in place as a sub-level;
 * otherwise a detail of "0" opens screen 12 and any other detail opens ItemPage on screen 11. Back
 * sets screen 0 from any level.
 */
package unnamed;

import java.util.Vector;

// 排行榜首页 Panel（第一级）—— 显示 iconPath 为 "-1" 的榜单，可进入子榜单或具体榜单
public final class ListPage extends Panel
{
    /**
     * Stays null when rankItems is null, since the list is then never built.
     */
    private ItemList rankList;                       // 榜单列表控件

    /**
     * Filled by the load step, not by this class; while it is null the constructor builds nothing
     * and processKeys returns early.
     */
    public static Vector rankItems;                   // 全部榜单类型列表（TitleInfo 元素）
    /**
     * Row i of rankList is element i here, and onAction relies on that.
     */
    private Vector filteredItems;                      // 当前显示的榜单列表

    public ListPage() {
        title = "\u6392\u884c";  // "排行"
        mode = 2;
        try {
            // 加载排行榜类型
            GameClient.loadLeaderboardTypes();
        } catch (Exception e) {
            // One more attempt is made after an exception; if that fails too, the error is only
            // printed and rankItems keeps whatever value it had.
            try {
                GameClient.loadLeaderboardTypes();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // 如果加载成功，过滤出首页榜单（iconPath="-1"）
        if (rankItems != null) {
            filteredItems = filterByKey("-1");
        }

        if (rankItems != null) {
            buildRankList();
            addChild(rankList);
            rankList.focused = true;
            rankList.selectIndex(0);
        }
    }

    // 构建榜单列表
    private void buildRankList() {
        rankList = new ItemList();
        rankList.setWidth(width);
        rankList.closeOnEnd = false;
        rankList.setBounds(hitX, hitY, hitWidth, hitHeight);

        int count = filteredItems.size();

        for (int i = 0; i < count; i++) {
            TitleInfo entry = (TitleInfo)filteredItems.elementAt(i);

            TextAreaListItem row = new TextAreaListItem();
            row.width = rankList.contentWidth;

            ListScreen label = new ListScreen();
            label.paddingLeft = 10;
            label.paddingRight = (byte)(width / 40);
            label.paddingBottom = 3;
            label.paddingTop = 3;
            label.font = Input.largeFont;
            label.clipEnabled = false;
            row.layoutText(label);

            final BaseItem titleItem = label.addItemWithStyle(entry.title, Geometry.LINK_COLOR);
            titleItem.font = Input.largeFont;
            // Adding the title to selectableItems makes it selectable at index 0, which onAction checks.
            label.selectableItems.addElement(label.items.lastElement());
            label.focused = false;
            label.selectIndex(0);

            row.layoutText(label);
            rankList.appendItem(row);
            row.layoutText(label);
        }
    }

    // 按 iconPath 过滤，返回匹配的 TitleInfo 列表
    private static Vector filterByKey(String key) {
        Vector result = new Vector();
        int total = rankItems.size();

        for (int i = 0; i < total; i++) {
            TitleInfo entry = (TitleInfo)rankItems.elementAt(i);
            if (entry.iconPath.equals(key)) {
                result.addElement(entry);
            }
        }
        return result;
    }

    public final void processKeys() {
        super.processKeys();
        if (rankItems == null) return;
        rankList.processKeys();
    }

    public final void onAction(Object source, int code) {
        super.onAction(source, code);

        if (source == rankList) {
            BaseItem selectedItem = rankList.getSelectedItem();
            if (selectedItem instanceof TextAreaListItem) {
                // Acts only when the row's title link is the selected one.
                if (((TextAreaListItem)selectedItem).textBlock.selectedIndex == 0) {
                    TitleInfo selectedEntry = (TitleInfo)filteredItems.elementAt(rankList.selectedIndex);

                    // 过滤出 iconPath == selectedEntry.detail 的榜单（即二级子榜单）
                    Vector subItems = filterByKey(selectedEntry.detail);

                    if (subItems.size() != 0) {
                        // 有子榜单 — 显示二级列表
                        filteredItems = subItems;
                        // The old list must be removed first, because buildRankList replaces the
                        // rankList field with a new list.
                        children.removeElement(rankList);
                        buildRankList();

                        rankList.focused = true;
                        rankList.selectFirst();
                        addChild(rankList);
                    } else {
                        // detail 为 "0" 时进入 PlayPage
                        if (selectedEntry.detail.equals("0")) {
                            // PlayPage's statics are set before nextScreen changes.
                            PlayPage.titleText = selectedEntry.title;
                            PlayPage.rankEntries = null;
                            PlayPage.selectedName = selectedEntry.detail;
                            GameClient.instance.nextScreen = 12;
                        } else {
                            // 进入榜单页（具体排行榜）
                            ItemPage.rankKey = selectedEntry.detail;
                            ItemPage.rankName = selectedEntry.subtitle;
                            ItemPage.pageTitle = selectedEntry.title;
                            GameClient.instance.nextScreen = 11;
                        }
                    }
                }
            }
        }
    }

    public final void onBack() {
        GameClient.instance.nextScreen = 0;
    }
}
