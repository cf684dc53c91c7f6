/*
 * Builds and runs a message page with a send button, a two-tab row and either the personal or the
 * system message list. Personal messages are held in the static myMessages, which loadMessageCache
 * fills from GameClient and matches against a local table of stored names. System messages are
 * held in sysMessages or moreSysMessages, which loadPageData fills. loadMyMessages and
 * loadSysMessages rebuild a list from its cache, and reloads run on MessageRefreshThread or
 * SysMsgReloadThread behind a loading indicator. onAction dispatches on the source list, then on
 * the row kind, then on the chosen link's index; deletion waits for a confirm dialog and then runs
 * deleteSelected.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import screen.GameView;

/**
 * Message screen with a send button, a two-entry bar and one message list below them. Only one of
 * the two lists is a child at a time. The focused flags decide which part gets keys in update.
 */
public final class RankPage extends Panel {
    /**
     * Static, so the personal-message page carries over between instances. Every load overwrites
     * it with GameClient.currentPage, and onAction steps it by one.
     */
    private static int pageStart = 1;
    /**
     * Number of personal messages requested per page.
     */
    private static int pageSize = 10;
    /**
     * Page count reported by GameClient after the last personal load; it is passed to layoutList
     * together with lastId.
     */
    private static int msgTotal;
    /**
     * Copy of pageStart taken after each personal load.
     */
    private static int lastId;
    /**
     * Page of the system list for this instance only. loadPageData replaces it with
     * GameClient.currentPage.
     */
    private int pageNo;
    /**
     * Number of system messages requested per page.
     */
    private int pageItemCount;
    /**
     * Page count and page from the last loadPageData; only the full system view uses them, in
     * layoutList.
     */
    private int cachedTotal;
    private int cachedLast;
    /**
     * Tab row: index 0 shows the personal list and index 1 the system list.
     */
    private ItemList bottomBar;
    public ItemList myMsgList;
    public ItemList sysMsgList;
    /**
     * Shared by all instances. An entry with count 1 is flagged: its row gets the new-message
     * image and its name is stored in the local table.
     */
    public static Vector myMessages;
    public static Vector sysMessages;
    public static Vector moreSysMessages;
    /**
     * Set in onAction and read by deleteSelected once deletion is confirmed.
     */
    public static UserProfile selectedMsg = null;
    /**
     * Chooses which system cache loadSysMessages, loadPageData and onAction use; once "查看更多" sets
     * it, it stays set for this instance.
     */
    boolean showAllSys;
    private Button sendMsgBtn;
    /**
     * Local table from Geometry.loadTable, keyed by message name; deleteMessage reads its values
     * as Integer record ids.
     */
    private static Hashtable readMsgs;
    /**
     * Running y cursor: the constructor moves it past the button and the tab row, and both lists
     * start at its final value.
     */
    private int listY;

    public RankPage() {
        pageNo = 1;
        pageItemCount = 10;
        showAllSys = false;
        // The system tab fetches its new messages again on its first opening in this page.
        sysMessages = null;
        mode = 2;
        title = "消息";
        // The personal cache is loaded first, because loadMyMessages below reads myMessages.
        loadMessageCache();
        font = Input.smallFont;
        // Layout down from the top of the hit area: a 2-pixel gap, the 21-pixel button, a 2-pixel
        // gap and the 25-pixel tab row. With hitY 30 the button sits at 32, the row at 55 and the
        // list at 80.
        listY = hitY;
        listY += 2;
        sendMsgBtn = new Button("发消息", Input.textFont, Input.textFont.stringWidth("发消息"));
        sendMsgBtn.style = 1;
        // Centres the button horizontally in the hit area.
        sendMsgBtn.x = this.hitX + (this.hitWidth - this.sendMsgBtn.width) / 2;
        sendMsgBtn.y = this.listY;
        sendMsgBtn.height = 21;
        sendMsgBtn.highlighted = false;
        this.addChild(this.sendMsgBtn);
        this.listY += this.sendMsgBtn.height;
        this.listY += 2;
        this.bottomBar = this.createRow("我的消息", "系统消息", this.hitX, this.listY, this.hitWidth, 25, 6);
        // The first tab is selected, matching the personal list added below.
        this.bottomBar.selectFirst();
        this.listY += 25;
        this.loadMyMessages();
        this.addChild(this.myMsgList);
        // The list starts unfocused; update only passes it keys once focused is set.
        this.myMsgList.focused = false;
    }

