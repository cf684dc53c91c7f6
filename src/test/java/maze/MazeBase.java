package maze;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.After;

import harness.Emulator;

/**
 * Drives game.Main.GameMidlet in the harness; each test starts its own MIDlet. GameManager states: 1 play,
 * 2 result, 3 transition, 4 level select, 5 menu, 6 in-game menu, 7 help, 8 sound, 9 about, 10 intro, 13 pause.
 */
abstract class MazeBase {
    static final int L = Emulator.SOFT_LEFT, R = Emulator.SOFT_RIGHT, F = Emulator.FIRE, UP = Emulator.UP,
            DOWN = Emulator.DOWN, LEFT = Emulator.LEFT, RIGHT = Emulator.RIGHT;

    Emulator e;

    static {
        // This is a static on Emulator, so it affects every later test in the same JVM, not only
        // the maze tests.
        Emulator.hold = 20; // the game reads keys on press; a short hold keeps the tests quick
    }

    /**
     * Each test's MIDlet is stopped, so the next start() finds none running.
     */
    @After
    public void stop() {
        if (e != null) e.stop();
    }

    void start(String... props) {
        e = Emulator.start("game.Main.GameMidlet", props);
    }

    /** Starts the game, answers the sound question with soundKey and declines the network prompt. */
    void toMenu(int soundKey, String... props) {
        start(props);
        e.key(soundKey);
        // State 1 of the Host dialog is the network prompt; R declines it.
        waitHost(1);
        to(5, R);
    }

    Object gm(String path) {
        // Paths are read from GameManager's static instance field.
        return e.get("unnamed.GameManager", "instance." + path);
    }

    static int num(Object n) {
        return ((Number) n).intValue();
    }

    int state() {
        return num(gm("state"));
    }

    void waitState(int s) {
        e.waitFor("GameManager state " + s, () -> state() == s);
    }

    /** Presses the keys, then waits for state s. */
    void to(int s, int... keys) {
        e.key(keys);
        waitState(s);
    }

    Object maze(String field) {
        return gm("mazeScreen." + field);
    }

    byte[] cells(String field) {
        return (byte[]) maze(field);
    }

    long elapsed() {
        return (Long) maze("elapsedTime");
    }

    Object host(String field) {
        return Emulator.field(e.get("game.Main.GameCanvas", "overlay"), field);
    }

    /** Waits until Host's dialog shows the given state. */
    void waitHost(int s) {
        e.waitFor("Host state " + s, () -> (Boolean) host("active") && num(host("state")) == s);
    }

    void waitResult(int code) {
        // This gets its own 15 s timeout. The wait ends only once the message is gone and the code
        // matches.
        e.waitFor("Host result " + code, 15000, () -> !(Boolean) host("showingMessage")
                && num(host("resultCode")) == code);
    }

    int stage() {
        return num(e.get("unnamed.MazeScreen", "currentStage"));
    }

    void row(int r) {
        while (num(gm("menuScreen.selectedIndex")) != r) e.key(RIGHT);
    }

    /** Menu row 0, intro skipped with -6: level select. */
    void newGame() {
        row(0);
        to(10, F);
        to(4, L);
    }

    /** From the menu: new game, then starts level n (unlocked) from level select. */
    void startLevel(int n) {
        newGame();
        // Each '#' skips a group of four levels, and RIGHT moves within the group. For n = 6: (5 /
        // 4) = 1 '#' and (5 % 4) = 1 RIGHT.
        for (int i = 0; i < (n - 1) / 4; i++) e.key('#');
        for (int i = 0; i < (n - 1) % 4; i++) e.key(RIGHT);
        to(1, F);
    }

    void play(int n) {
        startLevel(n);
        solve();
    }

    /**
     * Puts a recording Player in place of MusicPlayer's (this machine has no audio line for the MIDI one) and
     * returns the names of the calls it gets from then on.
     */
    List<String> recordMusic() {
        Object music = e.get("game.Main.GameCanvas", "resources");
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        Object fake = Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
                (p, m, a) -> {
                    calls.add(m.getName()); // MusicPlayer only calls void ones
                    return null;
                });
        synchronized (music) { // MusicPlayer's methods hold this lock, so a play() under way has ended
            put(music, "player", fake);
        }
        return calls;
    }

    /** Runs r while the game loop skips frames. */
    void frozen(Runnable r) {
        // Turning off running and waiting 120 ms gives any frame already under way time to finish
        // before r changes the board.
        e.set("game.Main.GameCanvas", "running", false);
        Emulator.sleep(120);
        try {
            r.run();
        } finally {
            e.set("game.Main.GameCanvas", "running", true);
        }
    }

    /** Undoes the load-time shuffle: the map as stored (solved once DOWN fills the blank), no items, exit open. */
    void solve() {
        Object m = gm("mazeScreen");
        byte[] map = stageMap(stage());
        frozen(() -> {
            // The bytes are copied into the existing arrays, so references the game already holds
            // see the stored map.
            for (String f : new String[] {"mapData", "originalMap"}) {
                System.arraycopy(map, 0, Emulator.field(m, f), 0, map.length);
            }
            Arrays.fill((byte[]) Emulator.field(m, "objectMap"), (byte) 0);
            Arrays.fill((byte[]) Emulator.field(m, "savedObjectMap"), (byte) 0);
            // This recounts after objectMap has been cleared.
            Emulator.invoke(m, "countKeys");
            put(m, "exitOpen", true);
        });
    }

    /** Puts the ball at board pixel x,y heading in direction d (0 N, 1 E, 2 S, 3 W). */
    void ball(int x, int y, int d) {
        Object m = gm("mazeScreen");
        frozen(() -> {
            put(m, "ballX", x);
            put(m, "ballY", y);
            put(m, "direction", d);
            put(m, "justActed", false);
        });
    }

    /** On a solved map: slides the last tile into the blank and rolls the ball from cell 14 to the exit. */
    void fastWin() {
        e.key(DOWN);
        // The ball is placed at 100,140 heading east (1).
        ball(100, 140, 1);
        waitState(2);
    }

    /** The cells of /resMaze/stage/n.data as DataLoader reads them. */
    static byte[] stageMap(int n) {
        File f = new File(System.getProperty("basedir", "."), "target/classes/resMaze/stage/" + n + ".data");
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            // The file starts with a UTF string and a boolean, which are skipped. Then come two
            // shorts whose product is the number of cell bytes that follow.
            in.readUTF();
            in.readBoolean();
            byte[] cells = new byte[in.readShort() * in.readShort()];
            in.readFully(cells);
            return cells;
        } catch (IOException x) {
            throw new AssertionError(x);
        }
    }

    static byte[] sorted(byte[] a) {
        // The caller's array is left unsorted.
        byte[] c = a.clone();
        Arrays.sort(c);
        return c;
    }

    /** Sets a field declared by the object's own class (private ones too). */
    static void put(Object target, String name, Object value) {
        try {
            // Only the object's own class is searched, not its superclasses as with Emulator.set.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException x) {
            throw new AssertionError(x);
        }
    }

    /** A local URL where nothing listens. */
    static String closedServer() {
        // Port 0 picks a free port, and the socket is closed on return. Nothing listens there
        // unless another process takes the port later.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/sdk/";
        } catch (IOException x) {
            throw new AssertionError(x);
        }
    }
}
