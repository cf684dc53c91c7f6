package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import screen.GameView;

/**
 * Challenge list with two tabs, the challenges I started and those against me, each paged
 * separately. Input focus sits on the tab bar or one of the two lists; a row opens the standings
 * of its challenge (HelpDetailPage, state 112).
 */
public final class HelpPage extends Panel {
    /**
     * Page numbers start at 1. After each fetch they take the page the server reports.
     */
    private int mainPage = 1;
    private int mainPageSize = 10;
    private int mainPageCount;
    /**
     * The page the server returned, used to decide which pager links appear.
     */
    private int mainLastPage;

    private int secondPage = 1;
    private int secondPageSize = 10;
    private int secondPageCount;
    private int secondLastPage;

    public ItemList mainList;
    private Vector mainItems;
    // Stays null until the second tab is first opened.
    public ItemList secondList;
    private Vector secondItems;

    private ItemList tabBar;

    // Top of the list area, below the tab bar.
    private int listY;

    public HelpPage() {
        title = "挑战";
        mode = 2;

        // The first page of my challenges is fetched on the calling thread, before the page is
        // shown.
        loadMainChallenges();

        font = Input.smallFont;
        // The list area starts 2 pixels below hitY, after the 25-pixel tab bar.
        listY = hitY + 2;
        tabBar = createRow("我发起的", "向我挑战的", hitX, listY, hitWidth, 25, 6);
        tabBar.focused = true;
        // The tab bar starts with focus, so the list is added hidden.
        tabBar.selectFirst();
        listY += 25;

        buildMainList();
        addChild(mainList);
        mainList.focused = false;
    }

    // Type 0: the challenges I started.
    private void loadMainChallenges() {
        // This blocks the calling thread until the server answers.
        mainItems = GameClient.getChallengeList(0, mainPage, mainPageSize);
        mainPageCount = GameClient.pageCount;
        mainLastPage = GameClient.currentPage;
        // Adopting the server's page makes a request past either end settle on a page that exists.
        mainPage = mainLastPage;
    }

    /**
     * Only one element holds focus: the tab bar when focused, otherwise the list of the selected
     * tab.
     */
    public final void processKeys() {
        super.processKeys();
        if (tabBar.focused) {
            tabBar.processKeys();
            // DOWN enters the list of the selected tab.
            if (GameView.pressedAction == Canvas.DOWN) {
                // secondList is null until the second tab has loaded, and then DOWN does nothing.
                ItemList list = tabBar.selectedIndex == 0 ? mainList : secondList;
                if (list != null) {
                    tabBar.focused = false;
                    list.focused = true;
                    list.selectFirst();
                }
            }
            return;
        }
        if (mainList != null && mainList.focused) {
            handleListKeys(mainList);
            return;
        }
        if (secondList != null && secondList.focused) {
            handleListKeys(secondList);
        }
    }

    // UP on the first row hands focus back to the tab bar; the list handles other keys.
    private void handleListKeys(ItemList list) {
        if (GameView.pressedAction != Canvas.UP || list.selectedIndex != 0) {
            list.processKeys();
            return;
        }
        // The row's inner link list loses focus as well, so no link stays highlighted.
        if (list.getSelectedItem() instanceof TextAreaListItem) {
            ((TextAreaListItem) list.getSelectedItem()).textBlock.focused = false;
        }
        tabBar.focused = true;
        list.focused = false;
        // -1 leaves no row selected while the tab bar has focus.
        list.selectIndex(-1);
    }

    public final void onAction(Object source, int code) {
        super.onAction(source, code);
        if (source == tabBar) {
            if (tabBar.selectedIndex == 0) {
                // My challenges are rebuilt from mainItems without fetching again.
                children.removeElement(secondList);
                children.removeElement(mainList);
                buildMainList();
                children.addElement(mainList);
                mainList.focused = false;
                if (secondList != null) {
                    secondList.focused = false;
                }
            } else if (tabBar.selectedIndex == 1) {
                // The first visit loads the second tab on a background thread.
                if (secondList == null) {
                    // secondList is not built here, so the tab shows nothing new until the load
                    // finishes.
                    reloadSecondPage();
                    return;
                }
                children.removeElement(mainList);
                children.removeElement(secondList);
                buildSecondList();
                children.addElement(secondList);
                mainList.focused = false;
                secondList.focused = false;
            }
        } else if (source == mainList) {
            BaseItem item = mainList.getSelectedItem();
            // Kind 0 is a challenge row and kind 1 the pager. Kind 2, the empty placeholder, does
            // nothing.
            if (item.kind == 0) {
                openStandings((DetailRecord) mainItems.elementAt(mainList.selectedIndex));
            } else if (item.kind == 1 && ((TextAreaListItem) item).textBlock.selectedIndex != -1) {
                if (isPreviousPage((TextAreaListItem) item)) {
                    mainPage--;
                } else {
                    mainPage++;
                }
                reloadMainPage();
            }
        } else if (source == secondList) {
            BaseItem item = secondList.getSelectedItem();
            if (item.kind == 0) {
                openStandings((DetailRecord) secondItems.elementAt(secondList.selectedIndex));
            } else if (item.kind == 1 && ((TextAreaListItem) item).textBlock.selectedIndex != -1) {
                if (isPreviousPage((TextAreaListItem) item)) {
                    secondPage--;
                } else {
                    secondPage++;
                }
                reloadSecondPage();
            }
        }
    }

