/*
 * Static drawing and text helpers for a 240 by 320 canvas: coloured rectangles, strings drawn with
 * a temporary font or a one-pixel outline, text cut into fixed-width lines, a tiled image strip,
 * and image loading that returns null on failure. Line breaking treats every character as wide as
 * one reference character, so a line holds maxWidth divided by that width in characters, whatever
 * the glyphs are.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    /**
     * Seeded with the current time, so each run produces a different sequence.
     */
    private static Random random = new Random(System.currentTimeMillis());
    public static final Font fontMedium;
    public static final Font fontSmall;
    
    // The other fonts are only requested, not kept
    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        GraphicsUtil.fontSmall.getHeight();
    }
    
    /**
     * Returns a value in [low, high); the shift drops the sign bit so the remainder is never negative.
     * Needs high > low, since high == low divides by zero.
     */
    public static int randomInt(int low, int high) {
        // For example, randomInt(3, 7) takes a non-negative value modulo 4, giving 0 to 3, then
        // adds 3 to give 3 to 6.
        return ((random.nextInt() >>> 1) % (high - low)) + low;
    }
    
    public static void fillRectColor(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }
    
    public static void drawRectWhite(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(-1);
        graphics.drawRect(x, y, width, height);
    }
    
    public static void drawStringWhite(Graphics graphics, String text, int x, int y, int anchor, int color) {
        graphics.setColor(-1);
        graphics.drawString(text, 120, y, anchor);
    }
    
    public static void drawStringWithFont(Graphics graphics, String text, int x, int y, int anchor, int color, Font font) {
        // The caller's font is put back after drawing; the colour is left at the value set here.
        Font currentFont = graphics.getFont();
        graphics.setFont(font);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
        graphics.setFont(currentFont);
    }
    
    public static void drawStringOutlined(Graphics graphics, String text, int x, int y, int anchor, int color1, int color2) {
        // Four copies offset by one pixel in color2 form the outline, and color1 is drawn on top;
        // the previous colour is restored, and the font is left as it was.
        int currentColor = graphics.getColor();
        graphics.setColor(color2);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(color1);
        graphics.drawString(text, x, y, anchor);
        graphics.setColor(currentColor);
    }
    
    /**
     * Returns the y coordinate just below the last line drawn, so callers can stack further text
     * under it.
     */
    public static int drawWrappedText(Graphics graphics, String text, int x, int y, int anchor, int startLine, int maxWidth, int maxHeight, Font font, int lineSpacing) {
        graphics.setClip(0, 0, 240, 320);
        // Every character is counted as this reference width, so charsPerLine is a character count
        // rather than a measured pixel fit.
        int charWidth = font.charWidth('\u53d8');
        int lineHeight = font.getHeight() + lineSpacing;
        int charsPerLine = maxWidth / charWidth;
        if (text.length() <= charsPerLine) {
            drawStringWithFont(graphics, text, x, y, Graphics.TOP | Graphics.LEFT, -1, font);
            return y + lineHeight;
        }
        graphics.setFont(font);
        int visibleLines = maxHeight / lineHeight;
        int totalLines;
        // Rounds the line count up: 25 characters at 10 per line give 2 × 10 < 25, so there are 3
        // lines.
        if ((totalLines = text.length() / charsPerLine) * charsPerLine < text.length()) {
            ++totalLines;
        }
        // At most visibleLines are drawn, and startLine scrolls the text: with startLine 1 and 10
        // characters per line, the first drawn line starts at character 10.
        int endLine = totalLines > visibleLines ? visibleLines : totalLines;
        graphics.setColor(-1);
        int result = -1;
        for (int i = 0; i < endLine; ++i) {
            final int start = (startLine + i) * charsPerLine;
            final int segmentEnd = start + charsPerLine;
            // A segment that runs past the end is the last one; it is drawn and the y below it is
            // returned.
            if (segmentEnd > text.length()) {
                graphics.drawString(text.substring(start, text.length()), x, y, Graphics.TOP | Graphics.LEFT);
                result = y + lineHeight;
                break;
            }
            graphics.drawString(text.substring(start, segmentEnd), x, y, Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
        }
        // When every drawn line was full, y already points below the last one.
        if (result == -1) {
            result = y;
        }
        return result;
    }
    
    public static void clearBuffer(StringBuffer stringBuffer) {
        stringBuffer.delete(0, stringBuffer.length());
    }
    
    public static void runGc() {
        System.gc();
    }
    
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        boolean b = false;
        // Edges count as touching: a rectangle at x1 0 with w1 10 overlaps one starting at x2 10.
        if (x1 + w1 >= x2 && x1 <= x2 + w2 && y1 + h1 >= y2 && y1 <= y2 + h2) {
            b = true;
        }
        return b;
    }
    
    public static void splitText(String text, Vector vector, int maxWidth, Font font, boolean b) {
        // Cuts the text every charsPerLine characters: 25 characters at 10 per line give pieces 0
        // to 10, 10 to 20, then the remainder 20 to 25.
        int charsPerLine = maxWidth / font.charWidth('\u53d8');
        int start = 0;
        int i = charsPerLine;
        final int length = text.length();
        while (i <= length) {
            vector.addElement(text.substring(start, i));
            start = i;
            i += charsPerLine;
        }
        if (length < i) {
            vector.addElement(text.substring(start, length));
        }
    }
    
    // Fills the area with the 24-pixel strip at offset 168 of the image, repeated downwards
    public static void drawTiledImage(Graphics graphics, Image sourceImage, int x, int y, int width, int height, int anchor) {
        if (sourceImage == null) {
            return;
        }
        // Whole 24-pixel strips are drawn first, then a clipped partial strip; a height of 60
        // gives two strips and a 12-pixel remainder.
        int count = height / 24;
        int end = y + height;
        for (int i = 0; i < count; ++i) {
            graphics.setClip(x, y, width, 24);
            graphics.drawImage(sourceImage, x, y - 168, Graphics.TOP | Graphics.LEFT);
            y += 24;
        }
        if (y < end) {
            graphics.setClip(x, y, width, end - y);
            graphics.drawImage(sourceImage, x, y - 168, Graphics.TOP | Graphics.LEFT);
        }
        // The clip is reset to the full 240 by 320 area for later drawing.
        graphics.setClip(0, 0, 240, 320);
    }
    
    /**
     * Returns null when the image cannot be loaded.
     */
    public static Image loadImage(final String path) {
        return tryLoadImage(path);
    }
    
    public static Image tryLoadImage(String path) {
        Image result = null;
        try {
            // Through this class: Image.createImage(String) finds nothing in MicroEmulator while the
            // game thread, started by the MIDlet's constructor, runs before the MIDlet has started.
            result = Image.createImage(GraphicsUtil.class.getResourceAsStream(path));
        }
        catch (Exception e) {
        }
        return result;
    }
}
