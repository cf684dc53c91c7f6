/*
 * Shows an eight-entry menu in the overlay slot, laid out as a grid of three entries per row, and
 * the chosen entry sets GameClient.instance.nextScreen. The constructor lays out Buttons inside an
 * ItemList and changes the base screen's soft key labels. processKeys moves the selection by index
 * on the grid and hands FIRE to the list, which reports back through onAction. Closing by action
 * 99 or 98, by a release over the bottom-left strip, or by choosing an enabled entry clears
 * screenStack[1] and resets the base labels through updateBackLabel.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import screen.GameView;

public final class MainMenuScreen extends Panel {
    /**
     * Labels in grid order, set once in the static block; index i is also the index into
     * GameClient.modulesEnabled.
     */
    private static String[] menuLabels;
    /**
     * Static, yet rebuilt by every constructor.
     */
    private static Button[] menuItems;
    private ItemList menuList;
    private int menuX;
    private int menuY;
    private int menuWidth;
    private int menuHeight;
    private int menuTop;
    private int menuPadding;
    private int menuBottom;
    /**
     * Cached across instances, at the size of the first panel that paints.
     */
    private static Image bgImage;

    public MainMenuScreen() {
        menuTop = 12;
        menuPadding = 4;
        menuBottom = 0;
        ((Panel)GameClient.screenStack[0]).items = new String[]{"返回", ""};
        // Blocks the constructing thread for 100 ms; an interrupt is only printed.
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        this.applyLayout((byte)5);
        this.hitX = super.x;
        this.hitY = super.y;
        this.hitWidth = super.width;
        this.hitHeight = super.height;
        // menuY is still 0 at this point, so menuBottom starts as menuTop, 12, and serves as a y
        // offset for the rows.
        this.menuBottom = this.menuY + this.menuTop;
        this.menuHeight = 115;
        // The menu box is five sixths of the panel width, centred, with a fixed height of 115; for
        // a 240-wide panel that gives menuWidth 200 and menuX = hitX + 20.
        this.menuWidth = super.width * 5 / 6;
        this.menuX = this.hitX + (super.width - this.menuWidth) / 2;
        this.menuY = this.hitY + (this.hitHeight - this.menuHeight) / 2;
        this.menuList = new ItemList();
        this.menuList.highlightFill = false;
        MainMenuScreen.menuItems = new Button[8];
        // The larger font is used only when the view is wider than 200 pixels.
        final Font font = (GameView.viewWidth > 200) ? Input.largeFont : Input.medFont;
        for (int i = 0; i < MainMenuScreen.menuItems.length; ++i) {
            MainMenuScreen.menuItems[i] = new Button(MainMenuScreen.menuLabels[i], font, font.stringWidth(MainMenuScreen.menuLabels[i]));
            MainMenuScreen.menuItems[i].style = 2;
            MainMenuScreen.menuItems[i].height = 21;
            // modulesEnabled is read by the same index as the labels and needs at least 8 entries.
            // onAction ignores disabled entries.
            MainMenuScreen.menuItems[i].enabled = GameClient.modulesEnabled[i];
            this.menuList.addItemRaw(MainMenuScreen.menuItems[i]);
        }
        // Column width after the padding, two 9-pixel margins and two 12-pixel gaps, split three
        // ways: for menuWidth 200, (200 - 8 - 18 - 24) / 3 = 50, giving column x values 9, 71 and
        // 133.
        final int n = (this.menuWidth - (this.menuPadding << 1) - 9 - 9 - 12 - 12) / 3;
        for (int j = 0; j < MainMenuScreen.menuItems.length; ++j) {
            final Button labelItem;
            (labelItem = MainMenuScreen.menuItems[j]).x = 9 + j % 3 * (n + 12);
            labelItem.width = n;
            // Each new row after the first moves down by the previous button height plus 4, so
            // with 21-pixel buttons the rows sit at 12, 37 and 62.
            if (j % 3 == 0 && j > 0) {
                this.menuBottom += 4 + MainMenuScreen.menuItems[j - 1].height;
            }
            labelItem.y = this.menuBottom;
        }
        // Adds the last row's height: rows at 12, 37 and 62 give 87, which becomes both the list
        // height and its content height.
        this.menuBottom += 4 + MainMenuScreen.menuItems[2].height;
        this.menuList.setBounds(this.menuX + this.menuPadding, this.menuY + this.menuTop, this.menuWidth - (this.menuPadding << 1), this.menuBottom);
        this.menuList.contentHeight = this.menuBottom;
        // Starts on index 4, the middle of the second row.
        this.menuList.selectIndex(4);
        this.addChild(this.menuList);
    }

    public final void paintContent(final Graphics graphics) {
        if (MainMenuScreen.bgImage == null) {
            MainMenuScreen.bgImage = Geometry.createBackground(super.width, super.height);
        }
        graphics.setClip(super.x, super.y, super.width, super.height);
        graphics.drawImage(MainMenuScreen.bgImage, super.x, super.y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xC1D5E0);
        graphics.fillRect(this.menuX, this.menuY, this.menuWidth, this.menuHeight);
        Geometry.drawFrame(graphics, this.menuX, this.menuY, this.menuWidth, this.menuHeight);
        graphics.setColor(0);
    }

    private static void updateBackLabel() {
        final Panel basePage = GameClient.screenStack[0];
        // The second soft key label depends on whether the base screen is a GameCore.
        if (GameClient.screenStack[0] instanceof GameCore) {
            basePage.items = new String[]{"菜单", "返回游戏"};
            return;
        }
        basePage.items = new String[]{"菜单", "上一级"};
    }

    @Override
    public final void processKeys() {
        super.processKeys();
        // Actions 99 and 98 close the menu and reset the soft key labels.
        if (GameView.repeatAction == 99 || GameView.repeatAction == 98) {
            GameClient.screenStack[1] = null;
            updateBackLabel();
            return;
        }
        switch (GameView.repeatAction) {
            case Canvas.UP:
                // Moves by index on the 3-column grid. UP goes up a row, LEFT goes left unless
                // in column 0, RIGHT goes right unless at a row's last entry (2, 5, 7).
                if (this.menuList.selectedIndex >= 3) {
                    this.menuList.selectIndex(this.menuList.selectedIndex - 3);
                    return;
                }
                return;
            case Canvas.LEFT:
                if (this.menuList.selectedIndex != 0 && this.menuList.selectedIndex != 3 && this.menuList.selectedIndex != 6) {
                    this.menuList.selectIndex(this.menuList.selectedIndex - 1);
                    return;
                }
                return;
            case Canvas.RIGHT:
                if (this.menuList.selectedIndex != 2 && this.menuList.selectedIndex != 5 && this.menuList.selectedIndex != 7) {
                    this.menuList.selectIndex(this.menuList.selectedIndex + 1);
                    return;
                }
                return;
            // Index 5 jumps to 7 because the third row holds only 6 and 7; indices 0 to 4 move
            // down by 3, and 6 and 7 stay put.
            case Canvas.DOWN:
                if (this.menuList.selectedIndex == 5) {
                    this.menuList.selectIndex(7);
                    return;
                }
                if (this.menuList.selectedIndex < 6) {
                    this.menuList.selectIndex(this.menuList.selectedIndex + 3);
                    return;
                }
                return;
            // The list reports the chosen entry back through onAction.
            case Canvas.FIRE:
                this.menuList.processKeys();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAction(final Object source, final int code) {
        // Disabled entries do nothing, and the menu stays open.
        if (source == this.menuList && ((Button)this.menuList.getSelectedItem()).enabled) {
            GameClient.screenStack[1] = null;
            // Index to screen number: 0, 1 and 2 map to 1, 2 and 3; 3 maps to 5; 4 maps to 0; 5, 6
            // and 7 map to 6, 7 and 8.
            switch (this.menuList.selectedIndex + 1) {
                case 1: {
                    GameClient.instance.nextScreen = 1;
                    break;
                }
                case 2: {
                    GameClient.instance.nextScreen = 2;
                    break;
                }
                case 3: {
                    GameClient.instance.nextScreen = 3;
                    break;
                }
                case 4: {
                    GameClient.instance.nextScreen = 5;
                    break;
                }
                case 5: {
                    GameClient.instance.nextScreen = 0;
                    break;
                }
                case 6: {
                    GameClient.instance.nextScreen = 6;
                    break;
                }
                case 7: {
                    GameClient.instance.nextScreen = 7;
                    break;
                }
                case 8: {
                    GameClient.instance.nextScreen = 8;
                    break;
                }
            }
            updateBackLabel();
        }
    }

    public final void paintOverlay(final Graphics graphics) {
        super.paintOverlay(graphics);
    }

    @Override
    public final void pointerPressed() {
        super.pointerPressed();
    }

    @Override
    public final void pointerReleased() {
        super.pointerReleased();
        // The press point must lie in the bottom strip at x 0, 25 pixels high and as wide as the
        // "菜单" label plus 20.
        if (Geometry.contains(GameView.pressX, GameView.pressY, 0, GameView.viewHeight - 25, Input.smallFont.stringWidth("菜单") + 20, 25)) {
            GameClient.screenStack[1] = null;
            updateBackLabel();
        }
    }

    static {
        MainMenuScreen.menuLabels = new String[]{"排行", "成就", "挑战", "好友", "动态", "消息", "逛逛", "设置"};
        MainMenuScreen.menuItems = null;
        MainMenuScreen.bgImage = null;
    }
}
