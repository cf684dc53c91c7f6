package unnamed;

import screen.GameView;
import screen.MyMidlet;

public class MainMidlet extends MyMidlet {

    private GameClient game;

    public MainMidlet() {
        GameClient.started = false;
        GameClient.running = true;
        // The whole community is open here: 逛逛 goes back to the main page.
        GameClient.startedFromLauncher = true;
        game = new GameClient();
        GameView.setScreen(game);
        GameClient.midlet = this;
        // The view thread starts last, so its first pass already sees the flags, the registered
        // screen and the midlet reference.
        new Thread(this.gameView).start();
    }
}