    /**
     * Replaces myMsgList with a new list built from myMessages; callers remove the old list from
     * children and add the new one themselves, since this method does neither.
     */
    public final void loadMyMessages() {
        myMsgList = new ItemList();
        myMsgList.setWidth(super.hitWidth);
        myMsgList.closeOnEnd = true;
        myMsgList.focused = false;
        myMsgList.listener = this;
        // Each message becomes a row that wraps its own ListScreen: description and time on the
        // first line, the note wrapped to the block's content width, then the "查看" and "删除" links.
        for (int i = 0; i < RankPage.myMessages.size(); ++i) {
            final UserProfile messageInfo = (UserProfile)RankPage.myMessages.elementAt(i);
            final TextAreaListItem itemRow = new TextAreaListItem();
            itemRow.width = this.myMsgList.contentWidth;
            final ListScreen textLayout = new ListScreen();
            textLayout.paddingRight = 5;
            textLayout.paddingBottom = 2;
            textLayout.paddingTop = 2;
            textLayout.font = Input.smallFont;
            textLayout.clipEnabled = false;
            itemRow.layoutText(textLayout);
            // The two branches differ only in the new-message image that a flagged message gets
            // after its description.
            if (messageInfo.count == 1) {
                textLayout.addItemWithStyle(messageInfo.description, 0);
                textLayout.placeAfterLast(new ImageItem(GameClient.imageNewMessage));
                textLayout.addInlineItemWithStyle(Geometry.formatTime(messageInfo.extraText), 0);
                String[] lines = Geometry.splitText(messageInfo.note, textLayout.font, textLayout.contentWidth);
                for (int n = 0; n < lines.length; n++) {
                    textLayout.addItemWithStyle(lines[n], 0);
                }
                final BaseItem viewLink = textLayout.addItemWithStyle("查看", Geometry.LINK_COLOR);
                // Entries join selectableItems in this order, so textBlock.selectedIndex is 0 for "查看" and
                // 1 for "删除" when onAction reads it.
                textLayout.selectableItems.addElement(textLayout.items.lastElement());
                final BaseItem deleteLink = new BaseItem(Geometry.LINK_COLOR, "删除", textLayout.font);
                textLayout.placeAfterLast(deleteLink);
                // Places the delete link 10 pixels right of the view link.
                deleteLink.x = viewLink.x + viewLink.width + 10;
                textLayout.selectableItems.addElement(textLayout.items.lastElement());
                textLayout.focused = false;
            } else {
                textLayout.addItemWithStyle(messageInfo.description, 0);
                textLayout.addInlineItemWithStyle(Geometry.formatTime(messageInfo.extraText), 0);
                String[] lines = Geometry.splitText(messageInfo.note, textLayout.font, textLayout.contentWidth);
                for (int n = 0; n < lines.length; n++) {
                    textLayout.addItemWithStyle(lines[n], 0);
                }
                final BaseItem viewLink = textLayout.addItemWithStyle("查看", Geometry.LINK_COLOR);
                textLayout.selectableItems.addElement(textLayout.items.lastElement());
                final BaseItem deleteLink = new BaseItem(Geometry.LINK_COLOR, "删除", textLayout.font);
                textLayout.placeAfterLast(deleteLink);
                deleteLink.x = viewLink.x + viewLink.width + 10;
                textLayout.selectableItems.addElement(textLayout.items.lastElement());
                textLayout.focused = false;
            }
            // The view link starts out selected in every row.
            textLayout.selectIndex(0);
            itemRow.layoutText(textLayout);
            this.myMsgList.appendItem(itemRow);
            itemRow.layoutText(textLayout);
        }
        // An empty cache gets a placeholder row with padding width / 40 (6 on a 240-wide page);
        // otherwise layoutList receives the page count and page.
        if (RankPage.myMessages.size() == 0) {
            this.myMsgList.appendItem(Geometry.createEmptyItem(this.myMsgList.contentWidth, (byte)(super.width / 40)));
        } else {
            Geometry.layoutList(this.myMsgList, super.width, RankPage.msgTotal, RankPage.lastId);
        }
        // List height runs from listY down to hitHeight + 25: with hitHeight 250 and listY 80 that
        // is 195.
        this.myMsgList.setBounds(this.hitX, this.listY, this.hitWidth, this.hitHeight + 25 - this.listY);
        this.myMsgList.focused = false;
    }

