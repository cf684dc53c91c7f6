/*
 * Entry MIDlet: building it creates the canvas, which starts the game thread at once. The display
 * first shows the Constants displayable built with this MIDlet, the canvas and key codes -6 and
 * -7.
 */
package game.Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Constants;
import unnamed.GameManager;

public class GameMidlet extends MIDlet {
  
  public GameCanvas    canvas = null;

  public Display       display = null;

  public static GameMidlet midlet = null;
  public Constants soundPrompt = null;

  public GameMidlet() {
    midlet = this;
    display = Display.getDisplay( this );
    canvas  = new GameCanvas();
    soundPrompt = new Constants( this, canvas, -6, -7, true);
    display.setCurrent( soundPrompt );
  }

  public void startApp() {}
  public void pauseApp(){}
  public void destroyApp( boolean unconditional ) {
    GameManager.saveGame();
  }

  /**
   * Only flags the canvas to stop; saving and destroying follow when its loop ends.
   */
  public static void quit() {
    GameCanvas.stop();
  }

  public void showWap(){
    try {
        platformRequest( "http://portal.example/go/jpgd" );
    }
    catch (Exception ex) {}
  }
}
