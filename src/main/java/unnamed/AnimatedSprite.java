/*
 * Loads a binary sprite description with either one image sheet or one image per frame, then plays
 * timed animations from it and draws them. The constructor parses frame rectangles, cells (lists
 * of placed frames plus part and point data) and sequences (lists of cells, optionally with
 * per-entry delays) into flat short arrays that each start with a header, and every other method
 * indexes into those arrays. A caller picks a sequence with setSequence, calls update repeatedly
 * to advance frames by wall-clock time, and calls paint to draw the current cell, folding each
 * frame's own transform with the sequence's transform through flipTable. release drops the arrays
 * and images.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends Sprite {
    /**
     * Shared by every instance; filled once by the static initializer and read only when a
     * sequence has a nonzero transform.
     */
    private static byte[][] flipTable;
    /**
     * One array per sequence: [0] total length, [1] entry count, [2] 1 if each entry is a cell and
     * delay pair, [3] whole-sprite transform, then the entries from index 4.
     */
    private short[][] sequences;
    private byte sequenceCount;
    /**
     * One array per cell: [0] total length, [1] frame entries, [2] part entries, [3] point pairs,
     * [4..7] extra header values, then 4 shorts per frame entry, 4 per part entry and 2 per point
     * pair from index 8.
     */
    private short[][] cells;
    private byte cellCount;
    /**
     * Built only for single-image sprites: the source x, y, width and height inside image for each
     * frame index.
     */
    private short[][] frameRects;
    /**
     * In multi-image mode this sizes frameImages, so every frame index stored in a cell must stay
     * below it.
     */
    private short frameCount;
    private byte currentSequence;
    /**
     * Counts entries of the current sequence, not shorts, so it is doubled when reading extended
     * sequences.
     */
    private byte currentFrame;
    public Image image;
    /**
     * Used in place of image when multiImage is set; each frame index selects one whole image.
     */
    private Image[] frameImages;
    private boolean multiImage;
    /**
     * Set only after the whole description parsed without an exception; paint draws nothing while
     * it is false.
     */
    private boolean loaded;
    /**
     * Time in milliseconds at which the current entry's delay started counting.
     */
    private long lastTime;
    /**
     * Cleared after each frame change and on setSequence, so the next update restarts lastTime
     * from its own clock reading.
     */
    private boolean timerStarted;
    /**
     * When true update returns at once; it is set through setPaused, whose argument is the
     * opposite of this flag.
     */
    private boolean paused;
    /**
     * When false, update stops on the last entry of a sequence instead of wrapping back to the
     * first.
     */
    private boolean looping = true;
    public String resourceName = null;
    
    /**
     * sprName is opened as a class resource. Any read failure is swallowed: the fields parsed so
     * far remain, loaded stays false, and the image loading after the try still runs.
     */
    public AnimatedSprite(String sprName, String imgName) {
        this.resourceName = sprName;
        
        try {
            InputStream is = "".getClass().getResourceAsStream(sprName);
            DataInputStream din = new DataInputStream(is);
            
            int fileSize = din.readInt();
            int yres = din.readByte();
            short flags = din.readByte();
            
            // Bit value 2 of the flags byte selects one image per frame instead of a single sheet
            // cut by rectangles.
            if ((flags & 2) != 0) {
                this.multiImage = true;
            }
            
            this.frameCount = (short) din.readInt();
            
            if (!this.multiImage) {
                this.frameRects = new short[this.frameCount][4];
                
                for (short i = 0; i < this.frameCount; i++) {
                    this.frameRects[i][0] = din.readShort(); // x
                    this.frameRects[i][1] = din.readShort(); // y
                    this.frameRects[i][2] = din.readShort(); // w
                    this.frameRects[i][3] = din.readShort(); // h
                }
            }
            
            // Counts are ints in the stream but narrowed to the field types; a value above 127
            // turns negative, the array allocation then throws, and the catch below swallows it.
            this.cellCount = (byte) din.readInt();
            this.cells = new short[this.cellCount][];
            
            for (short c = 0; c < this.cellCount; c++) {
                // Read structure counts
                short numFrames = (short) din.readInt();
                short numParts = (short) din.readInt();
                short numPoints = (short) din.readInt();
                
                // Calculate total size needed
                short cellSize = (short) (8 + numFrames * 4 + numParts * 4 + numPoints * 2);
                this.cells[c] = new short[cellSize];
                
                // Store header
                this.cells[c][0] = cellSize;
                this.cells[c][1] = numFrames;
                this.cells[c][2] = numParts;
                this.cells[c][3] = numPoints;
                
                // Read four more header values
                this.cells[c][4] = din.readShort();
                this.cells[c][5] = din.readShort();
                this.cells[c][6] = din.readShort();
                this.cells[c][7] = din.readShort();
                
                // Read base frame rects
                short idx = 8;
                for (short f = 0; f < numFrames; f++) {
                    this.cells[c][idx++] = din.readShort(); // frame index
                    this.cells[c][idx++] = din.readShort(); // x offset
                    this.cells[c][idx++] = din.readShort(); // y offset
                    this.cells[c][idx++] = din.readShort(); // transform
                }
                
                // Read part entries
                for (short p = 0; p < numParts; p++) {
                    this.cells[c][idx++] = din.readShort();
                    this.cells[c][idx++] = din.readShort();
                    this.cells[c][idx++] = din.readShort();
                    this.cells[c][idx++] = din.readShort();
                }
                
                // Read point pairs
                for (short r = 0; r < numPoints; r++) {
                    this.cells[c][idx++] = din.readShort();
                    this.cells[c][idx++] = din.readShort();
                }
            }
            
            this.sequenceCount = (byte) din.readInt();
            this.sequences = new short[this.sequenceCount][];
            
            for (short s = 0; s < this.sequenceCount; s++) {
                byte numCells = (byte) din.readInt();
                
                // A value of 1 makes each entry a cell index followed by its delay in
                // milliseconds; any other value stores only cell indexes, and update never
                // advances such a sequence.
                byte isExtended = din.readByte();
                // With 5 entries an extended sequence needs 4 + 10 = 14 shorts and a base one 4 +
                // 5 = 9.
                short seqSize = isExtended == 1 ? (short) (4 + numCells * 2) : (short) (4 + numCells);
                
                this.sequences[s] = new short[seqSize];
                
                // Store header
                this.sequences[s][0] = seqSize;
                this.sequences[s][1] = numCells;
                this.sequences[s][2] = isExtended;
                // Narrowed to short; paint treats 0 as untransformed and otherwise uses it as a
                // column index into flipTable, so it must lie in 0..7.
                this.sequences[s][3] = (short) din.readInt();
                
                short idx = 4;
                if (isExtended == 1) {
                    // Read extended sequence
                    for (short i = 0; i < numCells; i++) {
                        this.sequences[s][idx++] = din.readShort(); // cell index
                        this.sequences[s][idx++] = din.readShort(); // frame delay
                    }
                } else {
                    // Read base sequence
                    for (short i = 0; i < numCells; i++) {
                        this.sequences[s][idx++] = din.readShort();
                    }
                }
            }
            
            this.image = null;
            this.loaded = true;
            is.close();
        } catch (Exception e) {}
        
        // For frameCount 3 and imgName "hero.png" this loads hero0.png, hero1.png and hero2.png;
        // the last dot splits the name, and with no dot the index is simply appended.
        if (this.multiImage) {
            String[] split = new String[2];
            String ext = null;
            
            for (int i = imgName.length() - 1; i >= 0; i--) {
                if (imgName.charAt(i) == '.') {
                    ext = imgName.substring(i);
                    split[0] = imgName.substring(0, i);
                    break;
                }
            }
            
            if (ext == null) {
                split[0] = imgName;
                ext = "";
            }
            
            this.frameImages = new Image[this.frameCount];
            
            for (int i = 0; i < this.frameCount; i++) {
                this.frameImages[i] = GraphicsUtil.tryLoadImage(new StringBuffer().append(split[0]).append(i).append(ext).toString());
            }
        } else {
            this.image = GraphicsUtil.tryLoadImage(imgName);
        }
    }
    
    /**
     * Drops the references so the images and tables can be collected, then asks GraphicsUtil to
     * run a collection.
     */
    public final void release() {
        if (this.multiImage) {
            if (this.frameImages != null) {
                for (int i = 0; i < this.frameImages.length; i++) {
                    this.frameImages[i] = null;
                }
                
                this.frameImages = null;
            }
        } else {
            this.image = null;
        }
        
        this.sequences = null;
        this.cells = null;
        this.frameRects = null;
        GraphicsUtil.runGc();
    }
    
    /**
     * p true resumes playback and p false pauses it; when resuming from a paused state lastTime is
     * reset, so time spent paused does not count toward the current entry's delay.
     */
    private void setPaused(boolean p) {
        if (this.paused && p) {
            this.lastTime = System.currentTimeMillis();
        }
        
        this.paused = !p;
    }
    
    private boolean isPlaying() {
        return !this.paused;
    }
    
    /**
     * Out-of-range values throw IndexOutOfBoundsException before anything changes. Slot 3 is
     * exchanged rather than copied, so the transform moves with the sprite: if sequence 0 holds 2
     * and sequence 1 holds 0, after setSequence(1) sequence 1 holds 2 and sequence 0 holds 0.
     * Choosing the current sequence keeps its transform, restarts it at entry 0 and resumes
     * playback.
     */
    public final void setSequence(int sequence) {
        if (sequence >= 0 && sequence < this.sequenceCount) {
            // Swap the transform values of the current and the new sequence
            short previousTransform = this.sequences[this.currentSequence][3];
            this.sequences[this.currentSequence][3] = this.sequences[sequence][3];
            this.sequences[sequence][3] = previousTransform;
            this.currentSequence = (byte) sequence;
            this.currentFrame = 0;
            this.timerStarted = false;
            this.setPaused(true);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
    
    /**
     * Only extended sequences advance, since base entries carry no delay.
     */
    public final void update() {
        if (!this.isPlaying()) {
            return;
        }
        
        long curTime = System.currentTimeMillis();
        
        if (this.isPlaying()) {
            if (this.isExtended()) {
                if (!this.timerStarted) {
                    this.timerStarted = true;
                    this.lastTime = curTime;
                }
                
                // The delay follows the cell index of the current pair, so frame 2 reads index 4 +
                // 4 + 1 = 9. With a delay of 100, lastTime 1000 and a call at 1120, 120 >= 100 and
                // the frame advances; the next delay then counts from the following call.
                if (curTime - this.lastTime >= this.sequences[this.currentSequence][4 + (this.currentFrame << 1) + 1]) {
                    this.currentFrame++;
                    
                    // Past the last entry: without looping the frame steps back to the last one
                    // and playback pauses; with looping and 3 entries, frame 3 becomes 3 % 3 = 0.
                    if (this.currentFrame == this.getCellCount() && !this.looping) {
                        this.currentFrame--;
                        this.setPaused(false);
                    } else {
                        this.currentFrame %= this.getCellCount();
                    }
                    
                    this.timerStarted = false;
                    this.lastTime = curTime;
                }
            }
        }
    }
    
    private int getCurrentCell() {
        // Extended entries are pairs, so frame 1 reads index 6, while a base sequence reads index
        // 5.
        return this.isExtended() ? this.sequences[this.currentSequence][4 + (this.currentFrame << 1)] : this.sequences[this.currentSequence][4 + this.currentFrame];
    }
    
    private int getCellCount() {
        return this.sequences[this.currentSequence][1];
    }
    
    private boolean isExtended() {
        return this.sequences[this.currentSequence][2] == 1;
    }
    
    // Always reads the first part entry of the first cell
    public final int getAnchorX(int cell, int point) {
        // Throws when cell 0 has no part entries; otherwise the read skips the 8-short header and
        // 4 shorts per frame entry, so with 2 frame entries the first part starts at 16 and this
        // returns index 18, its third short.
        if (0 >= this.cells[0][2]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return this.cells[0][8 + (this.cells[0][1] << 2) + 2];
    }
    
    // Always reads the first part entry of the first cell
    public final int getAnchorY(int cell, int point) {
        // Same layout as getAnchorX, one slot further: with 2 frame entries it returns index 19,
        // the first part entry's fourth short.
        if (0 >= this.cells[0][2]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return this.cells[0][8 + (this.cells[0][1] << 2) + 3];
    }
    
    /**
     * Edges are inclusive, so rectangles that only touch count as overlapping: a at x 0 width 10
     * and b at x 10 pass the x test because 10 <= 0 + 10.
     */
    private static boolean intersects(int aX, int aY, int aW, int aH, int bX, int bY, int bW, int bH) {
        return bY + bH >= aY && bY <= aY + aH && bX + bW >= aX && bX <= aX + aW;
    }

    /**
     * x and y are the sprite origin; each frame entry of the current cell is drawn at its stored
     * offset from it and skipped when it misses the clip rectangle. A null Graphics throws, and an
     * unparsed sprite draws nothing.
     */
    public final void paint(Graphics g, int x, int y) {
        if (g == null) {
            throw new NullPointerException();
        }
        if (!this.loaded) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        short sequenceTransform;
        // Transform 0 takes the direct path, where each frame keeps its own offset and its own
        // transform.
        if ((sequenceTransform = this.sequences[this.currentSequence][3]) == 0) {
            int c = this.getCurrentCell();
            short f = this.cells[c][1];

            // p points at the current 4-short frame entry, starting right after the 8-short
            // header.
            for (int p = 8, b = 0; b < f; b++) {
                if (this.multiImage) {
                    short frameIndex = this.cells[c][p + 0];
                    int fX = this.cells[c][p + 1] + x;
                    int fY = this.cells[c][p + 2] + y;
                    short operation = this.cells[c][p + 3];
                    // In multi-image mode the frame index picks a whole image, so the size comes
                    // from the image and the source region starts at 0, 0.
                    int w = this.frameImages[frameIndex].getWidth();
                    int h = this.frameImages[frameIndex].getHeight();
                    if (intersects(fX, fY, w, h, clipX, clipY, clipWidth, clipHeight)) {
                        drawFrame(g, this.frameImages[frameIndex], 0, 0, w, h, operation, fX, fY, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    short frameIndex = this.cells[c][p + 0];
                    int fX = this.cells[c][p + 1] + x;
                    int fY = this.cells[c][p + 2] + y;
                    short operation = this.cells[c][p + 3];
                    short srcX = this.frameRects[frameIndex][0];
                    short srcY = this.frameRects[frameIndex][1];
                    short w = this.frameRects[frameIndex][2];
                    short h = this.frameRects[frameIndex][3];
                    if (intersects(fX, fY, w, h, clipX, clipY, clipWidth, clipHeight)) {
                        drawFrame(g, this.image, srcX, srcY, w, h, operation, fX, fY, Graphics.TOP | Graphics.LEFT);
                    }
                    
                }
                p += 4;
            }
        } else {
            int c = this.getCurrentCell();
            short f = this.cells[c][1];

            for (int p = 8, b = 0; b < f; b++) {
                if (this.multiImage) {
                    short frameIndex = this.cells[c][p + 0];
                    int fX = this.cells[c][p + 1] + x;
                    int fY = this.cells[c][p + 2] + y;
                    short operation = this.cells[c][p + 3];
                    int w = this.frameImages[frameIndex].getWidth();
                    int h = this.frameImages[frameIndex].getHeight();
                    // The origin offset is mirrored or swapped for sequenceTransform, so the
                    // cell flips around the point (x, y) and not around its own corner. In cases 4
                    // to 7 width and height trade roles.
                    int offX = x - fX;
                    int offY = y - fY;
                    // Folds the frame's own transform with the sequence transform, so operation
                    // must also lie in 0..7.
                    byte newTrans = flipTable[operation][sequenceTransform];
                    // For transform 2 with a frame 10 wide at offset +5, offX is -5 and fX becomes
                    // x - (10 + 5) = x - 15, so a frame that spanned x + 5 to x + 15 now spans x -
                    // 15 to x - 5.
                    switch (sequenceTransform) {
                        case 0:
                        default:
                            break;
                        case 1:
                            fY = y - (h - offY);
                            break;
                        case 2:
                            fX = x - (w - offX);
                            break;
                        case 3:
                            fX = x - (w - offX);
                            fY = y - (h - offY);
                            break;
                        case 4:
                            fX = x - offY;
                            fY = y - offX;
                            break;
                        case 5:
                            fX = x - (h - offY);
                            fY = y - offX;
                            break;
                        case 6:
                            fX = x - offY;
                            fY = y - (w - offX);
                            break;
                        case 7:
                            fX = x - (h - offY);
                            fY = y - (w - offX);
                    }
                    // Transforms 4 to 7 draw the frame turned, h wide and w high.
                    if (intersects(fX, fY, newTrans < 4 ? w : h, newTrans < 4 ? h : w, clipX, clipY, clipWidth, clipHeight)) {
                        drawFrame(g, this.frameImages[frameIndex], 0, 0, w, h, newTrans, fX, fY, Graphics.TOP | Graphics.LEFT);
                    }
                    p += 4;
                } else {
                    // Same placement as the multi-image branch, but the size and source region
                    // come from frameRects.
                    short frameIndex = this.cells[c][p + 0];
                    int fX = this.cells[c][p + 1] + x;
                    int fY = this.cells[c][p + 2] + y;
                    short operation = this.cells[c][p + 3];
                    short srcX = this.frameRects[frameIndex][0];
                    short srcY = this.frameRects[frameIndex][1];
                    short w = this.frameRects[frameIndex][2];
                    short h = this.frameRects[frameIndex][3];
                    int offX = x - fX;
                    int offY = y - fY;
                    byte newTrans = flipTable[operation][sequenceTransform];
                    switch (sequenceTransform) {
                        // Never reached here, because this branch runs only when the sequence
                        // transform is nonzero.
                        case 0:
                            break;
                        case 1:
                            fY = y - (h - offY);
                            break;
                        case 2:
                            fX = x - (w - offX);
                            break;
                        case 3:
                            fX = x - (w - offX);
                            fY = y - (h - offY);
                            break;
                        case 4:
                            fX = x - offY;
                            fY = y - offX;
                            break;
                        case 5:
                            fX = x - (h - offY);
                            fY = y - offX;
                            break;
                        case 6:
                            fX = x - offY;
                            fY = y - (w - offX);
                            break;
                        case 7:
                            fX = x - (h - offY);
                            fY = y - (w - offX);
                    }
                    // Transforms 4 to 7 draw the frame turned, h wide and w high.
                    if (intersects(fX, fY, newTrans < 4 ? w : h, newTrans < 4 ? h : w, clipX, clipY, clipWidth, clipHeight)) {
                        drawFrame(g, this.image, srcX, srcY, w, h, newTrans, fX, fY, Graphics.TOP | Graphics.LEFT);
                    }
                    p += 4;
                }
            }
        }
    }
    
    /**
     * drawRegion throws when the source region leaves ref's bounds, so every frameRects entry must
     * fit inside the sheet.
     */
    private static void drawFrame(Graphics g, Image ref, int srcX, int srcY, int w, int h, int operation, int x, int y, int anchor) {
        // The anchor is always TOP | LEFT, whatever anchor is passed in.
        g.drawRegion(ref, srcX, srcY, w, h, operation, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    static {
        // Indexed [operation][sequenceTransform], both in 0..7, so a cell's own transform and the
        // sequence's whole-sprite transform fold into one value for drawRegion.
        flipTable = new byte[][]{
            {0, 1, 2, 3, 4, 5, 6, 7},
            {1, 0, 3, 2, 5, 4, 7, 6},
            {2, 3, 0, 1, 6, 7, 4, 5},
            {3, 2, 1, 0, 7, 6, 5, 4},
            {4, 6, 5, 7, 0, 2, 1, 3},
            {5, 7, 4, 6, 1, 3, 0, 2},
            {6, 4, 7, 5, 2, 0, 3, 1},
            {7, 5, 6, 4, 3, 1, 2, 0}
        };
    }
}