    /**
     * Builds sysMsgList the way loadMyMessages builds its list, from whichever cache showAllSys
     * picks; message rows add no selectable links, so opening one depends only on its row index.
     */
    void loadSysMessages() {
        this.sysMsgList = new ItemList();
        this.sysMsgList.setWidth(super.hitWidth);
        this.sysMsgList.closeOnEnd = true;
        this.sysMsgList.focused = false;
        this.sysMsgList.listener = this;
        Vector sysMessages;
        // Two caches are kept: sysMessages for the short view and moreSysMessages once "查看更多" was
        // chosen. onAction indexes the same one this picks.
        if (this.showAllSys) {
            sysMessages = RankPage.moreSysMessages;
        } else {
            sysMessages = RankPage.sysMessages;
        }
        for (int size = sysMessages.size(), i = 0; i < size; ++i) {
            final UserProfile messageInfo = (UserProfile)sysMessages.elementAt(i);
            final TextAreaListItem itemRow = new TextAreaListItem();
            itemRow.width = this.sysMsgList.contentWidth;
            final ListScreen textLayout = new ListScreen();
            textLayout.paddingRight = 5;
            textLayout.paddingBottom = 2;
            textLayout.paddingTop = 2;
            textLayout.font = Input.smallFont;
            textLayout.clipEnabled = false;
            itemRow.layoutText(textLayout);
            // The header is the fixed label "系统" followed inline by extraText, which is shown
            // without the time formatting that personal rows use.
            textLayout.addItemWithStyle("系统", 0);
            textLayout.addInlineItemWithStyle(messageInfo.extraText, 0);
            String[] lines = Geometry.splitText(messageInfo.note, textLayout.font, textLayout.contentWidth);
            for (int n = 0; n < lines.length; n++) {
                textLayout.addItemWithStyle(lines[n], 0);
            }
            textLayout.focused = false;
            textLayout.selectIndex(0);
            itemRow.layoutText(textLayout);
            this.sysMsgList.appendItem(itemRow);
            itemRow.layoutText(textLayout);
        }
        // Full view: a placeholder when empty, otherwise layoutList with the cached page data.
        // Short view: a placeholder with a hint when empty, and in every case a final row holding
        // the "查看更多" link.
        if (this.showAllSys) {
            if (RankPage.moreSysMessages.size() == 0) {
                this.sysMsgList.appendItem(Geometry.createEmptyItem(this.sysMsgList.contentWidth, (byte)(super.width / 40)));
            } else {
                Geometry.layoutList(this.sysMsgList, super.width, this.cachedTotal, this.cachedLast);
            }
        } else {
            if (RankPage.sysMessages.size() == 0) {
                this.sysMsgList.appendItem(Geometry.createEmptyItem(this.sysMsgList.contentWidth, (byte)(super.width / 40), "没有最新的系统消息，请点击查看更多"));
            }
            final TextAreaListItem moreRow = new TextAreaListItem();
            // Kind 1 sends a selection on this row to the link branch of onAction instead of the
            // message branch.
            moreRow.kind = 1;
            moreRow.width = this.sysMsgList.contentWidth;
            final ListScreen moreBlock = new ListScreen();
            // Padding here scales with the page width (6 at width 240), whereas message rows use a
            // fixed 5.
            moreBlock.paddingRight = (byte)(super.width / 40);
            moreBlock.paddingBottom = 2;
            moreBlock.paddingTop = 2;
            moreBlock.font = Input.smallFont;
            moreBlock.clipEnabled = false;
            moreRow.layoutText(moreBlock);
            moreBlock.addItem("");
            moreBlock.addAfterLastWithStyle("查看更多", Geometry.LINK_COLOR);
            // The link is the block's only selectable entry, at index 0, and onAction matches it
            // by its text.
            moreBlock.selectableItems.addElement(moreBlock.items.lastElement());
            moreBlock.selectIndex(0);
            moreRow.layoutText(moreBlock);
            this.sysMsgList.appendItem(moreRow);
            moreRow.layoutText(moreBlock);
        }
        this.sysMsgList.setBounds(this.hitX, this.listY, this.hitWidth, this.hitHeight + 25 - this.listY);
        this.sysMsgList.focused = false;
    }

