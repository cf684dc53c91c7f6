/*
 * Loads saved progress when constructed, then runs the game's screen state machine, in which each
 * byte state selects one Screen and the soft key codes shown with it. Screens are either created
 * lazily and cached, or borrowed from screens that were already built. Each update either applies
 * a pending change recorded in changed, nextState and withTransition, or drives the current
 * screen. A transition parks the machine in state 3, where the outgoing screen frees its resources
 * and the incoming one loads step by step as revealWidth grows. render and handleKey pass
 * everything on to whichever screen is current, and saveGame writes the static progress arrays
 * back to record 1 of the record store.
 */
package unnamed;

import game.Main.GameCanvas;
import game.Main.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class GameManager extends BaseScreen {
    /**
     * Set to the most recently constructed GameManager at the start of its constructor.
     */
    public static GameManager instance;
    private MazeScreen mazeScreen;
    private StartScreen startScreen;
    /**
     * Stored as the last field of record 1, after the per-level pairs.
     */
    public static boolean hasRmsRecord;
    public boolean loaded;
    private MenuScreen menuScreen;
    private GameBoard helpPager;
    private LevelScreen settingsScreen;
    /**
     * The transition screen played between states; it is created on the first transition, and its
     * images are released before every later state change outside state 13.
     */
    private GameConfig transition;
    private OptionsScreen introScreen;
    private AboutScreen aboutScreen;
    /**
     * Twenty raw bytes stored right after the score in record 1.
     */
    public static byte[] savedData;
    /**
     * One int per level, stored in record 1 alternately with the unlockedLevels entry of the same
     * index.
     */
    private static int[] savedScores;
    /**
     * When entry 0 is still false after loading, initUnlocks rebuilds the array so that only level
     * 0 is unlocked.
     */
    public static boolean[] unlockedLevels;
    private HelpScreen logoScreen;
    private ScoreScreen soundScreen;
    /**
     * Receives show, paint, keyPressed and goBack calls; it stays null until the first state is
     * applied.
     */
    private Screen currentScreen;
    private EndScreen pauseScreen;
    /**
     * The screen that was active when pause entered state 13; it becomes current again when state
     * 13 is left.
     */
    private Screen pendingScreen;
    private byte savedLeftSoftKey;
    private byte savedRightSoftKey;
    /**
     * Stays false until the MIDlet's sound prompt reports ready; until then update drives no
     * screen at all.
     */
    private boolean soundPromptDone;
    static {
        GameManager.instance = null;
        GameManager.hasRmsRecord = false;
        GameManager.savedData = new byte[20];
        GameManager.savedScores = new int[20];
        GameManager.unlockedLevels = new boolean[20];
    }
    /**
     * Fields that record 1 does not overwrite keep the defaults set above, so a missing or short
     * record still leaves a usable manager.
     */
    public GameManager() {
        this.mazeScreen = null;
        this.startScreen = null;
        this.loaded = false;
        this.menuScreen = null;
        this.helpPager = null;
        this.settingsScreen = null;
        this.transition = null;
        this.introScreen = null;
        this.aboutScreen = null;
        this.logoScreen = null;
        this.soundScreen = null;
        this.currentScreen = null;
        this.pauseScreen = null;
        this.pendingScreen = null;
        this.savedLeftSoftKey = 0;
        this.savedRightSoftKey = 0;
        SaveFile saveFile = null;
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        GameManager.instance = this;
        GameConfig.speed = 4;
        MazeScreen.currentStage = 1;
        saveFile = new SaveFile("maze.btb");
        try {
            byteArrayInputStream = new ByteArrayInputStream(saveFile.readRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            MazeScreen.score = dataInputStream.readInt();
            // One read call fills the shared 20-byte array, so it must come after the score and
            // before the per-level pairs, matching saveGame.
            dataInputStream.read(GameManager.savedData);
            // Twenty int and boolean pairs, interleaved in the same order saveGame writes them; an
            // exception at any point leaves the remaining entries untouched.
            for (int i = 0; i < GameManager.savedScores.length; ++i) {
                GameManager.savedScores[i] = dataInputStream.readInt();
                GameManager.unlockedLevels[i] = dataInputStream.readBoolean();
            }
            GameManager.hasRmsRecord = dataInputStream.readBoolean();
            System.out.println(new StringBuffer().append("load isRmsHaveRecord ").append(GameManager.hasRmsRecord).toString());
        }
        catch (Exception e) {}
        finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
            catch (Exception e2) {
                System.out.println(new StringBuffer().append("this is dis close exception:").append(dataInputStream).toString());
                e2.printStackTrace();
            }
            try {
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
            }
            catch (Exception e3) {
                System.out.println(new StringBuffer().append("this is bytearray closed exception:").append(byteArrayInputStream).toString());
                e3.printStackTrace();
            }
        }
        // The store is closed only after both streams have been closed in the finally block.
        saveFile.close();
        initUnlocks();
        // Requests state 5, which applyState maps to the MenuScreen, once all loading has
        // finished.
        this.changeState((byte)5, true);
    }
    
    /**
     * Level 0 is locked only when record 1 supplied no unlock data or stored it as false. In that
     * case level 0 becomes the only unlocked level and levels 1 to 19 are locked.
     */
    private static void initUnlocks() {
        if (!GameManager.unlockedLevels[0]) {
            for (int i = 0; i < 20; ++i) {
                if (i <= 0) {
                    GameManager.unlockedLevels[i] = true;
                }
                else {
                    GameManager.unlockedLevels[i] = false;
                }
            }
        }
    }
    
    /**
     * Screens that hold images free them through their own release methods before their references
     * are dropped; settingsScreen and introScreen are only dropped. The base release and a garbage
     * collection request come last.
     */
    public final void release() {
        if (this.mazeScreen != null) {
            this.mazeScreen.release();
            this.mazeScreen = null;
        }
        if (this.startScreen != null) {
            this.startScreen.release();
            this.startScreen = null;
        }
        if (this.menuScreen != null) {
            this.menuScreen.release();
            this.menuScreen = null;
        }
        if (this.helpPager != null) {
            this.helpPager.unload();
            this.helpPager = null;
        }
        if (this.settingsScreen != null) {
            this.settingsScreen = null;
        }
        if (this.transition != null) {
            this.transition.releaseImages();
            this.transition = null;
        }
        if (this.introScreen != null) {
            this.introScreen = null;
        }
        if (this.aboutScreen != null) {
            this.aboutScreen.releaseImage();
            this.aboutScreen = null;
        }
        super.release();
        GraphicsUtil.runGc();
    }
    
    /**
     * State 13 is the pause screen: leaving it restores the screen and soft keys saved by
     * pause instead of building a new one.
     */
    private void applyState(final byte newState, final boolean withTransition) {
        System.out.println(new StringBuffer().append("change state ").append(newState).toString());
        // This tests the current state, not newState: whatever is requested while paused, the
        // screen and soft keys saved by pause come back, and newState is not used on this path.
        if (this.state == 13) {
            this.restoreState();
            this.currentScreen = this.pendingScreen;
            this.leftSoftKey = this.savedLeftSoftKey;
            this.rightSoftKey = this.savedRightSoftKey;
            // With a transition, only the transition is rewound; currentScreen still points to the
            // restored screen.
            if (withTransition) {
                this.transition.reset();
                return;
            }
            return;
        }
        else {
            // The previous transition's images are freed before any screen for the new state is
            // built.
            if (this.transition != null) {
                this.transition.releaseImages();
            }
            // Screens in states 2, 6, 7, 8 and 9 are taken from already built screens, so mazeScreen
            // or menuScreen must exist before entering them.
            switch (newState) {
                case 1: {
                    if (this.mazeScreen == null) {
                        this.mazeScreen = new MazeScreen(this);
                    }
                    this.currentScreen = this.mazeScreen;
                    break;
                }
                // The score panel belongs to mazeScreen, and buildResults is called every time
                // state 2 is entered so that the panel reflects the latest results.
                case 2: {
                    this.currentScreen = this.mazeScreen.scorePanel;
                    this.mazeScreen.scorePanel.buildResults();
                    break;
                }
                case 4: {
                    if (this.startScreen == null) {
                        this.startScreen = new StartScreen(this);
                    }
                    this.currentScreen = this.startScreen;
                    break;
                }
                case 5: {
                    if (this.menuScreen == null) {
                        this.menuScreen = new MenuScreen(this);
                    }
                    // Caches menuScreen's submenus so that states 7, 8 and 9 can show them.
                    this.helpPager = this.menuScreen.helpPager;
                    this.settingsScreen = this.menuScreen.settingsScreen;
                    this.aboutScreen = this.menuScreen.aboutScreen;
                    this.currentScreen = this.menuScreen;
                    break;
                }
                case 6: {
                    // State 6 replaces helpPager and settingsScreen with the stage menu's copies,
                    // so states 7 and 8 entered after state 6 show the stage menu's screens, not
                    // the main menu's.
                    this.helpPager = this.mazeScreen.stageMenu.helpPager;
                    this.settingsScreen = this.mazeScreen.stageMenu.settingsScreen;
                    this.currentScreen = this.mazeScreen.stageMenu;
                    break;
                }
                case 7: {
                    this.currentScreen = this.helpPager;
                    break;
                }
                case 8: {
                    this.currentScreen = this.settingsScreen;
                    break;
                }
                case 9: {
                    this.currentScreen = this.aboutScreen;
                    break;
                }
                case 10: {
                    if (this.introScreen == null) {
                        this.introScreen = new OptionsScreen(this);
                    }
                    this.currentScreen = this.introScreen;
                    break;
                }
                case 11: {
                    if (this.logoScreen == null) {
                        this.logoScreen = new HelpScreen(this);
                    }
                    this.currentScreen = this.logoScreen;
                    break;
                }
                case 12: {
                    if (this.soundScreen == null) {
                        this.soundScreen = new ScoreScreen(this);
                    }
                    this.currentScreen = this.soundScreen;
                    break;
                }
                case 13: {
                    if (this.pauseScreen == null) {
                        this.pauseScreen = new EndScreen();
                    }
                    this.currentScreen = this.pauseScreen;
                    break;
                }
            }
            // With a transition, state becomes 3 and the target waits in nextState; update
            // switches to it when the transition reaches revealWidth 220.
            if (withTransition) {
                this.state = 3;
                this.nextState = newState;
                if (this.transition == null) {
                    this.transition = new GameConfig();
                }
                this.transition.reset();
                // The screen chosen above is still built or fetched, because update feeds it
                // loading steps while the transition is what gets painted.
                this.currentScreen = this.transition;
            }
            else {
                this.state = newState;
            }
            // Soft keys follow this.state, so during a transition both are -1, as set for state 3.
            switch (this.state) {
                case 1: {
                    this.mazeScreen.resume();
                    this.leftSoftKey = 0;
                    this.rightSoftKey = 1;
                    break;
                }
                case 2: {
                    // In state 2, the soft keys depend on the score panel's own state; only the
                    // wait state on the last level sets right key 1.
                    switch (this.mazeScreen.scorePanel.state) {
                        case ScorePanel.STATE_ACTIVE: {
                            this.leftSoftKey = -1;
                            this.rightSoftKey = -1;
                            break;
                        }
                        case ScorePanel.STATE_WAIT: {
                            this.leftSoftKey = -1;
                            this.rightSoftKey = -1;
                            if (this.mazeScreen.scorePanel.lastLevel) {
                                this.rightSoftKey = 1;
                                break;
                            }
                            break;
                        }
                        case ScorePanel.STATE_RESULT: {
                            this.leftSoftKey = -1;
                            this.rightSoftKey = -1;
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    this.leftSoftKey = -1;
                    this.rightSoftKey = -1;
                    break;
                }
                case 5: {
                    this.leftSoftKey = -1;
                    this.rightSoftKey = -1;
                    // Sound 3 is replayed on entering the menu only when arriving from state 8, 0
                    // or 12.
                    if (this.previousState == 8 || this.previousState == 0 || this.previousState == 12) {
                        GameCanvas.resources.play(3, GameState.soundEnabled);
                        break;
                    }
                    break;
                }
                case 6: {
                    this.leftSoftKey = 4;
                    this.rightSoftKey = 1;
                    // Only a return from state 8 replays sound 3 here.
                    if (this.previousState == 8) {
                        GameCanvas.resources.play(3, GameState.soundEnabled);
                        break;
                    }
                    break;
                }
                case 8: {
                    this.leftSoftKey = 4;
                    this.rightSoftKey = 1;
                    break;
                }
                case 4: {
                    this.leftSoftKey = 2;
                    this.rightSoftKey = 1;
                    break;
                }
                case 7:
                case 9: {
                    this.leftSoftKey = -1;
                    this.rightSoftKey = 1;
                    break;
                }
                case 10: {
                    this.leftSoftKey = 5;
                    this.rightSoftKey = -1;
                    break;
                }
                case 11: {
                    this.leftSoftKey = -1;
                    this.rightSoftKey = -1;
                    break;
                }
                case 13: {
                    this.leftSoftKey = -1;
                    this.rightSoftKey = 1;
                    break;
                }
                case 12: {
                    this.leftSoftKey = 8;
                    this.rightSoftKey = 9;
                    break;
                }
            }
            return;
        }
    }
    
    public final void update() {
        // The prompt is handled exactly once: ready is cleared, the prompt is finished, the
        // default sound mode is applied, the overlay is switched, and soundPromptDone lets screens
        // run from then on.
        if (GameMidlet.midlet.soundPrompt != null && GameMidlet.midlet.soundPrompt.ready) {
            GameMidlet.midlet.soundPrompt.ready = false;
            GameMidlet.midlet.soundPrompt.finish();
            GameState.soundEnabled = Constants.defaultSoundMode;
            GameCanvas.overlay.setState((byte)1, 0);
            this.soundPromptDone = true;
        }
        // A requested change takes priority: it is applied in this frame, and screens run again
        // from the next frame.
        if (!this.changed) {
            if (this.soundPromptDone) {
                switch (this.state) {
                    case 3: {
                        // At revealWidth 0 the screen being left releases its resources; at 220 the
                        // pending state is entered without another transition.
                        switch (this.transition.revealWidth) {
                            case 0: {
                                switch (this.previousState) {
                                    // Leaving state 10 also drops menuScreen, so the menu must
                                    // exist here; state 5 checks for null first.
                                    case 10: {
                                        System.out.println("here10");
                                        this.introScreen = null;
                                        this.menuScreen.release();
                                        this.menuScreen = null;
                                        GameMidlet.midlet.soundPrompt.finish();
                                        break;
                                    }
                                    case 5: {
                                        if (this.menuScreen != null) {
                                            this.menuScreen.release();
                                            this.menuScreen = null;
                                            break;
                                        }
                                        break;
                                    }
                                    case 11: {
                                        this.logoScreen.release();
                                        this.logoScreen = null;
                                        break;
                                    }
                                    case 4: {
                                        this.startScreen.release();
                                        this.startScreen = null;
                                        break;
                                    }
                                    // mazeScreen is released but not dropped, so states 2 and 6
                                    // can still reach its panels and a later state 1 reuses the
                                    // same object.
                                    case 1:
                                    case 6: {
                                        this.mazeScreen.release();
                                        break;
                                    }
                                }
                                break;
                            }
                            case 220: {
                                this.applyState(this.nextState, false);
                                return;
                            }
                        }
                        // Only states 1, 4 and 5 receive the current revealWidth each frame so
                        // they can load in steps; other targets need no preparation.
                        switch (this.nextState) {
                            case 1: {
                                this.mazeScreen.loadStep(this.transition.revealWidth);
                                break;
                            }
                            case 4: {
                                this.startScreen.setup(this.transition.revealWidth);
                                break;
                            }
                            case 5: {
                                this.menuScreen.prepare(this.transition.revealWidth);
                                break;
                            }
                        }
                        // The transition's own show runs after the target's loading step in the
                        // same frame.
                        this.transition.show();
                        break;
                    }
                    default: {
                        if (this.currentScreen != null) {
                            this.currentScreen.show();
                            break;
                        }
                        break;
                    }
                }
            }
        }
        else {
            this.changed = false;
            this.applyState(this.nextState, this.withTransition);
        }
    }
    
    /**
     * The current screen is painted first, so anything the base class draws lands on top of it.
     */
    public final void render(final Graphics graphics) {
        if (this.currentScreen != null) {
            this.currentScreen.paint(graphics);
        }
        super.render(graphics);
    }
    
    public final void handleKey(final int keyCode) {
        if (this.currentScreen != null) {
            this.currentScreen.keyPressed(keyCode);
        }
    }
    
    /**
     * Pauses into state 13 while remembering the current screen and soft keys; from states 1 and
     * 13 it only stops the music and hides the screen.
     */
    public final void pause() {
        if (this.currentScreen == null) {
            return;
        }
        // pendingScreen and the saved soft keys are written only outside states 1 and 13, so
        // pausing again while paused keeps the first screen saved.
        if (this.state != 13 && this.state != 1) {
            GameCanvas.resources.stopAll();
            this.currentScreen.goBack();
            // These are saved before changeState, so applyState can restore them when state 13 is
            // left.
            this.pendingScreen = this.currentScreen;
            this.savedLeftSoftKey = this.leftSoftKey;
            this.savedRightSoftKey = this.rightSoftKey;
            this.changeState((byte)13, false);
        }
        else {
            GameCanvas.resources.stopAll();
            this.currentScreen.goBack();
        }
    }
    
    /**
     * Writes record 1 in exactly the order the constructor reads it: the score, 20 savedData
     * bytes, 20 int and boolean pairs, then hasRmsRecord, which comes to 4 + 20 + 20 × (4 + 1) + 1
     * = 125 bytes. Any exception while writing is swallowed.
     */
    public static void saveGame() {
        SaveFile saveFile = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        saveFile = new SaveFile("maze.btb");
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(MazeScreen.score);
            dataOutputStream.write(GameManager.savedData);
            for (int i = 0; i < GameManager.savedScores.length; ++i) {
                dataOutputStream.writeInt(GameManager.savedScores[i]);
                dataOutputStream.writeBoolean(GameManager.unlockedLevels[i]);
            }
            dataOutputStream.writeBoolean(GameManager.hasRmsRecord);
            saveFile.writeRecord(1, byteArrayOutputStream.toByteArray());
        }
        catch (Exception e) {}
        finally {
            try {
                dataOutputStream.close();
            }
            catch (Exception e2) {}
            try {
                byteArrayOutputStream.close();
            }
            catch (Exception e3) {}
        }
        saveFile.close();
    }
    
    public final void saveProgress() {
        final SaveFile saveFile = new SaveFile("maze.btb");
        // Record 2 is written only from states 1 and 6, where mazeScreen exists.
        if (this.state == 1 || this.state == 6) {
            saveFile.writeRecord(2, this.mazeScreen.saveState());
        }
        saveFile.close();
    }
    
    /**
     * Returns record 2, which holds the maze state written by saveProgress; whatever readRecord
     * gives for a missing record is passed on unchanged.
     */
    public static byte[] loadSaveBytes() {
        final SaveFile saveFile = new SaveFile("maze.btb");
        final byte[] bytes = saveFile.readRecord(2);
        saveFile.close();
        return bytes;
    }
}
