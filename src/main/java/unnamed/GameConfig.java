package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title pair for the menu entry picked by the static index; the title image is revealed left to
 * right over the subtitle.
 */
public final class GameConfig implements Screen {
	private Image titleImage = null;
	private Image subtitleImage = null;
	private int imageX = 0;
	private int imageY = 0;
	public int revealWidth = 220;
	public static byte index = 0;
	// Assigned by GameManager and GameCanvas; nothing reads them.
	public static int speed = 0;
	public static byte gameMode = 0;
	// 菜单的各个项目
	private String[][] imagePaths = new String[][] {
			{"/mainMenu/text.png", "/mainMenu/title1.png"},
			{"/mainMenu/chickenName.png", "/mainMenu/chickenName1.png"},
			{"/mainMenu/brotherName.png", "/mainMenu/brotherName1.png"},
			{"/mainMenu/volcanoName.png", "/mainMenu/volcanoName1.png"},
			{"/ui/mazeName.png", "/ui/mazeName1.png"} };

	// 根据索引index更换图片
	public final void reset() {
		// 如果原来图片是空，则更换新图片
		if (titleImage == null) {
			// Images are cached, so after changing index, releaseImages must be called first or
			// reset keeps the previous pair.
			titleImage = GraphicsUtil.tryLoadImage(imagePaths[index][0]);
		}
		if (subtitleImage == null)
			subtitleImage = GraphicsUtil.tryLoadImage(imagePaths[index][1]);
		// 设置屏幕布局
		switch (index) {
		case 0:
			// Centred on a 240-px-wide screen, e.g. a 100-px image gives x = 70.
			imageX = (240 - titleImage.getWidth()) >> 1;
			imageY = 200;
			break;

		case 1:
			imageX = 180;
			imageY = 160 - (titleImage.getHeight() >> 1);
			break;

		case 2:
			imageX = 120 - (titleImage.getWidth() >> 1);
			imageY = 240 - (titleImage.getHeight() >> 1);
			break;

		case 3:
			imageX = 60 - titleImage.getWidth();
			imageY = 160 - (titleImage.getHeight() >> 1);
			break;
		case 4:
			imageX = 120 - (titleImage.getWidth() >> 1);
			imageY = 240 - (titleImage.getHeight() >> 1);
			break;
		}
		// Restarts the reveal once the width has reached 220; show steps by 20, so 11 steps from 0
		// reach it. A smaller width is a reveal under way, which goes on.
		if (this.revealWidth >= 220)
			revealWidth = 0;
	}

	public final void releaseImages() {
		titleImage = null;
		subtitleImage = null;
	}

	public final void goBack() {
	}

	public final void show() {
		revealWidth += 20;
	}

	public final void paint(Graphics g) {
		g.setColor(0x00000000);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(subtitleImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
		// Only the first revealWidth columns of the title show.
		g.setClip(0, imageY, revealWidth, titleImage.getHeight());
		g.drawImage(titleImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}

	public final void keyPressed(int key) {
	}
}