    /**
     * Static, so MessageRefreshThread can also call it. Fetches page pageStart of pageSize
     * messages, keeps GameClient's page data, then aligns the flags with the local table.
     */
    static void loadMessageCache() {
        RankPage.myMessages = GameClient.getMessageList(RankPage.pageStart, RankPage.pageSize);
        RankPage.msgTotal = GameClient.pageCount;
        RankPage.pageStart = GameClient.currentPage;
        // pageStart takes the page GameClient actually returned, so the next step by one starts from
        // there.
        RankPage.lastId = RankPage.pageStart;
        System.out.println("......handleMsgs..........1");
        // The table is read before the loop so containsKey sees names stored earlier.
        RankPage.readMsgs = Geometry.loadTable();
        System.out.println("......handleMsgs..........2:" + RankPage.readMsgs.size());
        // New unread messages are stored locally; messages still stored stay flagged as unread
        for (int size = RankPage.myMessages.size(), i = 0; i < size; ++i) {
            final UserProfile messageInfo = (UserProfile)RankPage.myMessages.elementAt(i);
            if (messageInfo.count == 1) {
                System.out.println("write...1:" + messageInfo.name);
                Geometry.writeMessage(messageInfo.name);
                System.out.println("write...2");
            } else if (RankPage.readMsgs.containsKey(messageInfo.name)) {
                messageInfo.count = 1;
            }
        }
        // Read again after the writes so deleteMessage can find record ids for names stored in
        // this pass.
        RankPage.readMsgs = Geometry.loadTable();
    }

