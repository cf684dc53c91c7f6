package unnamed;

import javax.microedition.lcdui.Graphics;

import screen.GameView;

/**
 * Base of the community pages (GameClient.screenStack[0]) and overlays (screenStack[1]): a
 * LayoutPanel with a title band, soft-key labels, child widgets and the hooks GameClient calls
 * each frame: pointerPressed on a pointer press, pointerReleased on a release, then processKeys; on a page
 * also onMenu for the left soft key (99) and onBack for the right one (98).
 */
public class Panel extends LayoutPanel implements Listener {

    /**
     * Height in pixels of the title and soft-key bands; drawBand fills 12 + 11 + 2 = 25.
     */
    private static final int BAND = 25;

    public String title;
    /**
     * 0: no chrome (overlays); 1 and 3: soft-key band; 2: title band and soft-key band.
     */
    public int mode;
    /**
     * Soft-key labels, left (key 99) and right (key 98).
     */
    public String[] items = {"菜单", "上一级"};

    /**
     * Adds a child widget, painted in order, and makes this panel its listener.
     */
    public void addChild(Widget w) {
        children.addElement(w);
        w.listener = this;
    }

    /**
     * Builds a two-tab bar of height h, inset by style pixels on both sides of (x, w), in this
     * panel's font, and adds it as a child. Left/right move between the tabs, fire or a tap
     * notifies this panel.
     */
    public ListScreen createRow(String left, String right, int x, int y, int w, int h, int style) {
        ListScreen bar = new ListScreen();
        bar.tabBar = true;
        bar.font = font;
        // The style inset comes off both sides; x 0, w 240 and style 5 give a bar at x 5 that is
        // 230 wide.
        bar.setBounds(x + style, y, w - style - style, h);
        // TabItem paints from half the width of the list it is given: the bar for the
        // right tab, an empty list for the left one.
        BaseItem tab = new TabItem(new ListScreen(), left, font);
        // Each tab is half the bar, 115 pixels for a 230-wide bar.
        tab.width = bar.width / 2;
        tab.height = h;
        bar.appendItem(tab);
        bar.selectableItems.addElement(tab);
        tab = new TabItem(bar, right, font);
        tab.width = bar.width / 2;
        tab.height = h;
        bar.placeAfterLast(tab);
        bar.selectableItems.addElement(tab);
        addChild(bar);
        return bar;
    }

    public void onAction(Object source, int code) {
    }

    /**
     * Left soft key on a page: opens the main menu over it, unless the left label is empty.
     */
    public void onMenu() {
        // An empty left label turns the left soft key off on this page.
        if (items[0].length() > 0) {
            GameClient.screenStack[1] = new MainMenuScreen();
        }
    }

    /**
     * Right soft key on a page.
     */
    public void onBack() {
    }

    /**
     * Close hook of dialogs.
     */
    public void onClose() {
    }

    /**
     * Pointer press: goes to the first child under the pointer only, since a list clears its
     * selection before its hit test.
     */
    public void pointerPressed() {
        Widget child = childAtPointer();
        if (child != null) {
            child.pointerPressed();
        }
    }

    /**
     * Pointer release: a tap on a soft-key area acts as that key does in this frame's
     * processKeys; any other tap goes to the child under the pointer.
     */
    public void pointerReleased() {
        if (Input.isSoftLeftPressed()) {
            // Setting both the pressed and the repeat action to the soft-key code lets this
            // frame's processKeys treat the tap as that key.
            GameView.pressedAction = GameView.repeatAction = 99;
        } else if (Input.isSoftRightPressed()) {
            GameView.pressedAction = GameView.repeatAction = 98;
        } else {
            Widget child = childAtPointer();
            if (child != null) {
                child.pointerReleased();
            }
        }
    }

    private Widget childAtPointer() {
        // Children are tried in the order they were added, so with overlapping children the first
        // added wins.
        for (int i = 0; i < children.size(); i++) {
            Widget child = (Widget) children.elementAt(i);
            if (child.isPointerOver()) {
                return child;
            }
        }
        return null;
    }

    /**
     * White background of the panel.
     */
    public void paintContent(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height);
    }

    public void paint(Graphics g) {
        super.paint(g);
        paintOverlay(g);
    }

    /**
     * Resets the clip that LayoutPanel.paint left, then draws the chrome of the mode: the title
     * band at the panel top for mode 2, and the soft-key band with both labels at the screen
     * bottom for any mode but 0.
     */
    public void paintOverlay(Graphics g) {
        // Painting stays unclipped across the whole screen, because the bands lie outside the
        // panel's own area.
        g.setClip(0, 0, GameView.viewWidth, GameView.viewHeight);
        if (mode == 0) {
            return;
        }
        if (mode == 2) {
            drawTitle(g);
        }
        // The soft-key band sits at the bottom of the screen, whatever the panel's bounds.
        drawBand(g, GameView.viewHeight - BAND);
        // drawBand has left the small font and white set for this label.
        g.drawString(items[0], 5, GameView.viewHeight - BAND + textTop(g),
                Graphics.TOP | Graphics.LEFT);
        drawRightLabel(g);
    }

    /**
     * Chrome of a panel that paints itself: background, the title band with the title when set,
     * and the empty soft-key band.
     */
    public void drawPanel(Graphics g) {
        // Without this reset, the background and bands would be cut to any clip left over from
        // earlier painting.
        g.setClip(0, 0, GameView.viewWidth, GameView.viewHeight);
        paintContent(g);
        if (title != null) {
            drawTitle(g);
        }
        drawBand(g, GameView.viewHeight - BAND);
    }

    /**
     * The right soft-key label, items[1], at the right of the soft-key band.
     */
    public void drawRightLabel(Graphics g) {
        g.setFont(Input.smallFont);
        g.setColor(0xFFFFFF);
        g.drawString(items[1], GameView.viewWidth - 5, GameView.viewHeight - BAND + textTop(g),
                Graphics.TOP | Graphics.RIGHT);
    }

    private void drawTitle(Graphics g) {
        // The title band runs the full screen width at the panel's top y.
        drawBand(g, y);
        if (title != null) {
            g.drawString(title, x + width / 2, y + textTop(g), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * A 25-pixel band in the header colours, leaving the small font and white set for its text.
     */
    private static void drawBand(Graphics g, int top) {
        int w = GameView.viewWidth;
        g.setColor(0x59A9DE);
        g.fillRect(0, top, w, 12);
        g.setColor(0x3296D4);
        g.fillRect(0, top + 12, w, 11);
        g.setColor(0x3F770A);
        g.fillRect(0, top + 23, w, 2);
        g.setFont(Input.smallFont);
        g.setColor(0xFFFFFF);
    }

    private static int textTop(Graphics g) {
        // The subtraction binds before >> 1, so this is (25 - font height) / 2; a 15-pixel font
        // gives 5.
        return BAND - g.getFont().getHeight() >> 1;
    }
}
