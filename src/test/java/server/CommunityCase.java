package server;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import harness.Emulator;
import harness.Server;

/**
 * Shared steps of the server job tests: one stand-in per test class, the community client or the maze
 * game started against it, the page on screen, and other players made through GameClient's own calls.
 */
abstract class CommunityCase {
    /**
     * Static, so each test class starts its own server before its tests and closes it after them.
     */
    static Server server;
    Emulator emu;

    @BeforeClass
    public static void startServer() {
        Emulator.hold = 20; // the client takes a press and release within one frame
        server = Server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void stopMidlet() {
        // emu is null when a test fails before starting a MIDlet.
        if (emu != null) emu.stop();
    }

    /** Starts a MIDlet against the stand-in; the phone is the player's identity (null: the device's id). */
    Emulator start(String midlet, String phone) {
        // SDK-Test-Phone is passed only for a phone; with null the client uses the device's id.
        emu = phone == null ? Emulator.start(midlet, "SDK-Server", server.base())
                : Emulator.start(midlet, "SDK-Server", server.base(), "SDK-Test-Phone", phone);
        return emu;
    }

    /** The community client, logged in, showing its main page. */
    Emulator client(String phone) {
        start("unnamed.MainMidlet", phone);
        waitPage("GameCore");
        return emu;
    }

    Object page() {
        // Slot 0 holds the page, slot 1 an overlay such as a dialog or toast.
        return ((Object[]) emu.get("unnamed.GameClient", "screenStack"))[0];
    }

    Object overlay() {
        return ((Object[]) emu.get("unnamed.GameClient", "screenStack"))[1];
    }

    /** Waits until the page of that simple class name is on screen and nothing is loading. */
    Object waitPage(String name) {
        // Also waits for loading to end, so the page's data is in place when it returns.
        emu.waitFor(name, () -> page() != null && page().getClass().getSimpleName().equals(name)
                && !(Boolean) emu.get("unnamed.GameClient", "loading"));
        return page();
    }

    /** Navigates as the pages do: GameClient.instance.nextScreen = code. */
    void go(int code) {
        try {
            Object client = emu.get("unnamed.GameClient", "instance");
            // The field is declared on screen.Stepper but set on the GameClient instance; setInt
            // needs an int field.
            Field f = emu.type("screen.Stepper").getDeclaredField("nextScreen");
            f.setAccessible(true);
            f.setInt(client, code);
        } catch (ReflectiveOperationException e) {
            // Reflection failures fail the test instead of being hidden.
            throw new AssertionError(e);
        }
    }

    /** Presses DOWN n times. */
    void downTo(int n) {
        for (int i = 0; i < n; i++) emu.key(Emulator.DOWN);
    }

    Object me(String field) {
        return emu.get("unnamed.GameClient", "currentUser." + field);
    }

    /**
     * Logs another player in inside the running MIDlet and runs GameClient data calls as that player
     * ({method, args...} each), then logs the current player back; returns the other player's openId.
     */
    String as(String phone, Object[]... calls) {
        Object user = emu.get("unnamed.GameClient", "currentUser");
        Object line = emu.get("unnamed.GameClient", "callingLineId");
        // Clearing currentUser lets loginWithRetry log in again with the given phone.
        emu.set("unnamed.GameClient", "currentUser", null);
        emu.set("unnamed.GameClient", "callingLineId", phone);
        emu.call("unnamed.GameClient", "loginWithRetry");
        String id = (String) me("openId");
        calls(calls);
        emu.set("unnamed.GameClient", "currentUser", user);
        emu.set("unnamed.GameClient", "callingLineId", line);
        ((Object[]) emu.get("unnamed.GameClient", "screenStack"))[1] = null; // a toast of a setup call
        return id;
    }

    static Object[] upload(int seconds, String board) {
        return new Object[] {"uploadScore", seconds, board};
    }

    static Object[] name(String name) {
        return new Object[] {"updateUserInfo", name};
    }

    /** Runs GameClient data calls as the current player. */
    void calls(Object[]... calls) {
        for (Object[] c : calls) {
            // c[0] is the method name and the rest its arguments; an empty array fails here with a
            // negative array size.
            Object[] args = new Object[c.length - 1];
            System.arraycopy(c, 1, args, 0, args.length);
            emu.call("unnamed.GameClient", (String) c[0], args);
        }
    }

    /** Ranked rows as "rank name score". */
    static List<String> ranks(Object rows) {
        List<String> out = new ArrayList<>();
        for (Object u : (Vector<?>) rows) {
            out.add(Emulator.field(u, "rank") + " " + Emulator.field(u, "userName") + " " + Emulator.field(u, "score"));
        }
        return out;
    }
}
