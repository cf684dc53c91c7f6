/*
 * Shows a paged help screen: page 0 is wrapped text about the controls, and each later page shows
 * sprites or a road tile with its line from helpTexts. load must run before paint, since paint and
 * drawHeader use the sprites and images it creates, and unload releases them. show advances the
 * tick that makes the header arrows pulse. keyPressed flips pages in a loop or returns to the
 * state given at construction.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard implements Screen {
	private GameManager manager = null;
	private byte returnState = 0;
	private int level = 0;
	private int margin = 0;
	private int headerHeight = 0;
	private int panelWidth = 0;
	private int panelY = 0;
	private int lineGap = 0;
	/**
	 * One sprite per entry of MazeScreen.spritePaths after the first; its length also sets the
	 * number of help pages.
	 */
	private AnimatedSprite[] cells = null;
	private int cellCount = 0;
	private int pageIndex = 0;
	/**
	 * Indexed by pageIndex - 1, so pages 1 to 4 show entries 0 to 3.
	 */
	private final String[] helpTexts = new String[] {"\u65b9\u5757\u4f1a\u968f\u673a\u6392\u5e8f\u3002", "\u5f00\u542f\u5927\u95e8\u7684\u673a\u5173\u3002", "\u987a\u5e8f\u5f00\u51731\u30012\u30013\uff0c\u6309\u7167\u987a\u5e8f\u5f00\u542f\u5f00\u5173\u5927\u95e8\u624d\u80fd\u6253\u5f00\u3002", "\u963b\u6321\u73e0\u5b50\u524d\u8fdb\u7684\u969c\u788d\uff0c\u78b0\u5012\u540e\u4f1a\u8ba9\u73e0\u5b50\u5f39\u56de\u6765\u3002"};
	private int textY = 0;
	private int itemY = 0;
	private int labelWidth = 0;
	private int arrowY = 0;
	private Image arrowImage = null;
	private int arrowWidth = 0;
	/**
	 * Counts show calls; drawHeader uses tick % 10 to pulse the arrows.
	 */
	private int tick = 0;
	private Image roadImage = null;

	public GameBoard(GameManager gameManager, byte returnState) {
		this.manager = gameManager;
		this.returnState = returnState;
	}

	public final void load() {
		if (this.arrowImage == null) {
			this.arrowImage = GraphicsUtil.tryLoadImage("/resMaze/arrow.png");
		}
		if (this.roadImage == null) {
			this.roadImage = GraphicsUtil.tryLoadImage("/resMaze/road.png");
		}
		// Sprites already present are kept, so a repeated load only fills null slots; after unload
		// the array is rebuilt.
		if (this.cells == null) {
			this.cells = new AnimatedSprite[MazeScreen.spritePaths.length - 1];
		}
		for (int i = 0; i < this.cells.length; ++i) {
			if (this.cells[i] != null) continue;
			// Entry i + 1 feeds cell i, so entry 0 is skipped: six paths would give five cells.
			this.cells[i] = new AnimatedSprite(MazeScreen.spritePaths[i + 1][0], MazeScreen.spritePaths[i + 1][1]);
		}
		this.pageIndex = 0;
		// The page count equals the sprite count, and keyPressed wraps pageIndex within it.
		this.cellCount = this.cells.length;
		this.margin = 20;
		this.headerHeight = 40;
		this.lineGap = 5;
		// With margin 20 the text panel is 200 px wide, and panelY is 320 - 40 - 25 = 255.
		this.panelWidth = 240 - (this.margin << 1);
		this.panelY = 320 - this.headerHeight - 25;
		this.textY = 200;
		this.itemY = 135;
		// drawHeader treats the arrow image as four frames of this width and shows frames 1 and 3.
		this.arrowWidth = this.arrowImage.getWidth() >> 2;
		this.labelWidth = (GraphicsUtil.fontMedium.charWidth('\u53d8') << 1) + 5;
		// Shift binds looser than minus, so this is (font height - arrow height) / 2, which
		// centres the arrow on a text line: a 16 px font and a 10 px arrow give 3.
		this.arrowY = GraphicsUtil.fontMedium.getHeight() - this.arrowImage.getHeight() >> 1;
	}

	/**
	 * After this, load must run again before paint, which dereferences cells and both images.
	 */
	public final void unload() {
		if (this.cells != null) {
			for (int i = 0; i < this.cells.length; ++i) {
				if (this.cells[i] == null) continue;
				this.cells[i].release();
				this.cells[i] = null;
			}
			this.cells = null;
		}
		this.arrowImage = null;
		this.roadImage = null;
	}

	@Override
	public final void show() {
		// Wraps to 0 on reaching 100000 so the count never overflows.
		this.tick = ++this.tick < 100000 ? this.tick : 0;
	}

	@Override
	public final void paint(Graphics g) {
		GraphicsUtil.fillRectColor(g, 0, 0, 240, 320, 0);
		g.setFont(GraphicsUtil.fontSmall);
		switch (this.pageIndex) {
			case 0: {
				this.drawHeader(g, "\u64cd\u4f5c\u5e2e\u52a9", 0);
				// Page 0 has no sprite, and its text uses the panel values from load instead of
				// textY and itemY.
				GraphicsUtil.drawWrappedText(g, "\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e2\u30014\u30016\u30018\u9009\u62e9\u5173\u5361\uff0c\u4e2d\u5fc3\u952e\u6216\u8005\u6570\u5b57\u952e5\u8fdb\u5165\u6e38\u620f\u3002\u8fdb\u5165\u6e38\u620f\u540e\uff0c\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e2\u30014\u30016\u30018\u63a7\u5236\u65b9\u5757\u79fb\u52a8\u3002\u672c\u6e38\u620f\u5177\u6709\u4e92\u52a8\u529f\u80fd\uff0c\u4f7f\u7528\u4e92\u52a8\u529f\u80fd\u5c06\u4f1a\u4ea7\u751f\u6d41\u91cf\uff0c\u6d41\u91cf\u8d44\u8d39\u6309\u4e2d\u56fd\u79fb\u52a8\u6d41\u91cf\u8d44\u8d39\u6807\u51c6\u6536\u53d6\u3002", this.margin, this.headerHeight, -1, 0, this.panelWidth, this.panelY, GraphicsUtil.fontSmall, this.lineGap);
				break;
			}
			case 3: {
				// Page 3 shows three sprites, cells 2 to 4, at x 100, 120 and 140, above
				// helpTexts[2].
				int itemIndex = this.pageIndex - 1;
				this.drawHeader(g, "\u9053\u5177\u5e2e\u52a9", 120);
				this.cells[2].update();
				this.cells[2].paint(g, 100, 120);
				this.cells[3].update();
				this.cells[3].paint(g, 120, 120);
				this.cells[4].update();
				this.cells[4].paint(g, 140, 120);
				GraphicsUtil.drawWrappedText(g, this.helpTexts[itemIndex], this.margin, this.textY, -1, 0, this.panelWidth, this.itemY, GraphicsUtil.fontSmall, this.lineGap);
				break;
			}
			case 4: {
				int itemIndex = this.pageIndex - 1;
				// The road image holds seven tiles side by side; this page shows tile 6, centred
				// on x 120 with its bottom at y 120.
				int boxW = this.roadImage.getWidth() / 7;
				int tileX = 120 - (boxW >> 1);
				this.drawHeader(g, "\u9053\u5177\u5e2e\u52a9", 120);
				int imgY = 120 - this.roadImage.getHeight();
				g.setClip(tileX, imgY, boxW, this.roadImage.getHeight());
				// Shifting the image left by six tile widths puts tile 6 under the clip: boxW 20
				// gives tileX 110 and draws the image at x -10.
				g.drawImage(this.roadImage, tileX - boxW * 6, imgY, Graphics.TOP | Graphics.LEFT);
				// The clip is reset so the wrapped text below is not cut to the tile.
				g.setClip(0, 0, 240, 320);
				GraphicsUtil.drawWrappedText(g, this.helpTexts[itemIndex], this.margin, this.textY, -1, 0, this.panelWidth, this.itemY, GraphicsUtil.fontSmall, this.lineGap);
				break;
			}
			default: {
				// Any other page n shows cells[n - 1] at (120, 120) with helpTexts[n - 1]; page 1
				// uses cells[0].
				int itemIndex = this.pageIndex - 1;
				this.drawHeader(g, "\u9053\u5177\u5e2e\u52a9", 120);
				this.cells[itemIndex].update();
				this.cells[itemIndex].paint(g, 120, 120);
				GraphicsUtil.drawWrappedText(g, this.helpTexts[itemIndex], this.margin, this.textY, -1, 0, this.panelWidth, this.itemY, GraphicsUtil.fontSmall, this.lineGap);
				break;
			}
		}
	}

	private void drawHeader(Graphics g, String title, int sy) {
		int shiftX = 0;
		// For 6 of every 10 ticks both arrows move 2 px outward, which makes them pulse.
		if (this.tick % 10 < 6) {
			shiftX = 2;
		}
		int leftX = 120 - this.labelWidth - this.arrowWidth - shiftX;
		int arrowTop = 10 + this.arrowY;
		g.setClip(leftX, arrowTop, this.arrowWidth, this.arrowImage.getHeight());
		// Drawing the strip one frame left of the clip shows frame 1; the right arrow is drawn
		// three frames left, which shows frame 3.
		g.drawImage(this.arrowImage, leftX - this.arrowWidth, arrowTop, Graphics.TOP | Graphics.LEFT);
		int rightX = 120 + this.labelWidth + shiftX;
		g.setClip(rightX, arrowTop, this.arrowWidth, this.arrowImage.getHeight());
		g.drawImage(this.arrowImage, rightX - (this.arrowWidth * 3), arrowTop, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
		g.setFont(GraphicsUtil.fontSmall);
		GraphicsUtil.drawStringOutlined(g, title, 120, 10, Graphics.HCENTER | Graphics.TOP, 0, -1);
		// Only item pages pass this title. They get a framed box from y 60 whose height comes from
		// sy: 120 - 60 + 20 = 80 outer and 75 inner.
		if (title.equals("\u9053\u5177\u5e2e\u52a9")) {
			sy = sy - 60 + 20;
			GraphicsUtil.fillRectColor(g, 40, 60, 160, sy, -1);
			sy -= 5;
			GraphicsUtil.fillRectColor(g, 42, 62, 155, sy, 0x69AB52);
		}
	}

	@Override
	public final void keyPressed(int keyCode) {
		switch (keyCode) {
			// -7 hands control back to the state given as returnState.
			case -7: {
				this.manager.changeState(this.returnState, false);
				break;
			}
			case -3:
			case Canvas.KEY_NUM4: {
				// Moves back a page, wrapping from 0 to the last page, cellCount - 1.
				this.pageIndex = --this.pageIndex >= 0 ? this.pageIndex : this.cellCount - 1;
				break;
			}
			case -4:
			case Canvas.KEY_NUM6: {
				// Moves forward, wrapping past the last page to 0.
				this.pageIndex = ++this.pageIndex < this.cellCount ? this.pageIndex : 0;
				break;
			}
			// Up and down keys do nothing on this screen.
			case -1:
			case Canvas.KEY_NUM2: {
				return;
			}
			case -2:
			case Canvas.KEY_NUM8: {
				return;
			}
		}
	}

	@Override
	public final void goBack() {
	}
}