    /**
     * Routes keys along a focus chain of send button, tab row and the shown list, with exactly one
     * of them holding focus; moves use pressedAction.
     */
    @Override
    public final void processKeys() {
        super.processKeys();
        // While the button is highlighted, DOWN hands focus to the tab row and every other key
        // goes to the button.
        if (this.sendMsgBtn.highlighted) {
            if (GameView.pressedAction == Canvas.DOWN) {
                this.sendMsgBtn.highlighted = false;
                this.bottomBar.focused = true;
                return;
            }
            this.sendMsgBtn.processKeys();
        } else {
            if (this.bottomBar.focused) {
                if (GameView.pressedAction == Canvas.UP) {
                    this.bottomBar.focused = false;
                    this.sendMsgBtn.highlighted = true;
                    return;
                }
                // DOWN enters the list of the selected tab on its first row; the system tab does
                // nothing until its list exists.
                if (GameView.pressedAction == Canvas.DOWN) {
                    if (this.bottomBar.selectedIndex == 0) {
                        this.bottomBar.focused = false;
                        this.myMsgList.focused = true;
                        this.myMsgList.selectFirst();
                        return;
                    }
                    if (this.bottomBar.selectedIndex == 1 && this.sysMsgList != null) {
                        this.bottomBar.focused = false;
                        this.sysMsgList.focused = true;
                        this.sysMsgList.selectFirst();
                        return;
                    }
                } else {
                    // The bar takes 2 and 5 (move) and 8 (open a tab); other keys are dropped.
                    if (GameView.pressedAction == Canvas.LEFT || GameView.pressedAction == Canvas.RIGHT || GameView.pressedAction == Canvas.FIRE) {
                        this.bottomBar.processKeys();
                        return;
                    }
                    return;
                }
            } else if (this.myMsgList != null && this.myMsgList.focused) {
                // Focus returns to the bar on UP at the first row, or at once when the list
                // has no rows.
                if ((this.myMsgList.selectedIndex != 0 || GameView.pressedAction != Canvas.UP) && this.myMsgList.items.size() != 0) {
                    this.myMsgList.processKeys();
                    return;
                }
                // Focus returns to the bar, the row's links lose their highlight, and the
                // selection is cleared to -1 before scrolling.
                this.bottomBar.focused = true;
                this.myMsgList.focused = false;
                ((TextAreaListItem)this.myMsgList.getSelectedItem()).textBlock.focused = false;
                this.myMsgList.selectedIndex = -1;
                this.myMsgList.scrollToSelection();
            } else if (this.sysMsgList != null && this.sysMsgList.focused) {
                // Same handoff as for the personal list.
                if ((this.sysMsgList.selectedIndex != 0 || GameView.pressedAction != Canvas.UP) && this.sysMsgList.items.size() != 0) {
                    this.sysMsgList.processKeys();
                    return;
                }
                this.bottomBar.focused = true;
                this.sysMsgList.focused = false;
                ((TextAreaListItem)this.sysMsgList.getSelectedItem()).textBlock.focused = false;
                this.sysMsgList.selectedIndex = -1;
                this.sysMsgList.scrollToSelection();
            }
        }
    }

