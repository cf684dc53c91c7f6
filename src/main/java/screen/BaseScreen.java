package screen;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen extends Stepper {

  public static int frameTick = 0;
  public static int speed = 10;
  /**
   * Copied from GameView when the screen is created; later size changes do not update it.
   */
  public int screenWidth = GameView.viewWidth;
  public int screenHeight = GameView.viewHeight;

  public abstract void render(Graphics graphics);

  public abstract void onKey(int keyCode);

  @Override
  public final void step() {
    super.step();
  }

  public final void handleKey(int keyCode) {
    onKey(keyCode);
  }

  /**
   * frameCount stays -1 only while nothing was delivered through step, so such screens are not
   * rendered.
   */
  public final void paint(Graphics graphics) {
    if (frameCount == -1) {
      System.out.println("  myscreen  尚未初始化  !!!!");
      return;
    }
    render(graphics);
  }
}
