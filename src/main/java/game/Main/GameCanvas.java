/*
 * Runs the game as a full-screen canvas with its own loop thread. The constructor sets up the
 * shared overlay Host and MusicPlayer, queues state 3 and starts that thread. Key and paint events
 * go to the overlay while it is active and otherwise to the current screen. The loop applies state
 * requests on the game thread, ticks the overlay or updates the screen, repaints and paces frames
 * to 50 ms. Once stop is called, the loop ends, saves the game and destroys the MIDlet.
 */
package game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameConfig;
import unnamed.GameManager;
import unnamed.GameScreen;
import unnamed.GraphicsUtil;
import unnamed.Host;
import unnamed.MusicPlayer;
import unnamed.CanvasScreen;

public final class GameCanvas extends Canvas implements Runnable {
  /**
   * Set by the constructor, so it is only usable after the canvas has been built.
   */
  public static GameCanvas   instance  = null;               // 唯一的 instance
  public static Host         overlay   = null;
  public static MusicPlayer        resources = null;

  private Thread             gameThread = null;
  private static boolean     stopped    = false;            // 是否结束
  private static boolean     running    = false;            // 是否可用
  private static CanvasScreen currentScreen = null;
  private static byte        activeState    = 0;            // 游戏当前状态

  /**
   * This flag is volatile because requestState may run on the event thread while run reads it on
   * the game thread. Writing requestedState before this flag makes the new index visible once the
   * flag is seen.
   */
  private volatile boolean   stateChanged = false;          // 开关状态机调用
  private byte               requestedState = 0;            // 新的状态索引

  public GameCanvas() {
    //设置面布局充满屏幕
    this.setFullScreenMode(true);
    //初始化唯一 instance
    instance = this;
    //初始化 overlay
    overlay = new Host( GameMidlet.midlet );
    // 初始化游戏资源
    resources = new MusicPlayer();
    // 进入默认的状态
    requestState((byte) 3);
    // Set before the thread starts, so the first loop pass already updates and repaints.
    running = true;
    GameCanvas.stopped = false;

    // 开始游戏线程
    gameThread = new Thread( this );
    gameThread.start();
  }
  //游戏的状态机
  public final void requestState(byte newState) {
    requestedState = newState;
    stateChanged = true;
  }

  /**
   * Clearing running halts updates and repaints at once. Setting stopped ends the loop after the
   * current frame, and run then saves and destroys the MIDlet.
   */
  public static void stop() {
    GameCanvas.running = false;
    GameCanvas.stopped = true;
  }

  protected final void keyPressed( int keyCode ) {
    if( overlay.active ) {
      overlay.handleKey(keyCode);
      return;
    }
    if( currentScreen == null ) return;
    currentScreen.handleKey( keyCode );
  }


  protected final void keyReleased( int keyCode ) {
    if( overlay.active ) return;
    if( currentScreen == null ) return;
  }

  protected final void paint( Graphics graphics ) {
    if( overlay.active ) {
      overlay.render(graphics);
      return;
    }
    if( currentScreen == null ) return;
    // The fixed 240x320 area is cleared to gray before each screen render.
    GraphicsUtil.fillRectColor( graphics, 0, 0, 240, 320, 0xcccccc );
    currentScreen.render( graphics );
  }



  /**
   * Pausing is skipped while the overlay is active or Host.suppressNotify is set, so in those
   * cases the loop keeps running.
   */
  protected final void hideNotify() {
    if( overlay.active ) return;

    // 特殊情况不关闭界面刷新
    if( Host.suppressNotify ) return;

    // 停止游戏可用性
    GameCanvas.running = false;

    if( currentScreen == null ) return;
    currentScreen.pause();
  }

  protected final void showNotify() {

    // 特殊情况不打开界面刷新
    if(  Host.suppressNotify ) {
      // A set suppressNotify is used up by one show event, which leaves running as it was.
      Host.suppressNotify = false;
      return;
    }

    if( overlay.active ) return;

    // 打开游戏显示
    GameCanvas.running = true;

    if( currentScreen == null ) return;
  }

  public final void run() {
    while ( !GameCanvas.stopped ) {
      long frameStart = System.currentTimeMillis();
      if ( GameCanvas.running ) {
        // 检查是否覆盖主游戏的显示、逻辑
        if( overlay.active ) {
          overlay.tick();
        } else {
          // 动作：切换状态
          if( stateChanged ){
            // 配置向新索引
            activeState = requestedState;
            // 状态切换处理
            if( currentScreen != null) {
              // The old screen is released before the new one is built, so two screens never exist
              // at once.
              currentScreen.release();
              currentScreen = null;
            }
            //把新状态加上
            switch( activeState ) {
              // Only states 3 and 0 create a screen. Any other value leaves currentScreen null, so
              // paint draws nothing and keys are ignored.
              case 3:
                currentScreen = new GameManager();
                break;
              case 0:
                GameConfig.gameMode = 0;
                currentScreen = new GameScreen();
                break;
              default:
                break;
            }
            stateChanged = false;
          }

          // 根据动作、事件去主管游戏界面
          if( currentScreen != null){
            currentScreen.update();
          }
        }
        // 主管游戏界面的刷新
        repaint();
        serviceRepaints();
      }
      long frameTime = System.currentTimeMillis() - frameStart;

      // Short frames are padded to 50 ms, so a 20 ms frame sleeps 30 ms. Frames of 50 ms or more
      // sleep only 1 ms.
      if ( frameTime < 50 ) {
        try {
          Thread.sleep( 50 - frameTime );
        } catch ( Exception exception ) {
        // ignore sleep exception; continue game
        }
      }else{
        try {
          Thread.sleep( 1);
        } catch ( Exception exception ) {
        // ignore sleep exception; continue game
        }
      }
    }
    // 结束退出时，要求做游戏菜单的保存处理
    GameManager.saveGame();
    // 按定义的方法结束本次游戏
    GameMidlet.midlet.notifyDestroyed();                // 释放 MIDlet 资源
    GameMidlet.midlet.destroyApp( true );               // 停止游戏
  }
}
