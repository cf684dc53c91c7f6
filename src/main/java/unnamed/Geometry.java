package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers of the community client: rectangle tests, clip stack, text wrapping, list rows,
 * images and drawing, text checks, links and the local table of unread messages. No static field
 * reads Input, because MyMidlet reaches this class before the view exists.
 */
public final class Geometry {

    /**
     * A pointer that stays this many pixels or fewer from the press point is not a drag.
     */
    private static final int DRAG_SLOP = 5;
    /**
     * Each record holds one message id as UTF-8 text. loadTable maps each id to its record id, and
     * deleteRecord takes that record id.
     */
    private static final String READ_STORE = "sdkmsgs";
    private static final String NO_DATA = "暂无数据";
    static final int LINK_COLOR = 0x59A9DE;
    /**
     * There is one clip stack for the whole program. Every saveClip must be matched by a
     * restoreClip on the same paint path, or later restores set a stale clip.
     */
    private static final Vector clips = new Vector();

    private Geometry() {
    }

    /**
     * Whether (px, py) lies in the rectangle, left and top edges included.
     */
    public static boolean contains(int px, int py, int x, int y, int w, int h) {
        // Right and bottom edges are excluded, so a zero or negative w or h contains no point.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /**
     * Whether 0 <= v <= max.
     */
    public static boolean inRange(int v, int max) {
        return v >= 0 && v <= max;
    }

    /**
     * Whether the ranges [a, a + alen) and [b, b + blen) overlap.
     */
    public static boolean overlapsRange(int a, int alen, int b, int blen) {
        // The ranges are half-open: [0, 5) and [5, 8) only touch and do not overlap. A zero length
        // never overlaps anything.
        return a < b + blen && b < a + alen;
    }

    /**
     * Whether (x, y) is still within the drag slop around the press point (px, py).
     */
    public static boolean isInside(int x, int y, int px, int py) {
        // With a slop of 5 and a press at (10, 10), (15, 5) is still inside, but (16, 10) counts
        // as a drag.
        return Math.abs(x - px) <= DRAG_SLOP && Math.abs(y - py) <= DRAG_SLOP;
    }

    /**
     * Pushes the current clip; restoreClip pops it, so the two nest.
     */
    public static void saveClip(Graphics g) {
        clips.addElement(new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(),
                g.getClipHeight()});
    }

