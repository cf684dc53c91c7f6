/*
 * Runs the main menu: nine entries drawn from one vertical strip image, with animated arrows on
 * either side of the selected row. prepare handles step values 80, 100, 120, 140 and 180 to load
 * images and build sub-screens; step 180 needs the image from step 100. keyPressed and paint
 * check, in order, the exit dialog, the credits page and the missing-save prompt before the menu
 * itself. They set soft-key labels on the owning GameManager. release drops the images, so paint
 * needs prepare again before use.
 */
package unnamed;

import game.Main.GameCanvas;
import game.Main.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Screen {

    private GameManager owner = null;
    /**
     * Maps each menu position to a strip row and an action. Both paint and keyPressed read
     * menuOrder[selectedIndex], so reordering this array reorders the menu consistently.
     */
    private static byte[] menuOrder = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
    private int selectedIndex = 0;
    /**
     * Static, so the position computed in prepare is shared by every MenuScreen.
     */
    private static short textX = 0;
    private static short textY = 154;
    private boolean showingSaveError = false;
    private Image menuTextImage = null;
    private Image arrowImage = null;
    private int frameCounter = 0;
    public GameBoard helpPager = null;
    public LevelScreen settingsScreen = null;
    private Image backImage = null;
    public AboutScreen aboutScreen = null;
    private boolean showingCredits = false;
    private Image extraImage = null;
    /**
     * 0 shows the menu, 1 the exit question, and 2 the follow-up page whose keys quit the game.
     */
    private byte dialogState = 0;

    public MenuScreen(GameManager game) {
        owner = game;
        selectedIndex = 0;
    }

    public final void prepare(int step) {
        if (step == 180) {
            // Centres the strip on a 240-pixel width and places it one row above the soft-key bar.
            // For a strip 100 by 180 and a bar height of 30, textX is 70 and textY is 310 - 30 -
            // 20 = 260.
            textX = (short) (120 - (menuTextImage.getWidth() >> 1));
            textY = (short) (310 - GameManager.getSoftBackHeight() - (menuTextImage.getHeight() / 9));
        } else if (step == 80) {
            if (arrowImage == null) {
                arrowImage = GraphicsUtil.tryLoadImage("/resMaze/arrow.png");
            }
        } else if (step == 140) {
            if (backImage == null) {
                backImage = GraphicsUtil.tryLoadImage("/resMaze/menuBack.png");
            }
        } else if (step == 100) {
            if (menuTextImage == null) {
                menuTextImage = GraphicsUtil.loadImage("/menuText.png");
            }
        } else if (step == 120) {
            if (aboutScreen == null) {
                aboutScreen = new AboutScreen(owner);
            }
            if (helpPager == null) {
                helpPager = new GameBoard(owner, (byte) 5);
            }
            // load runs on every step 120, even when helpPager already exists.
            helpPager.load();
            if (settingsScreen == null) {
                settingsScreen = new LevelScreen(owner, (byte) 5);
            }
        }
    }

    public final void release() {
        System.out.println("[menu clear]");
        arrowImage = null;
        menuTextImage = null;
        backImage = null;
        extraImage = null;
        if (helpPager != null) {
            helpPager.unload();
        }
        helpPager = null;
        // aboutScreen is kept. settingsScreen is cleared, so menu entry 5 needs prepare step 120
        // again before use.
        settingsScreen = null;
    }

    public final void show() {
        // Counts frames for the arrow animation, wrapping to 0 on reaching 100000.
        frameCounter = ++frameCounter < 100000 ? frameCounter : 0;
    }

    public final void paint(Graphics g) {
        // Clears the 240x320 screen with colour 0 before drawing any overlay or the menu.
        GraphicsUtil.fillRectColor(g, 0, 0, 240, 320, 0);
        if (dialogState != 0) {
            switch (dialogState) {
                case 1:
                    GraphicsUtil.drawStringOutlined(g, "\u662F\u5426\u9000\u51FA\u6E38\u620F\uFF1F", 120, 145, Graphics.HCENTER | Graphics.BOTTOM, 0, -1);
                    break;
                case 2:
                    GraphicsUtil.drawStringOutlined(g, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 120, 120, Graphics.HCENTER | Graphics.TOP, 0, -1);
                    GraphicsUtil.drawStringOutlined(g, "\u5c3d\u5728\u6e38\u620f\u9891\u9053", 120, 140, Graphics.HCENTER | Graphics.TOP, 0, -1);
                    GraphicsUtil.drawStringOutlined(g, "wap.games.example", 120, 160, Graphics.HCENTER | Graphics.TOP, 0, -1);
                    break;
            }
            return;
        }

        if (showingCredits) {
            GraphicsUtil.drawStringOutlined(g, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 120, 120, Graphics.HCENTER | Graphics.TOP, 0, -1);
            GraphicsUtil.drawStringOutlined(g, "\u5c3d\u5728\u6e38\u620f\u9891\u9053", 120, 140, Graphics.HCENTER | Graphics.TOP, 0, -1);
            GraphicsUtil.drawStringOutlined(g, "wap.games.example", 120, 160, Graphics.HCENTER | Graphics.TOP, 0, -1);
            return;
        }

        if (showingSaveError) {
            GraphicsUtil.drawStringOutlined(g, "\u6ca1\u6709\u5b58\u6863", 120, 145, Graphics.HCENTER | Graphics.BOTTOM, 0, -1);
            GraphicsUtil.drawStringOutlined(g, "\u5f00\u59cb\u65b0\u6e38\u620f\uFF1F", 120, 175, Graphics.HCENTER | Graphics.BOTTOM, 0, -1);
        } else {
            g.setClip(0, 0, 240, 320);
            g.drawImage(backImage, 0, 0, 0);
            int rowHeight = menuTextImage.getHeight() / 9;
            // The arrow image holds four frames side by side. The clips below each show one
            // quarter: the second for the left arrow and the fourth for the right.
            int arrowW = arrowImage.getWidth() >> 2;
            // Parsed as (rowHeight - arrow height) >> 1, which centres the arrow in the row.
            int arrowOffsetY = rowHeight - arrowImage.getHeight() >> 1;
            // Arrows move outward for part of every 10-frame cycle
            int offsetX = frameCounter % 10 < 6 ? 2 : 0;
            int arrowLeftX = textX - arrowW - offsetX;
            int arrowY = textY + arrowOffsetY;
            g.setClip(arrowLeftX, arrowY, arrowW, arrowImage.getHeight());
            g.drawImage(arrowImage, arrowLeftX - arrowW, arrowY, Graphics.TOP | Graphics.LEFT);
            int arrowRightX = textX + menuTextImage.getWidth() + offsetX;
            g.setClip(arrowRightX, arrowY, arrowW, arrowImage.getHeight());
            g.drawImage(arrowImage, arrowRightX - arrowW * 3, arrowY, Graphics.TOP | Graphics.LEFT);
            g.setClip(textX, textY, menuTextImage.getWidth(), rowHeight);
            // Shifts the strip up so only the chosen row falls inside the clip. With rows 20 high,
            // entry 3 is drawn at textY - 60.
            g.drawImage(menuTextImage, textX, textY - menuOrder[selectedIndex] * rowHeight, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 240, 320);
        }
    }

    public final void keyPressed(int keyCode) {
        // Each overlay handles the key and returns, so the menu gets no keys while one is open.
        if (dialogState != 0) {
            switch (dialogState) {
                case 1:
                    switch (keyCode) {
                        case -7:
                            dialogState = 0;
                            // Closing a dialog hides both soft-key labels (-1). Opening one sets
                            // them to 8 and 9.
                            owner.leftSoftKey = -1;
                            owner.rightSoftKey = -1;
                            break;

                        case -6:
                            // Confirming the exit question opens the second page instead of
                            // quitting, with soft-key labels 4 and 3.
                            dialogState = 2;
                            owner.leftSoftKey = 4;
                            owner.rightSoftKey = 3;
                            break;
                    }

                    break;

                case 2:
                    switch (keyCode) {
                        // On the second page, both -7 and -6 end in quit, and -6 calls showWap
                        // first. Other keys return without quitting.
                        case -7:
                            break;
                        case -6://ok
                            GameMidlet.midlet.showWap();
                            break;
                        default:
                            return;
                    }
                    GameMidlet.quit();
            }

            return;
        }

        if (showingCredits) {
            switch (keyCode) {
                case -7:
                    showingCredits = false;
                    owner.leftSoftKey = -1;
                    owner.rightSoftKey = -1;
                    break;

                case -6://ok
                    // The credits page stays open after showWap; only -7 closes it.
                    GameMidlet.midlet.showWap();
                    break;
            }
            return;
        }

        if (showingSaveError) {
            switch (keyCode) {
                case -7:
                    showingSaveError = false;
                    owner.leftSoftKey = -1;
                    owner.rightSoftKey = -1;

                    break;

                case -6://ok
                    // Starts the same state as menu entry 0. The prompt flag and soft-key labels
                    // are left as they were.
                    owner.changeState((byte) 10, false);
            }

            return;
        }

        switch (keyCode) {
            case -5:
            case Canvas.KEY_NUM5:
                switch (menuOrder[selectedIndex]) {
                    case 0:
                        owner.changeState((byte) 10, false);
                        break;

                    case 1:
                        // Loads a save only when the record flag is set, and marks owner.loaded
                        // after the state change. Otherwise the missing-save prompt opens.
                        if (GameManager.hasRmsRecord) {
                            owner.changeState((byte) 1, true);
                            owner.loaded = true;
                        } else {
                            showingSaveError = true;
                            owner.leftSoftKey = 8;
                            owner.rightSoftKey = 9;
                        }
                        break;

                    case 2:
                        // Entries 2 and 3 switch the shared overlay rather than the owner's state.
                        GameCanvas.overlay.setState((byte) 5, 0);
                        break;

                    case 3:
                        GameCanvas.overlay.setState((byte) 6, 0);
                        break;

                    case 4:
                        owner.changeState((byte) 7, false);
                        break;

                    case 5:
                        // settingsScreen is reset before state 8 is shown, so it must already
                        // exist from prepare step 120.
                        settingsScreen.reset();
                        owner.changeState((byte) 8, false);
                        break;

                    case 6:
                        owner.changeState((byte) 9, false);
                        break;
                    case 7:
                        showingCredits = true;
                        owner.leftSoftKey = 8;
                        owner.rightSoftKey = 9;
                        break;
                    case 8:
                        //exit dialog
                        dialogState = 1;
                        owner.leftSoftKey = 8;
                        owner.rightSoftKey = 9;
                        break;
                }

                break;

            case -4:
            case Canvas.KEY_NUM6:
                // Right moves forward and wraps from the last entry, 8, to the first.
                selectedIndex = ++selectedIndex < menuOrder.length ? selectedIndex : 0;
                break;

            case -3:
            case Canvas.KEY_NUM4:
                // Left moves back and wraps from 0 to the last entry.
                selectedIndex = --selectedIndex >= 0 ? selectedIndex : menuOrder.length - 1;
        }
    }

    public final void goBack() {
    }

}