    @Override
    public final void onAction(final Object source, final int code) {
        super.onAction(source, code);
        // Cleared first; only the branches that open or pick a message set it again.
        RankPage.selectedMsg = null;
        if (source == this.myMsgList) {
            final BaseItem selectedItem = this.myMsgList.getSelectedItem();
            switch (selectedItem.kind) {
                case 0: {
                    final TextAreaListItem itemRow = (TextAreaListItem)this.myMsgList.getSelectedItem();
                    // The row index doubles as the index into myMessages, since rows are appended
                    // in cache order.
                    RankPage.selectedMsg = (UserProfile)RankPage.myMessages.elementAt(this.myMsgList.selectedIndex);
                    // For a flagged message, the first entry drops its local record and
                    // clears the flag before the screen changes.
                    if (RankPage.selectedMsg.count == 1) {
                        if (itemRow.textBlock.selectedIndex == 0) {
                            deleteMessage(RankPage.selectedMsg.name);
                            RankPage.selectedMsg.count = 0;
                            MessageDetailScreen.message = RankPage.selectedMsg;
                            MessageDetailScreen.messageKind = 0;
                            GameClient.instance.nextScreen = 16;
                            return;
                        }
                        if (itemRow.textBlock.selectedIndex == 1) {
                            this.confirmDelete();
                            return;
                        }
                        // Any other link index in a flagged row also asks for confirmation, while
                        // an unflagged row ignores it.
                        this.confirmDelete();
                        return;
                    } else {
                        if (itemRow.textBlock.selectedIndex == 0) {
                            MessageDetailScreen.message = RankPage.selectedMsg;
                            MessageDetailScreen.messageKind = 0;
                            GameClient.instance.nextScreen = 16;
                            return;
                        }
                        if (itemRow.textBlock.selectedIndex == 1) {
                            this.confirmDelete();
                            return;
                        }
                        return;
                    }
                }
                case 1: {
                    final TextAreaListItem pagerRow = (TextAreaListItem)selectedItem;
                    if (pagerRow.textBlock.selectedIndex != -1) {
                        // Only "上一页" steps back; any other link in this row steps forward.
                        // Example: pageStart 3 becomes 2, and loadMessageCache then sets it to the
                        // page GameClient returns.
                        if (((BaseItem)pagerRow.textBlock.selectableItems.elementAt(pagerRow.textBlock.selectedIndex)).text.equals("上一页")) {
                            System.out.println("...prePage");
                            --RankPage.pageStart;
                            this.refreshMyMessages();
                            return;
                        }
                        System.out.println("...nextPage");
                        ++RankPage.pageStart;
                        this.refreshMyMessages();
                        return;
                    } else {
                        return;
                    }
                }
            }
        } else if (source == this.sysMsgList) {
            final BaseItem selectedSysItem = this.sysMsgList.getSelectedItem();
            switch (selectedSysItem.kind) {
                case 0: {
                    // Only TextAreaListItem selections open a message. The index picks from the cache that
                    // loadSysMessages used.
                    if (selectedSysItem instanceof TextAreaListItem) {
                        this.sysMsgList.getSelectedItem();
                        if (this.showAllSys) {
                            RankPage.selectedMsg = (UserProfile)RankPage.moreSysMessages.elementAt(this.sysMsgList.selectedIndex);
                        } else {
                            RankPage.selectedMsg = (UserProfile)RankPage.sysMessages.elementAt(this.sysMsgList.selectedIndex);
                        }
                        MessageDetailScreen.message = RankPage.selectedMsg;
                        MessageDetailScreen.messageKind = 1;
                        GameClient.instance.nextScreen = 16;
                        return;
                    }
                    return;
                }
                case 1: {
                    final TextAreaListItem pagerRow = (TextAreaListItem)selectedSysItem;
                    if (pagerRow.textBlock.selectedIndex != -1) {
                        final BaseItem link = (BaseItem)pagerRow.textBlock.selectableItems.elementAt(pagerRow.textBlock.selectedIndex);
                        if (link.text.equals("上一页")) {
                            System.out.println("...prePage");
                            // Steps the system page; loadPageData later overwrites pageNo with the
                            // page GameClient reports.
                            --this.pageNo;
                            this.refreshSysMessages();
                            return;
                        }
                        if (link.text.equals("下一页")) {
                            System.out.println("...nextPage");
                            ++this.pageNo;
                            this.refreshSysMessages();
                            return;
                        }
                        if (link.text.equals("查看更多")) {
                            // Switches this instance to the full system view and fetches it.
                            this.showAllSys = true;
                            this.refreshSysMessages();
                            return;
                        }
                        return;
                    }
                    else {
                        return;
                    }
                }
            }
        } else {
            if (source == this.bottomBar) {
                // Tab 0 rebuilds the personal list from the cache without fetching, and focus
                // stays on the bar.
                if (this.bottomBar.selectedIndex == 0) {
                    this.children.removeElement(this.myMsgList);
                    this.children.removeElement(this.sysMsgList);
                    this.loadMyMessages();
                    this.children.addElement(this.myMsgList);
                    this.myMsgList.focused = false;
                    if (this.sysMsgList != null) {
                        this.sysMsgList.focused = false;
                        return;
                    }
                } else if (this.bottomBar.selectedIndex == 1) {
                    // Tab 1 fetches on its first use, because the constructor clears sysMessages,
                    // and rebuilds from the cache after that.
                    if (RankPage.sysMessages == null) {
                        this.refreshSysMessages();
                        return;
                    }
                    this.children.removeElement(this.myMsgList);
                    this.children.removeElement(this.sysMsgList);
                    this.loadSysMessages();
                    this.children.addElement(this.sysMsgList);
                    this.sysMsgList.focused = false;
                    this.myMsgList.focused = false;
                }
            } else if (source == this.sendMsgBtn) {
                System.out.println("sendMsgBtn perss");
                // Sets nextScreen 5, the same number the main menu uses for its fourth entry.
                GameClient.instance.nextScreen = 5;
                return;
            }
        }
    }