    public static void restoreClip(Graphics g) {
        // An unmatched restore leaves the clip as it is.
        if (clips.size() > 0) {
            int[] clip = (int[]) clips.lastElement();
            clips.removeElementAt(clips.size() - 1);
            g.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    public static void sleepFor(long ms) {
        try {
            // An interrupt is swallowed, so the sleep may end early.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static void log(String message) {
        System.out.println(message);
    }

    /**
     * Breaks the text into lines no wider than width in the font, and at each '\n'. null gives one
     * empty line.
     */
    public static String[] splitText(String text, Font font, int width) {
        Vector lines = new Vector();
        if (text == null) {
            text = "";
        }
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                // Each '\n' ends a line, so "a\n\nb" gives "a", "", "b". A trailing '\n' gives an
                // empty last line.
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int charWidth = font.charWidth(c);
            // The i > start test puts at least one character on every line, even when that
            // character is wider than width. A width of 0 therefore gives one character per line.
            if (lineWidth + charWidth > width && i > start) {
                lines.addElement(text.substring(start, i));
                // Lines break between any two characters, not at word boundaries. The overflowing
                // character starts the new line.
                start = i;
                lineWidth = 0;
            }
            lineWidth += charWidth;
        }
        // The remainder is always added, so the result has at least one element. Empty or null
        // text gives {""}.
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Adds the text to the list as rows wrapped to width in the list's font.
     */
    public static void appendWrappedText(ItemList list, String text, int width, int color) {
        String[] lines = splitText(text, list.font, width);
        for (int i = 0; i < lines.length; i++) {
            list.addItemWithStyle(lines[i], color);
        }
    }

    public static BaseItem createEmptyItem(int width, byte pad) {
        return createEmptyItem(width, pad, NO_DATA);
    }

    /**
     * Placeholder row of kind 2 for an empty list, showing the text in grey; pad is the inner right
     * padding.
     */
    public static BaseItem createEmptyItem(int width, byte pad, String text) {
        TextAreaListItem row = new TextAreaListItem();
        row.kind = 2;
        row.width = width;
        ListScreen block = newRowList(pad);
        // block.contentWidth is read below, so the block is laid out in the row before the text is
        // wrapped. It is laid out again once the text is in place.
        row.layoutText(block);
        appendWrappedText(block, text, block.contentWidth, 0x808080);
        row.layoutText(block);
        return row;
    }

    /**
     * Appends the pager row (kind 1) with the links 上一页 (when currentPage > 1) and 下一页
     * (when currentPage < pageCount). Nothing is added when there is only one page.
     */
    public static void layoutList(ItemList list, int screenWidth, int pageCount, int currentPage) {
        TextAreaListItem row = new TextAreaListItem();
        row.kind = 1;
        row.width = list.contentWidth;
        // The padding scales with the screen: a 240-pixel screen gives 6.
        ListScreen links = newRowList((byte) (screenWidth / 40));
        row.layoutText(links);
        links.addItem("");
        if (currentPage > 1) {
            links.addAfterLastWithStyle("上一页", LINK_COLOR);
            links.selectableItems.addElement(links.items.lastElement());
        }
        if (currentPage < pageCount) {
            links.addRightItemWithStyle("下一页", LINK_COLOR);
            links.selectableItems.addElement(links.items.lastElement());
        }
        // No link is added when pageCount <= 1, and also when currentPage lies outside
        // 2..pageCount-1 in the direction of a missing page. In that case no row is appended.
        if (links.selectableItems.size() == 0) {
            return;
        }
        // Unfocused, as the pages' row lists: selecting before the row has its height would scroll
        // the links out of the row. TextAreaListItem.paint focuses them with their row.
        links.focused = false;
        links.selectIndex(0);
        row.layoutText(links);
        list.appendItem(row);
        row.layoutText(links);
    }

    private static ListScreen newRowList(byte pad) {
        ListScreen block = new ListScreen();
        block.paddingRight = pad;
        block.paddingTop = 2;
        block.paddingBottom = 2;
        block.font = Input.smallFont;
        block.clipEnabled = false;
        return block;
    }

    /**
     * The server sends times as "yyyy-MM-dd HH:mm"; lists show "MM-dd HH:mm". Other text passes
     * through, null becomes "".
     */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        // Only the length 16 and a '-' at index 4 are checked. Any text of that shape loses its
        // first five characters.
        if (time.length() == 16 && time.charAt(4) == '-') {
            return time.substring(5);
        }
        return time;
    }

    /**
     * The date part "yyyy-MM-dd" of a server time, shown beside the time icon of an achievement.
     * Other text passes through, null becomes "".
     */
    public static String loadIcon(String time) {
        if (time == null) {
            return "";
        }
        if (time.length() == 16 && time.charAt(4) == '-') {
            // Keeps the first ten characters, "yyyy-MM-dd".
            return time.substring(0, 10);
        }
        return time;
    }

    /**
     * Nearest-neighbour scaling to w x h.
     */
    public static Image scaleImage(Image image, int w, int h) {
        int srcW = image.getWidth();
        int srcH = image.getHeight();
        int[] src = new int[srcW * srcH];
        image.getRGB(src, 0, srcW, 0, 0, srcW, srcH);
        int[] dst = new int[w * h];
        for (int row = 0; row < h; row++) {
            // Multiplying before dividing keeps the source row in 0..srcH-1. With srcH 100, h 40
            // and row 39, the result is 39 * 100 / 40 = 97, then scaled by srcW to a row offset.
            int srcRow = row * srcH / h * srcW;
            for (int col = 0; col < w; col++) {
                dst[row * w + col] = src[srcRow + col * srcW / w];
            }
        }
        // true keeps the alpha channel of the source pixels.
        return Image.createRGBImage(dst, w, h, true);
    }

    /**
     * Half-transparent dark image that dims the page under a menu.
     */
    public static Image createBackground(int w, int h) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Black with alpha 0x80, 128 of 255, so roughly half of the page shows through.
            pixels[i] = 0x80000000;
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    /**
     * Two-pixel frame just inside the rectangle.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(LINK_COLOR);
        // drawRect paints width + 1 pixels, so w - 1 covers exactly x .. x + w - 1.
        g.drawRect(x, y, w - 1, h - 1);
        // The inner ring runs from x + 1 to x + w - 2, one pixel inside the outer one.
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    public static void drawHighlight(Graphics g, int color, int x, int y, int w, int h) {
        g.setColor(color);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void fillPanel(Graphics g, int color, int x, int y, int w, int h) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /**
     * Draws the text centred horizontally and vertically on (cx, cy) in the current font.
     */
    public static void drawCentered(Graphics g, String text, int cx, int cy) {
        // Anchored at TOP and moved up by half the font height, the text's middle falls on cy.
        g.drawString(text, cx, cy - (g.getFont().getHeight() >> 1),
                Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * URL-encodes the text as UTF-8; the request layer sends the result as it is.
     */
    public static String encodeText(String text) {
        return UrlEncoder.encode(text, "UTF-8");
    }

    /**
     * Whether the text holds a control character or one of < > & ' " \ %, which messages may not
     * contain.
     */
    public static boolean hasSpecialChars(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Characters below ' ' cover '\n', '\t' and the other codes 0 to 31. A null text
            // throws NullPointerException.
            if (c < ' ' || "<>&'\"\\%".indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the URL to the platform (browser or download).
     */
    public static void openLink(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the local table of message ids: id -> Integer record id. Empty when the store cannot
     * be read.
     */
    public static Hashtable loadTable() {
        Hashtable table = new Hashtable();
        RecordStore store = null;
        try {
            // true creates the store when it is missing, so the first run reads an empty table.
            store = RecordStore.openRecordStore(READ_STORE, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                // An id stored twice maps to whichever record comes last. The enumeration has no
                // comparator, so that order is undefined.
                table.put(new String(store.getRecord(id), "UTF-8"), new Integer(id));
            }
            records.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closed after the try, so failed reads are closed too. Entries read before a failure stay
        // in the table.
        closeStore(store);
        return table;
    }

    /**
     * Adds a message id to the local table.
     */
    public static void writeMessage(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(READ_STORE, true);
            byte[] data = name.getBytes("UTF-8");
            // Adds a new record on every call, even for an id already stored.
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeStore(store);
    }

    /**
     * Removes one record, by the record id loadTable gave.
     */
    public static void deleteRecord(int id) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(READ_STORE, true);
            // An unknown record id throws InvalidRecordIDException, which is only printed.
            store.deleteRecord(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeStore(store);
    }

    private static void closeStore(RecordStore store) {
        // store is null when opening failed.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
