/*
 * Shows one page of player search results and lets the user page through them, add a result as a
 * friend, or open its detail screen. setSearchParams must be called before this page is
 * constructed, because the constructor fetches results through GameClient.findPlayers with those
 * static values and then builds the list from them. Each result row holds a name, a location and
 * two links, and onAction depends on their order: the first adds a friend, the second opens
 * details through AboutPage's static fields. Paging changes page and then starts a
 * DeleteItemThread behind the loading indicator.
 */
package unnamed;

import java.util.Vector;
import screen.GameView;

public final class ExitPage extends Panel {

    // constructor
    public ExitPage()
    {
        mode = 2;
        title = "搜索结果";
        // Must run before buildList, which reads results, pageCount and currentPage.
        fetchResults();
        buildList();
        addChild(list);
        list.focused = true;
        list.selectIndex(0);
    }

    // static functions
    public static void setSearchParams(String name, String phone)
    {
        searchName = name;
        searchPhone = phone;
    }

    // behaviors
    // ================= build list layout=================
    void buildList()
    {
        // ================= create list=================
        list = new ItemList();
        list.setWidth(width);
        list.closeOnEnd = true;
        list.setBounds(hitX, hitY, hitWidth, hitHeight);

        // ================= append items=================
        for (int index = 0; index < results.size(); index++)
        {
            // Every element of results is cast to RankedUser. A row's list index equals its index
            // in results, and onAction relies on that.
            RankedUser data = (RankedUser)results.elementAt(index);
            // ================= create item=================
            TextAreaListItem item = new TextAreaListItem();
            item.width = list.width;

            // ================= create internal list=================
            ListScreen holder = new ListScreen();
            holder.paddingRight = 5;
            holder.paddingBottom = 2;
            holder.paddingTop = 2;
            holder.font = Input.smallFont;
            holder.clipEnabled = false;
            // layoutText is applied here to the still empty holder. It is applied twice more
            // below: once after the holder is filled and once after the item is appended to the
            // list.
            item.layoutText(holder);

            // ================= create trailing text =================
            holder.addItemWithStyle(data.userName, 0);
            // Province and city are joined with no separator.
            BaseItem location = new BaseItem(0, data.province + data.city, holder.font);
            holder.placeAfterLast(location);
            // x is set after placeAfterLast, so the location starts at the middle column.
            location.x = list.width / 2;
            // ================= create trailing button=================
            holder.selectableItems.addElement(holder.addItemWithStyle("添加好友", Geometry.LINK_COLOR));
            BaseItem viewButton = new BaseItem(Geometry.LINK_COLOR, "查看", holder.font);
            holder.placeAfterLast(viewButton);
            viewButton.x = list.width / 2;
            holder.selectableItems.addElement(holder.items.lastElement());
            holder.focused = false;
            // update internal list

             holder.selectIndex(0);
             item.layoutText(holder);

            // update list
            list.appendItem(item);
            item.layoutText(holder);
        }

        // With no results, a single placeholder item is added instead of the paging layout, with
        // width/40 passed as a byte.
        if(results.size() == 0)
        {
            BaseItem empty = Geometry.createEmptyItem(list.width,(byte) (width/40));
            list.appendItem(empty);
        }
        else
        {
            Geometry.layoutList(list, width, pageCount, currentPage);
        }
    }

    //================= load next page=================
    private void loadNextPage()
    {
        // Callers change page before calling this. The thread started here runs apart from the
        // key-handling thread while the loading indicator shows.
        GameClient.showLoading();
        Thread thread = new DeleteItemThread(this);
        thread.start();
    }

    void fetchResults()
    {
        // page and perPage choose the slice to fetch. pageCount and currentPage are read from
        // GameClient right after the call, and page is then overwritten with currentPage, so later
        // page++ or page-- start from the page the client reports.
        results = GameClient.findPlayers(searchName, searchPhone, page, perPage);
        pageCount = GameClient.pageCount;
        currentPage = GameClient.currentPage;
        page = currentPage;
    }

    // screen def functions
    public final void processKeys()
    {
        super.processKeys();
        if(list.focused)
        {
            // Runs before list.processKeys, so for repeat action 1 on index 0 the index is first
            // moved to the last item; with 4 items, index 0 becomes 3.
            switch(GameView.repeatAction)
            {
            case 1:
                // wrap from the first item to the last one
                if(list.selectedIndex == 0)
                    list.selectedIndex = (short)(list.items.size() - 1);
                break;
            }
        }
        // Focus is forced back on after every key, whatever super.processKeys did.
        list.focused = true;
        list.processKeys();
    }

    public final void onAction(Object source, int code)
    {
        super.onAction(source, code);
        if(source == list)
        {
            BaseItem selected = list.getSelectedItem();
            // Kind 0 is a result row and kind 1 the paging row.
            switch(selected.kind)
            {
            case 0:
                // Index 0 in the row's text block is the add-friend link. The break after adding
                // skips the detail-screen branch.
                if(((TextAreaListItem)list.getSelectedItem()).textBlock.selectedIndex == 0)
                {
                    GameClient.addFriend(((RankedUser)results.elementAt(list.selectedIndex)).openId);
                    break;
                }
                // The detail data and title are handed over through AboutPage's static fields
                // before the screen switch.
                AboutPage.userData = (RankedUser)results.elementAt(list.selectedIndex);
                AboutPage.pageTitle = "好友搜索结果";
                GameClient.instance.nextScreen = 111;
                break;

            case 1:
                {
                    TextAreaListItem row = (TextAreaListItem)selected;
                    // Nothing happens when no paging link is selected (-1). A link whose text is
                    // 上一页 decrements page, and any other link increments it.
                    if(row.textBlock.selectedIndex != -1)
                        if(((BaseItem)row.textBlock.selectableItems.elementAt(row.textBlock.selectedIndex)).text.equals("上一页"))
                        {
                            page--;
                            loadNextPage();
                        } else
                        {
                            page++;
                            loadNextPage();
                        }
                    break;
                }
            }
        }
    }

    public final void onBack()
    {
        GameClient.instance.nextScreen = 52;
    }

    // fields
    private int page = 1;
    private int perPage = 10;
    private int pageCount;
    private int currentPage;
    private Vector results;
    public ItemList list;
    /**
     * These are static, so the terms set by setSearchParams persist across instances and are
     * reused by every fetch, including page changes.
     */
    private static String searchName;
    private static String searchPhone;




}