    // Rows are appended in the order of their vector, so the list index is the vector index.
    private static void openStandings(DetailRecord record) {
        HelpDetailPage.challenge = record;
        // 112 is the standings state that opens HelpDetailPage.
        GameClient.instance.nextScreen = 112;
    }

    // The pager row holds only 上一页 and 下一页, so any other link means next page.
    private static boolean isPreviousPage(TextAreaListItem row) {
        // Paging direction depends on this label matching the one in Geometry.layoutList.
        return ((BaseItem) row.textBlock.selectableItems.elementAt(row.textBlock.selectedIndex)).text.equals("上一页");
    }

    private void buildMainList() {
        mainList = buildList(mainItems, mainPageCount, mainLastPage);
    }

    public final void buildSecondList() {
        secondList = buildList(secondItems, secondPageCount, secondLastPage);
    }

    /**
     * Builds a new list each call; callers remove the old one from children first. Each row shows
     * the challenge, its sponsor and level, then its state.
     */
    private ItemList buildList(Vector records, int pageCount, int currentPage) {
        ItemList list = new ItemList();
        list.setWidth(hitWidth);
        list.closeOnEnd = true;
        list.focused = false;
        list.listener = this;
        for (int i = 0; i < records.size(); i++) {
            DetailRecord record = (DetailRecord) records.elementAt(i);
            TextAreaListItem row = new TextAreaListItem();
            row.width = list.contentWidth;
            ListScreen txt = new ListScreen();
            txt.paddingRight = 5;
            txt.paddingBottom = 2;
            txt.paddingTop = 2;
            txt.font = Input.smallFont;
            txt.clipEnabled = false;
            row.layoutText(txt);
            txt.addItemWithStyle(record.name, 0x59A9DE);
            txt.addItemWithStyle("发起人:" + record.source, 0);
            txt.addInlineItemWithStyle(record.subtitle, 0);
            txt.addItemWithStyle(record.summary, 0);
            txt.focused = false;
            row.layoutText(txt);
            list.appendItem(row);
            row.layoutText(txt);
        }
        // An empty page gets a placeholder row and no pager.
        if (records.size() == 0) {
            list.appendItem(Geometry.createEmptyItem(list.contentWidth, (byte) (width / 40)));
        } else {
            Geometry.layoutList(list, width, pageCount, currentPage);
        }
        // listY is hitY + 27, so the height is hitHeight - hitY - 2. With hitY 30 and hitHeight
        // 280, the list starts at 57 and is 248 high.
        list.setBounds(hitX, listY, hitWidth, hitHeight + 25 - listY);
        return list;
    }

    // My challenges are paged on the calling thread.
    private void reloadMainPage() {
        // mainPage has already been moved by onAction, and the fetch replaces it with the server's
        // page.
        loadMainChallenges();
        children.removeElement(mainList);
        buildMainList();
        addChild(mainList);
        // After paging, focus stays in the list on its first row.
        mainList.focused = true;
        mainList.selectFirst();
    }

    private void reloadSecondPage() {
        // The loading indicator is raised before the worker thread starts the fetch.
        GameClient.showLoading();
        (new ItemDeleteWorker(this)).start();
    }

    public final void onBack() {
        GameClient.instance.nextScreen = 0;
    }

    // 加载当前页的向我挑战列表 (type 1)
    static void reloadSecondChallenges(HelpPage page) {
        // Fetches type 1 for secondPage. The list is not rebuilt here.
        page.secondItems = GameClient.getChallengeList(1, page.secondPage, page.secondPageSize);
        page.secondPageCount = GameClient.pageCount;
        page.secondLastPage = GameClient.currentPage;
        page.secondPage = page.secondLastPage;
    }
}
