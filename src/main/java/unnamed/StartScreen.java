/*
 * Draws a picker for 20 levels, four cards per page across five pages, and moves a page-and-slot
 * selection with the keys. setup steps 60, 80 and 100 load the images that step 120 measures to
 * lay out the grid, and step 120 also picks the page and slot of MazeScreen.currentStage.
 * keyPressed either starts an unlocked level or shows a lock hint that the next key dismisses.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StartScreen implements Screen {

    private GameManager owner = null;
    private Image selectBorderImg = null;
    private Image selectBackImg = null;
    private Image arrowImg = null;
    private int gridX = 0;
    private int gridY = 0;
    /**
     * Static, so the selection outlives a single instance; step 120 of setup still overwrites it.
     */
    private static byte selSlot = 0;
    private static byte selPage = 0;
    private byte maxPage = 0;
    private int gradientTick = 0;
    private Image numImg = null;
    private int numWidth = 0;
    private int numOffsetX = 0;
    private int numOffsetY = 0;
    private int arrowOffset = 126;
    private int highScoreOffsetX = 0;
    private int highScoreOffsetY = 0;
    private int starWidth = 0;
    private Image highScoreImg = null;
    private Image lockTileImg = null;
    private boolean showLockHint = false;

    public StartScreen(GameManager owner) {
        this.owner = owner;
    }

    /**
     * After this every image is null, so setup steps 60 to 120 must run again before paint.
     */
    public final void release() {
        System.out.println("[SelectStage clear]");
        selectBorderImg = null;
        selectBackImg = null;
        arrowImg = null;
        numImg = null;
        highScoreImg = null;
        lockTileImg = null;
        GraphicsUtil.runGc();
    }

    public final void setup(int step) {
        switch (step) {
            case 40:
                break;
            case 60: // selectBorderImg + selectBackImg
                if (selectBorderImg == null)
                    selectBorderImg = GraphicsUtil.tryLoadImage("/resMaze/selectBorder.png");
                if (selectBackImg == null)
                    selectBackImg = GraphicsUtil.tryLoadImage("/resMaze/selectBack.png");
                break;
            case 80: // arrowImg + lockTileImg
                if (arrowImg == null)
                    arrowImg = GraphicsUtil.tryLoadImage("/ui/arrow.png");
                if (lockTileImg == null)
                    lockTileImg = GraphicsUtil.tryLoadImage("/resMaze/black.png");
                break;
            case 100: // numImg + highScoreImg
                if (numImg == null)
                    numImg = GraphicsUtil.tryLoadImage("/resMaze/selectNum.png");
                if (highScoreImg == null)
                    highScoreImg = GraphicsUtil.tryLoadImage("/ui/star.png");
                break;
            case 120: // 布局参数 + 初始选中 + 数字/星位偏移
                int gapH   = 25;
                int singleW = selectBackImg.getWidth();
                int totalW  = (singleW << 1) + gapH;
                // Shift binds more loosely than minus, so this is (240 - totalW) / 2, which
                // centres two cards and the gap; a card 80 wide gives totalW 185 and gridX 27.
                gridX = 240 - totalW >> 1;
                gridY = 20;
                maxPage = 5;
                // currentStage counts from 1; stage 6 gives index 5, which is page 1, slot 1.
                int stageIndex = MazeScreen.currentStage - 1;
                selPage = (byte) (stageIndex / 4);
                selSlot = (byte) (stageIndex % 4);
                // numImg is a strip of ten equal glyphs, so glyph k starts at (k - 1) * numWidth.
                numWidth        = numImg.getWidth() / 10;
                numOffsetX      = (selectBackImg.getWidth() >> 1) - numWidth;
                numOffsetY      = selectBackImg.getHeight() - numImg.getHeight() >> 1;
                // highScoreImg holds two star images side by side, each starWidth wide.
                starWidth      = highScoreImg.getWidth() >> 1;
                highScoreOffsetX    = 2;
                highScoreOffsetY    = selectBackImg.getHeight() - 2 - highScoreImg.getHeight();
                break;
        }
    }

    public final void show() {
        gradientTick = ++gradientTick < 100000 ? gradientTick : 0;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        GraphicsUtil.fillRectColor(g, 0, 0, 240, 320, 0);

        int baseX = gridX;
        int baseY = gridY;
        int stepX = selectBackImg.getWidth() + 25;
        int stepY = selectBackImg.getHeight() + 25;
        int level = (selPage << 2) + 1;

        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                int cardY = col == 0 ? baseY : baseY + 35;
                g.drawImage(selectBackImg, baseX, cardY, Graphics.TOP | Graphics.LEFT);

                int numY = cardY + numOffsetY;
                // Levels 1 to 9 draw a single glyph. Larger levels draw two
                // glyphs side by side.
                if (level < 10) {
                    drawNumber(g, level, baseX + (selectBackImg.getWidth() - numWidth >> 1), numY);
                } else {
                    int lx = baseX + numOffsetX;
                    int tens = level / 10;
                    // A units digit of 0 maps to glyph 10, the 0 at the end of the strip.
                    // Example: level 20 draws glyphs 2 and 10.
                    drawNumber(g, tens, lx, numY);
                    int units = level % 10;
                    if (units == 0) units = 10;
                    drawNumber(g, units, lx + numWidth, numY);
                }

                // drawNumber leaves a narrow clip set, so the full-screen clip is restored before
                // the stars are drawn.
                g.setClip(0, 0, 240, 320);
                byte stars = GameManager.savedData[level - 1];
                if (stars != 0) {
                    int sx = baseX + highScoreOffsetX;
                    int sy = cardY + highScoreOffsetY;
                    for (int s = 0; s < 3; s++) {
                        int starDrawX = sx;
                        // Stars below the saved count show the left half of the image. The rest
                        // are drawn one half further left, so the clip shows the right half. For
                        // example, 2 stars gives left, left, right.
                        if (s >= stars) {
                            starDrawX = sx - starWidth;
                        }
                        g.setClip(sx, sy, starWidth, highScoreImg.getHeight());
                        g.drawImage(highScoreImg, starDrawX, sy, Graphics.TOP | Graphics.LEFT);
                        sx += starWidth;
                    }
                    g.setClip(0, 0, 240, 320);
                }

                if (!GameManager.unlockedLevels[level - 1]) {
                    GraphicsUtil.drawTiledImage(g, lockTileImg, baseX, cardY, selectBackImg.getWidth(), selectBackImg.getHeight(), 7);
                }

                // Slots are numbered 0 and 1 on the first row and 2 and 3 on the second, which is
                // why the keys step by 1 across and by 2 down.
                if ((row << 1) + col == selSlot) {
                    g.drawImage(selectBorderImg, baseX, cardY, Graphics.TOP | Graphics.LEFT);
                }

                baseX += stepX;
                level++;
            }
            baseY += stepY;
            baseX = gridX;
        }

        // For 7 of every 10 ticks the arrow image is drawn 12 pixels higher, so its 20x12 clip
        // shows the image's second 12-pixel band instead of its first.
        int blink = gradientTick % 10 < 7 ? 12 : 0;
        int arrowTop = arrowOffset;
        if (selPage > 0) {
            g.setClip(10, arrowTop, 20, 12);
            g.drawImage(arrowImg, 10, arrowTop - blink, Graphics.TOP | Graphics.LEFT);
        }
        int arrowBottom = arrowOffset + 35;
        // The lower arrow shows the image's right 20 pixels, because it is drawn at x 190 with a
        // clip that starts at 210. It is hidden on the last page.
        if (!isLastRow()) {
            g.setClip(210, arrowBottom, 20, 12);
            g.drawImage(arrowImg, 190, arrowBottom - blink, Graphics.TOP | Graphics.LEFT);
        }

        if (showLockHint) {
            // The box is five widths of one character wide, sized for the five-character message,
            // plus 10 pixels of padding on each side. It is centred on the 240x320 screen.
            int hintStrW = GraphicsUtil.fontSmall.stringWidth("\u53d8") * 5;
            int boxW = hintStrW + 20;
            int boxH = GraphicsUtil.fontSmall.getHeight() + 20;
            int boxX = 120 - (boxW >> 1);
            int boxY = 160 - (boxH >> 1);

            g.setClip(0, 0, 240, 320);
            GraphicsUtil.drawTiledImage(g, lockTileImg, boxX, boxY, boxW, boxH, 7);
            GraphicsUtil.drawRectWhite(g, boxX, boxY, boxW, boxH, -1);
            g.setFont(GraphicsUtil.fontSmall);
            boxY += 10;
            GraphicsUtil.drawStringWhite(g, "\u5173\u5361\u672a\u5f00\u542f", 120, boxY, Graphics.HCENTER | Graphics.TOP, -1);
        }
    }

    /**
     * Shows glyph digit, from 1 to 10, by shifting the strip left so that this glyph falls inside
     * the clip; digit 3 draws the strip at x - 2 * numWidth.
     */
    private void drawNumber(Graphics g, int digit, int x, int y) {
        g.setClip(x, y, numWidth, numImg.getHeight());
        g.drawImage(numImg, x - (digit - 1) * numWidth, y, Graphics.TOP | Graphics.LEFT);
    }

    private boolean isLastRow() {
        if (selPage == maxPage - 1) {
            return true;
        }
        return false;
    }

    public final void keyPressed(int keyCode) {
        // While the hint is showing, any key only dismisses it.
        if (showLockHint) {
            showLockHint = false;
            return;
        }
        switch (keyCode) {
            case -7:
                owner.changeState((byte) 5, true);
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // Cards map to level index page * 4 + slot, and currentStage stores that index
                // plus 1.
                if (GameManager.unlockedLevels[(selPage << 2) + selSlot]) {
                    MazeScreen.currentStage = (byte) ((selPage << 2) + selSlot + 1);
                    owner.changeState((byte) 1, true);
                } else {
                    showLockHint = true;
                }
                break;
            case -4:
            case Canvas.KEY_NUM6: {
                selSlot++;
                // With five pages the last-page limit is 20 - 16 = 4. Moving past slot 3 goes to
                // slot 0 of the next page, except on the last page, where the selection returns to
                // page 4, slot 3.
                int limit = isLastRow() ? 20 - (selPage << 2) : 4;
                if (selSlot >= limit) {
                    if (++selPage < maxPage) {
                        selSlot = 0;
                    } else {
                        selPage = (byte) (maxPage - 1);
                        selSlot--;
                    }
                }
                break;
            }
            case -3:
            case Canvas.KEY_NUM4:
                // Moving before slot 0 goes to slot 3 of the previous page; on page 0 the
                // selection stays at slot 0.
                if (--selSlot < 0) {
                    if (--selPage >= 0) {
                        selSlot = 3;
                    } else {
                        selSlot = 0;
                        selPage = 0;
                    }
                }
                break;
            case -2:
            case Canvas.KEY_NUM8: {
                // Moving down works only from slots 0 and 1; from 2 or 3 the sum reaches the limit
                // and is undone.
                selSlot += 2;
                int limit = isLastRow() ? 20 - (selPage << 2) : 4;
                if (selSlot >= limit) {
                    selSlot -= 2;
                }
                break;
            }
            case -1:
            case Canvas.KEY_NUM2:
                selSlot -= 2;
                if (selSlot < 0) {
                    selSlot += 2;
                }
                break;
            case '#':
                // '#' moves to slot 0 of the next page; on the last page both page and slot stay
                // as they were.
                if (++selPage < maxPage) {
                    selSlot = 0;
                } else {
                    selPage--;
                }
                break;
            case '*':
                if (--selPage < 0) {
                    selPage++;
                } else {
                    selSlot = 0;
                }
                break;
        }
    }

    public final void goBack() {
    }

}