    private void refreshMyMessages() {
        // MessageRefreshThread hides this indicator once the list has been reloaded and rebuilt.
        GameClient.showLoading();
        new MessageRefreshThread(this).start();
    }

    private void refreshSysMessages() {
        // Shows the loading indicator and starts SysMsgReloadThread with this page.
        GameClient.showLoading();
        new SysMsgReloadThread(this).start();
    }

    private static void deleteMessage(final String s) {
        // Deletes the local record whose id readMsgs holds for this name, then rereads the table
        // so it matches storage.
        Geometry.deleteRecord(((Integer)RankPage.readMsgs.get(s)).intValue());
        RankPage.readMsgs = Geometry.loadTable();
    }

    private void confirmDelete() {
        // Places a confirm dialog bound to this page in overlay slot 1.
        final ReloadCommand confirmDialog = new ReloadCommand(this);
        confirmDialog.showMessage("确认删除?");
        GameClient.screenStack[1] = confirmDialog;
    }

    /**
     * Removes the first cached message with the same name and does nothing before the cache is
     * loaded; the break after the removal keeps the loop from reading past the shortened vector.
     */
    public static void removeMessage(final UserProfile messageInfo) {
        if (RankPage.myMessages == null) {
            return;
        }
        for (int size = RankPage.myMessages.size(), i = 0; i < size; ++i) {
            final UserProfile cached = (UserProfile)RankPage.myMessages.elementAt(i);
            if (messageInfo.name.equals(cached.name)) {
                RankPage.myMessages.removeElementAt(i);
                break;
            }
        }
    }

    public final void pointerPressed() {
        super.pointerPressed();
    }

    public final void pointerReleased() {
        super.pointerReleased();
    }

    public final void onBack() {
        // Back leads to screen 0.
        GameClient.instance.nextScreen = 0;
    }

    /**
     * Fills whichever system cache showAllSys selects, then keeps the page count and page that
     * GameClient reports. pageNo follows the reported page.
     */
    static void loadPageData(final RankPage rankPage) {
        if (rankPage.showAllSys) {
            RankPage.moreSysMessages = GameClient.getSysMessageList(rankPage.pageNo, rankPage.pageItemCount, rankPage.showAllSys);
        }
        else {
            RankPage.sysMessages = GameClient.getSysMessageList(rankPage.pageNo, rankPage.pageItemCount, rankPage.showAllSys);
        }

        rankPage.cachedTotal = GameClient.pageCount;
        rankPage.cachedLast = GameClient.currentPage;
        rankPage.pageNo = rankPage.cachedLast;
    }

    /**
     * Runs after confirmation. Local state changes only when GameClient.deleteMessage returns true, and
     * a flagged message also loses its local record. An emptied page triggers a reload.
     */
    static void deleteSelected(final RankPage rankPage) {
        if (RankPage.selectedMsg.count == 1) {
            if (GameClient.deleteMessage(RankPage.selectedMsg.name)) {
                deleteMessage(RankPage.selectedMsg.name);
                // Vector.removeElement matches by equals; selectedMsg came from myMessages, so
                // that entry is removed, and so is the selected row.
                RankPage.myMessages.removeElement(RankPage.selectedMsg);
                rankPage.myMsgList.removeSelected();
            }
        }
        else if (GameClient.deleteMessage(RankPage.selectedMsg.name)) {
            RankPage.myMessages.removeElement(RankPage.selectedMsg);
            rankPage.myMsgList.removeSelected();
        }
        // An emptied page reloads at the current pageStart, and loadMessageCache then takes
        // whichever page GameClient returns.
        if (RankPage.myMessages.size() == 0) {
            rankPage.refreshMyMessages();
        }
    }
}
