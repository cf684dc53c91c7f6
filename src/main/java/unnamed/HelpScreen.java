/*
 * Splash screen that steps through four logo images by wall-clock time and then asks GameManager
 * to change to state 12. It also carries a stable merge sort driven by an EntryComparator. show
 * must be called repeatedly to advance frames, and paint draws the current one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen implements Screen {
	private GameManager owner;
	private Image[] logoImages;
	private long lastFrameTime;
	private long frameDuration;
	private byte frameIndex;

	public HelpScreen(GameManager owner) {
		this.owner = null;
		this.logoImages = null;
		this.lastFrameTime = 0L;
		this.frameDuration = 2000L;
		this.frameIndex = 0;
		this.owner = owner;
		logoImages = new Image[4];

		for (int i = 0; i < this.logoImages.length; ++i) {
			logoImages[i] = GraphicsUtil.loadImage("/logo" + (i + 1) + ".png");
		}

		lastFrameTime = System.currentTimeMillis();
	}

	public final void release() {
		if (logoImages != null) {
			for (int i = 0; i < logoImages.length; ++i)
				logoImages[i] = null;

			logoImages = null;
		}
	}

	public final void goBack() {
	}

	public final void show() {
		// Frame 0 lasts 2000 ms and frames 1 to 3 last 1500 ms each, so state 12 is requested
		// after about 6500 ms.
		if (System.currentTimeMillis() - lastFrameTime >= frameDuration) {
			lastFrameTime = System.currentTimeMillis();
			++frameIndex;
			switch (frameIndex) {
			case 1:
				frameDuration -= 500L;
				break;
			}
			if (frameIndex == 4) {
				this.owner.changeState((byte) 12, true);
			}
		}
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		GraphicsUtil.fillRectColor(g, 0, 0, 240, 320, 0);
		if (frameIndex < logoImages.length) {
			// Frames 1 to 3 are drawn on white, while frame 0 keeps the black fill.
			if (frameIndex != 0) {
				g.setColor(-1);
				g.fillRect(0, 0, 240, 320);
			}
			// Centres the logo on (120,160).
			g.drawImage(logoImages[frameIndex], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			switch (frameIndex) {
			case 1:
				GraphicsUtil.drawStringWithFont(g, "手机游戏", 120,
						160 + (logoImages[frameIndex].getHeight() >> 1) + 5, Graphics.HCENTER | Graphics.TOP,
						-1, GraphicsUtil.fontSmall);
			}
		}
	}

	public final void keyPressed(int key) {
	}

	private HelpScreen() {
	}

	/**
	 * Ties take the left element first, so equal items keep their input order. One scratch array
	 * is shared by all recursive calls.
	 */
	public static void sort(Object[] a, EntryComparator c) {
		mergeSort(a, 0, a.length, c, new Object[a.length]);
	}

	// sorts src[low..high) in place, using dest as scratch buffer
	private static void mergeSort(Object[] src, int low, int high,
			EntryComparator c, Object[] dest) {
		int length = high - low;

		if (length <= 1) {
			return;
		}

		int mid = low + length / 2;
		mergeSort(src, low, mid, c, dest);
		mergeSort(src, mid, high, c, dest);

		/*
		 * If the halves are already in order, there is nothing to merge.
		 */
		if (c.compare(src[mid - 1], src[mid]) <= 0) {
			return;
		}

		/*
		 * Merge sorted halves (now in src) into dest
		 */
		int i = low;
		int j = mid;
		int k = 0;
		while (i < mid && j < high) {
			dest[k++] = ((c.compare(src[i], src[j])) <= 0) ? src[i++]
					: src[j++];
		}

		// dest is filled from index 0, then copied back into src starting at low.
		System.arraycopy(src, i, dest, k, mid - i);
		System.arraycopy(src, j, dest, k, high - j);

		System.arraycopy(dest, 0, src, low, length);
	}
}
