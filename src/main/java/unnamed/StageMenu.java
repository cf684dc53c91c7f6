/*
 * Draws and drives a five-entry in-game menu over the MazeScreen, cutting each entry's frame and
 * label out of two strip images by clipping. loadImages must run before setScrollPosition, paint
 * or keyPressed, because they use the images, the sizes derived from them and settingsScreen. Up
 * and down keys move the selection with wraparound. Selecting an entry retries, saves, opens the
 * settings screen, changes GameManager state or raises an exit confirmation. While confirmExit is
 * set or a save message is showing, paint and keyPressed handle only that overlay.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageMenu implements Screen {

	private GameManager context = null;
	private MazeScreen screen = null;

    // variables
    private int selectedIndex = 0;
	private Image borderImage = null;
	private Image textImage = null;
	private int offsetX = 0;
	private int startY = 0;
	private int itemHeight = 0;
	private int textSpacing = 0;
	private int textOffsetX = 0;
	private int textOffsetY = 0;
  public GameBoard helpPager = null;
    public LevelScreen settingsScreen = null;
    private byte saveResult;
    private boolean confirmExit = false;

	// functions
    public StageMenu() { }

    public StageMenu(GameManager context, MazeScreen screen)
    {
        // -1 means no save message; 1 shows the success text and 0 the failure text.
        saveResult = -1;
        this.context = context;
        this.screen = screen;
    }

    /**
     * Existing objects are reused, but helpPager.load() runs on every call.
     */
    public void loadImages()
    {
        if (helpPager == null)
        {
            helpPager = new GameBoard(context, (byte) 6);
        }
        helpPager.load();
        if (settingsScreen == null)
        {
            settingsScreen = new LevelScreen(context, (byte) 6);
        }
        if (borderImage == null)
        {
            borderImage = GraphicsUtil.tryLoadImage("/resMaze/gameMenuBorder.png");
        }
        if (textImage == null)
        {
            textImage = GraphicsUtil.loadImage("/gameMenuText.png");
        }

        // the border image holds two frames, the text image five entries
        itemHeight = borderImage.getHeight()>>1;
        // Example: an 80-pixel border and a 100-pixel text strip give itemHeight 40 and
        // textSpacing 20. textOffsetY is then (40 - 20) >> 1 = 10, centering each label vertically
        // in its frame, while textOffsetX centers it horizontally.
        textSpacing = textImage.getHeight() / 5;
        textOffsetX = (borderImage.getWidth() - textImage.getWidth()) >> 1;
        textOffsetY = (itemHeight - textSpacing) >> 1;
    }

    public void releaseImages()
    {
        borderImage = null;
        textImage = null;
        if (helpPager != null)
        {
            // helpPager is unloaded before being dropped; the next loadImages call creates fresh
            // objects.
            helpPager.unload();
        }
        helpPager = null;
        settingsScreen = null;
    }

    public void goBack()
    {

    }

    /**
     * pageX is not used. startY puts the bottom of the five entries at pageY: with pageY 300 and
     * itemHeight 40, the menu starts at 100.
     */
    public void setScrollPosition(int pageX, int pageY)
    {
        // horizontal
    	offsetX = 0;
        // upward movement
        startY = pageY - (itemHeight * 5);
    }


    public void show()
    {
        if(confirmExit)
            return;
    }

    public void paint(Graphics g)
    {
        if(confirmExit)
        {
            // The confirmation replaces the whole menu, drawn with fixed 240x320 coordinates.
            GraphicsUtil.fillRectColor(g, 0,0,240,320, 0);
            GraphicsUtil.drawStringOutlined(g,  "是否返回主菜单？", 120, 145, Graphics.HCENTER|Graphics.TOP, 0, 0xFFFFFFFF);
            return;
        }
        // background
        screen.paint(g);
        // 5 entry
        int frameX = offsetX;
        int frameY = startY;
        int textX = offsetX + textOffsetX;

        int entryCount = 5;
        // Each pass clips to one entry's frame so only the top half of the border image shows. It
        // then shifts the text strip up by idx * textSpacing so entry idx lands in the text clip;
        // with textSpacing 20, entry 2 is drawn at textY - 40.
        for (int idx = 0; idx < entryCount; idx++)
        {
            // draw border image for each entry
            g.setClip(offsetX, frameY, borderImage.getWidth(), itemHeight);
            g.drawImage(borderImage, frameX, frameY, Graphics.TOP|Graphics.LEFT);
            int textY = frameY + textOffsetY;
            // draw text
            g.setClip(textX, textY, textImage.getWidth(), textSpacing);
            g.drawImage(textImage, textX, textY - (idx * textSpacing), Graphics.TOP|Graphics.LEFT);
            frameY += itemHeight;
        }
     // highlight current selection
        frameY = startY + (selectedIndex * itemHeight);
        // draw the second border frame for the selected entry
        g.setClip(offsetX, frameY, borderImage.getWidth(), itemHeight);
        // Drawing one itemHeight higher shows the border's second frame inside the clip, which
        // marks the selected entry.
        g.drawImage(borderImage, frameX, frameY - itemHeight, Graphics.TOP|Graphics.LEFT);
     // draw text
        int textY = frameY + textOffsetY;
        g.setClip(textX, textY, textImage.getWidth(), textSpacing);
        g.drawImage(textImage, textX, textY - (selectedIndex * textSpacing), Graphics.TOP|Graphics.LEFT);


        if(saveResult != -1)
        {
            // The clip is reset after the menu's clipping so the message box draws in full.
            g.setClip(0,0, 240,320);
            String save = "保存成功";
            if(saveResult == 0)
                save = "保存失败";

            // The box is centered on x 120 with a 10-pixel margin and ends at y 160. A
            // 60-pixel-wide text gives sx 80 and sw 80, and a 16-pixel font height gives sy 134
            // and sh 26.
            int sx = 120 - (GraphicsUtil.fontSmall.stringWidth(save)>>1) - 10;
            int sy = 160 - GraphicsUtil.fontSmall.getHeight() - 10;
            int sw = 240 - (sx<<1);
            int sh = 160-sy;
            g.setFont(GraphicsUtil.fontSmall);
            GraphicsUtil.drawTiledImage(g, screen.scorePanel.transImage, sx, sy, sw, sh, 7);
            GraphicsUtil.drawStringOutlined(g,save, sx + 10, sy + 5, Graphics.TOP|Graphics.LEFT, -1, 0);
            g.setClip(0,0, 240,320);
        }
    }


    public void keyPressed(int key)
    {
        // While confirming, only -7 (clearing the confirmation and restoring the soft-key labels)
        // and -6 (state 5) do anything; other keys are ignored.
        if(confirmExit)
        {
            switch(key)
            {
            case -7:
                confirmExit = false;
                context.leftSoftKey = 4;
                context.rightSoftKey = 1;
                break;
            case -6:
                context.changeState((byte) 5, true);
                break;

            }
            return ;
        }

        // dismiss the save result on any key
        if (saveResult != -1)
        {
            // The key that dismisses the save message is not acted on otherwise.
            saveResult = -1;
            return;
        }

        switch (key)
        {
            case Canvas.KEY_NUM2:
            case -1:
                // Wraps around: up from 0 goes to 4, and down from 4 goes to 0.
                selectedIndex = (selectedIndex - 1) >= 0? selectedIndex - 1: 4;
            break;
            case Canvas.KEY_NUM8:
            case -2:
                selectedIndex = (selectedIndex + 1) < 5? selectedIndex + 1:0;
            break;
            case -7:
                context.changeState((byte) 1, false);
                // Reset so the menu reopens on its first entry.
                selectedIndex = 0;
            break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // select current entry
                switch (selectedIndex)
                {
                    case 0:
                    // retry current level
                    screen.resetRequested = true;
                    // resetRequested is set on the screen before the state change.
                    context.changeState((byte) 1, false);
                    break;
                    case 1:
                    // save game
                        GameManager.hasRmsRecord = true;
                        // hasRmsRecord is set before saving. saveResult 1 then shows the success
                        // message until the next key.
                        context.saveProgress();
                        saveResult = 1;
                        break;
                    case 2:
                    context.changeState((byte) 7, false);
                    break;
                    case 3:
                    // show setting screen
                    settingsScreen.reset();
                    // settingsScreen is reset before switching to state 8; it exists only after
                    // loadImages has run.
                    context.changeState((byte) 8, false);
                    break;
                    case 4:
                    // Entry 4 only raises the confirmation. Key -7 there later overwrites the
                    // soft-key labels with 4/1.
                    confirmExit = true;
                    context.leftSoftKey = 8;
                    context.rightSoftKey = 9;
                    break;
                }
                break;
        }
    }
}
