package screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameClient;
import unnamed.Geometry;

public final class GameView extends Canvas implements Runnable {

  /**
   * Soft key codes checked before getGameAction; they map to actions 99 (left) and 98 (right).
   */
  public static int leftSoftKeyCode = -6;
  public static int rightSoftKeyCode = -7;
  private static int frameTime = 100;
  private static BaseScreen screen = null;
  public static Graphics graphics;
  public static int pointerX, pointerY, pressX, pressY, dragStartX, dragStartY, previousDragX, previousDragY;
  public static int pressedAction, repeatAction, heldAction, lastAction, pendingTapY = -1;
  public static short viewWidth, viewHeight, initialHeight;
  public static boolean paused, stopped, dragActive,
      pressed, release, down;
  public static long frameStart, frameElapsed;
  public static int frameCount;
  private static int lastKey, heldKey, pressedKey;
  public static short keyFrames;


  public GameView() {
    // Records the height before full-screen mode; sizeChanged compares against it to detect the
    // first resize.
    initialHeight = (short) getHeight();
    setFullScreenMode(true);
    viewWidth = (short) getWidth();
    viewHeight = (short) getHeight();
  }

  @Override
  public final void run() {
    while (!stopped) {
      ++frameCount;
      try {
        frameStart = System.currentTimeMillis();

        // translate the key held since the last frame into game actions
        pressedAction = 0;
        repeatAction = 0;
        heldAction = 0;
        lastAction = 0;
        // A key stays held until keyReleased; a key pressed and released since the last frame is
        // still read once, from pressedKey, which is read and cleared at once so a press while
        // this frame runs is left for the next one.
        int key = heldKey != 0 ? heldKey : pressedKey;
        pressedKey = 0;
        // pressedAction is set only on the frame the held key changes; keyFrames counts frames the
        // same key stays held, e.g. 3 after four frames of one key.
        if (lastKey != key) {
          lastKey = key;
          pressedAction = mapKey(key);
          keyFrames = 0;
        } else if (key != 0) {
          ++keyFrames;
        } else {
          keyFrames = 0;
        }

        lastAction = mapKey(key);
        heldAction = mapKey(key);
        if (pressedAction != 0) {
          repeatAction = mapKey(key);
        } else {
          repeatAction = 0;
        }

        if (screen != null) {
          screen.step();
        }

        // Pointer press and release flags live for one frame: the screen sees them in step, then
        // they are cleared.
        if (pressed) {
          pressed = false;
        }

        if (release) {
          release = false;
        }

        if (!paused) {
          repaint();
          serviceRepaints();
        }

        frameElapsed = System.currentTimeMillis() - frameStart;
        // Frames are padded to frameTime (100 ms); a 40 ms frame sleeps 60 ms.
        if (frameElapsed < frameTime) {
          Geometry.sleepFor(frameTime - frameElapsed);
        }
        frameElapsed = System.currentTimeMillis() - frameStart;

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


  public static void setScreen(BaseScreen screen) {
    GameView.screen = screen;
  }


  @Override
  protected final void sizeChanged(int w, int h) {
    super.sizeChanged(w, h);
    // Only adopts the new size while viewHeight still equals the pre-full-screen height.
    if (initialHeight == viewHeight) {
      viewHeight = (short) h;
      viewWidth = (short) w;
    }
  }


  @Override
  public final void paint(Graphics g) {
    if (paused) {
      return;
    }
    if (screen == null) {
      return;
    }
    graphics = g;
    screen.paint(g);
    if (GameClient.callingLineId != null && !GameClient.callingLineId.equals("")) {
      graphics.setColor(0);
      graphics.drawString("去掉测试号码设置接口后", 0, 20, 0);
      graphics.drawString("此提示自动消失", 0, 40, 0);
    }
  }

  /**
   * Key state is cleared on hide and show so a key pressed across the switch is not seen as held.
   */
  @Override
  public final void hideNotify() {
    paused = true;
    lastAction = 0;
    lastKey = 0;
    heldKey = 0;
    pressedKey = 0;
  }


  @Override
  public final void showNotify() {
    paused = false;
    lastAction = 0;
    lastKey = 0;
    heldKey = 0;
    pressedKey = 0;
  }

  @Override
  public final void keyPressed(int keyCode) {
    heldKey = keyCode;
    pressedKey = keyCode;
  }

  @Override
  public final void keyRepeated(int keyCode) {
  }


  private int mapKey(int keyCode) {
    if (keyCode == 0) {
      return 0;
    }
    if (keyCode == rightSoftKeyCode) {
      return 98;
    }
    if (keyCode == leftSoftKeyCode) {
      return 99;
    }
    return super.getGameAction(keyCode);
  }


  /**
   * Ends the hold; pressedKey keeps the press, so a key pressed and released within one frame is
   * still read by run. The next press of the same key reads as new.
   */
  @Override
  public final void keyReleased(int keyCode) {
    if (keyCode == heldKey) {
      heldKey = 0;
      lastKey = 0;
    }
  }

  @Override
  protected final void pointerPressed(int x, int y) {
    pressed = true;
    down = true;
    pointerX = x;
    pointerY = y;
    pressX = pointerX;
    pressY = pointerY;
    System.out.println(")))pressed... x:" + pointerX + " y:" + pointerY);
  }


  @Override
  protected final void pointerReleased(int x, int y) {
    release = true;
    down = false;
    if (dragActive) {
      dragActive = false;
      // A release that ends a drag does not count as a tap.
      release = false;
    }
    System.out.println("released... x:" + x + " y:" + y);
    pointerX = x;
    pointerY = y;
    pressX = pointerX;
    pressY = pointerY;
  }


  /**
   * On the first drag event the previous drag point starts at the press point; later events take
   * the point of the event before them.
   */
  protected final void pointerDragged(int x, int y) {
    if (!dragActive) {
      previousDragX = dragStartX = pressX;
      previousDragY = dragStartY = pressY;
      System.out.println(")))dragStartX... x:" + dragStartX + " dragStartY:" + dragStartY +
          " pointX:" + pointerX + "  pointY:" + pointerY);

    } else {
      previousDragX = latestDragX;
      previousDragY = latestDragY;
    }
    latestDragX = x;
    latestDragY = y;
    // Drag begins only once the pointer leaves the area Geometry.isInside tests around the press
    // point.
    if (!dragActive && !Geometry.isInside(x, y, pressX, pressY)) {
      dragActive = true;
    }
  }

  private static int latestDragX, latestDragY;

}
