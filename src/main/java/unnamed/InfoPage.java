/*
 * Builds a challenge setup form: a duration selector, a level selector when
 * GameClient.leaderboardMode is set, and confirm and cancel links. With leaderboard mode,
 * selectable indices 0 and 1 are the duration arrows, 2 and 3 the level arrows, 4 confirm and 5
 * cancel; without it, 2 is confirm and 3 cancel. Confirm shows the loading indicator and starts a
 * level-loading thread, at most once per second. Cancel and back switch to the screen held in the
 * static durationIndex. In leaderboard mode, selectedLevel must be non-null and levels must hold
 * at least one entry.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import screen.GameView;

public final class InfoPage extends Panel {

    // constructor
    public InfoPage()
    {
        title = "发起挑战";
        mode = 2;
        // Reset on each construction; the level-matching loop below may overwrite it.
        levelIndex = 0;

        int buttonWidth;
        // ================= perform setup=================
        if(levels == null && GameClient.leaderboardMode)
        {
            levels = GameClient.getGameLevels();
            System.out.println((new StringBuffer("++++++=======")).append(levels.size()).toString());
        }

        // ================= create form=================
        form = new ListScreen();
        form.setBounds(hitX, hitY, hitWidth, hitHeight);
        form.scrollMode = false;
        form.paddingTop = 6;
        form.paddingLeft = 8;
        font = Input.smallFont;
        // Four fifths of the form width: a 200-pixel form gives 160, and the duration field then
        // gets a quarter of that, 40.
        buttonWidth = (form.width << 2) / 5;
        // ================= duration selector=================
        BaseItem hintStart = new BaseItem(0, "持续时间：", Input.smallFont);
        form.placeAfterLast(hintStart);
        form.addInlineItemWithFont("＜", 0x59A9DE, Input.smallFont);
        // The left arrow becomes selectable index 0; the right arrow registered below becomes
        // index 1.
        form.selectableItems.addElement(form.items.lastElement());
        durationField = new LabelButton(null, font, buttonWidth >> 2);
        ((BaseItem) (durationField)).text = durationOptions[durationOptionIndex];
        form.placeAfterLast(durationField);
        form.addAfterLastWithFont("＞", Input.smallFont);
        form.selectableItems.addElement(form.items.lastElement());
        form.addInlineItemWithFont("小时", 0, Input.smallFont);
        if(GameClient.leaderboardMode)
        {
            // ================= level selector=================
            BaseItem hintEnd = new BaseItem(0, "选择关卡：", Input.smallFont);
            form.appendItem(hintEnd);

            form.addInlineItemWithFont("＜", 0x59A9DE, Input.smallFont);
            // The level arrows become selectable indices 2 and 3, the right one registered below.
            form.selectableItems.addElement(form.items.lastElement());

            System.out.println((new StringBuffer("+++++++++++")).append(selectedLevel).toString());
            // The last level whose detail equals selectedLevel wins. With no match, levelIndex
            // stays 0.
            for(int index = 0; index < levels.size(); index++)
                if(selectedLevel.equals(((TitleInfo)levels.elementAt(index)).detail))
                    levelIndex = index;

            String item = ((TitleInfo)levels.elementAt(levelIndex)).title;
            // The field width is fixed to the pixel width of the first title shown; titles set
            // later in onAction keep that width.
            levelField = new LabelButton(null,Input.smallFont, Input.smallFont.stringWidth(item));
            levelField.setTextWidth(Input.smallFont.stringWidth(item));
            ((BaseItem) (levelField)).text = item;
            form.placeAfterLast(levelField);
            form.addAfterLastWithFont("＞", Input.smallFont);
            form.selectableItems.addElement(form.items.lastElement());
        }

        // ================= submit button=================
        BaseItem button = new BaseItem(Geometry.LINK_COLOR, "确定", form.font);
        form.appendItem(button);
        // Confirm is index 4 with the level selector and 2 without it; cancel follows as 5 or 3.
        form.selectableItems.addElement(form.items.lastElement());
        BaseItem trailing = new BaseItem(Geometry.LINK_COLOR, "取消", form.font);
        form.placeAfterLast(trailing);
        // Shifts cancel 10 pixels right of where placeAfterLast put it.
        trailing.x += 10;
        form.selectableItems.addElement(form.items.lastElement());
        addChild(form);
        form.selectIndex(0);
        addChild(form);
        form.focused = true;
    }


    // behaviors
    public final void onAction(Object source, int code)
    {
        super.onAction(source, code);
        // Each mode has its own index mapping. The return below keeps the non-leaderboard branch
        // from also running.
        if(GameClient.leaderboardMode)
        {
            if(source == form)
                if(form.selectedIndex == 0)
                {
                    // Keeps the index within 0..3, so pressing left on the first option does
                    // nothing.
                    if((durationOptionIndex - 1) >= 0)
                    {
                        durationOptionIndex--;
                        ((BaseItem) (durationField)).text = durationOptions[durationOptionIndex];
                    }
                } else
                if(form.selectedIndex == 1)
                {
                    // At index 3 the bound length - 1 is reached, so pressing right on the last
                    // option does nothing.
                    if((durationOptionIndex + 1) <= (durationOptions.length - 1))
                    {
                        durationOptionIndex++;
                        ((BaseItem) (durationField)).text = durationOptions[durationOptionIndex];
                    }
                } else
                if(form.selectedIndex == 2)
                {
                    // levelIndex is kept within 0..levels.size()-1 the same way.
                    if((levelIndex - 1) >= 0)
                    {
                        levelIndex--;
                        ((BaseItem) (levelField)).text = ((TitleInfo)levels.elementAt(levelIndex)).title;
                    }
                } else
                if(form.selectedIndex == 3)
                {
                    if((levelIndex + 1) <= (levels.size() - 1))
                    {
                        levelIndex++;
                        ((BaseItem) (levelField)).text = ((TitleInfo)levels.elementAt(levelIndex)).title;
                    }
                } else
                if(form.selectedIndex == 4)
                {
                    // ignore repeated presses within one second
                    if((System.currentTimeMillis() - lastActionTime) < 1000L)
                        return;
                    // lastActionTime starts at 0, so the first press always passes. A second press
                    // 400 ms later is dropped by the check above.
                    lastActionTime = System.currentTimeMillis();
                    GameClient.showLoading();
                    // The work runs on its own thread while the loading indicator shows.
                    LevelLoadThread thread = new LevelLoadThread(this);
                    thread.start();
                } else
                if(form.selectedIndex == 5)
                    GameClient.instance.nextScreen = durationIndex;
            return;
        }
        // Without leaderboard mode there is no level selector, so indices 2 and 3 mean confirm and
        // cancel.
        if(source == form)
            if(form.selectedIndex == 0)
            {
                if((durationOptionIndex - 1) >= 0)
                {
                    durationOptionIndex--;
                    ((BaseItem) (durationField)).text = durationOptions[durationOptionIndex];
                }
            } else
            if(form.selectedIndex == 1)
            {
                if((durationOptionIndex + 1) <= (durationOptions.length - 1))
                {
                    durationOptionIndex++;
                    ((BaseItem) (durationField)).text = durationOptions[durationOptionIndex];
                }
            } else
            if(form.selectedIndex == 2)
            {
                // ignore repeated presses within one second
                if((System.currentTimeMillis() - lastActionTime) < 1000L)
                    return;
                lastActionTime = System.currentTimeMillis();
                GameClient.showLoading();
                DefaultLevelLoadThread thread = new DefaultLevelLoadThread(this);
                thread.start();
            } else
            if(form.selectedIndex == 3)
                GameClient.instance.nextScreen = durationIndex;
    }
    /**
     * Adjusts the selection for vertical moves between rows before form.processKeys handles the
     * key. Down from the duration arrows goes to index 2, and up from 2 or 3 goes to 0. In
     * leaderboard mode, down from 2 or 3 goes to 4, and up from 4 or 5 goes back to 2.
     */
    public final void processKeys()
    {
        super.processKeys();
        // move the focus between the selector rows
        if(form.selectedIndex <= 1 && GameView.pressedAction == Canvas.DOWN)
            form.selectIndex(2);
        else
        if(form.selectedIndex > 1 && form.selectedIndex <= 3 && GameView.pressedAction == Canvas.UP)
            form.selectIndex(0);
        else
        if(GameClient.leaderboardMode && form.selectedIndex > 1 && form.selectedIndex <= 3 && GameView.pressedAction == Canvas.DOWN)
            form.selectIndex(4);
        else
        if(form.selectedIndex > 3 && form.selectedIndex <= 5 && GameView.pressedAction == Canvas.UP)
            form.selectIndex(2);
        form.processKeys();
    }

    public final void pointerPressed()
    {
        super.pointerPressed();
    }

    public final void pointerReleased()
    {
        super.pointerReleased();
    }

    public final void onBack()
    {
        // durationIndex is a public static assigned outside this class; cancel assigns the same
        // value.
        GameClient.instance.nextScreen = durationIndex;
    }

    // fields
    private final String[] durationOptions = new String[] {
        "6", "12", "24", "48"
    };
    /**
     * Indexes durationOptions, the values shown before the 小时 label; onAction keeps it within
     * 0..3.
     */
    private int durationOptionIndex = 0;
    public static int durationIndex;
    private ListScreen form;
    public LabelButton durationField;
    public int levelIndex = 0;
    public static String targetOpenId;
    public static String selectedLevel;
    private LabelButton levelField;
    public static Vector levels;
    int challengeType = 1;
    private long lastActionTime = 0L;



    /**
     * Shows data in a PauseTask dialog with its own OK and cancel labels, and places that dialog
     * in slot 1 of GameClient.screenStack.
     */
    static void showFriendDetail(InfoPage user, String data)
    {

        MessageDialog dialog = new PauseTask();
        dialog.okLabel = "\u67E5\u770B";
        dialog.cancelLabel = "\u8FD4\u56DE";
        dialog.showMessage(data);
        GameClient.screenStack[1] = dialog;
    }

}
