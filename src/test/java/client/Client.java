package client;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.microemu.MIDletBridge;

import harness.Emulator;
import harness.Server;

/** Starts the community client and reads its state: the page and overlay of GameClient.screenStack. */
final class Client {
    static final String GC = "unnamed.GameClient";
    static Emulator em;

    /** Starts MainMidlet against the server and waits for its main page. */
    static Emulator startAlone(Server server) {
        em = Emulator.start("unnamed.MainMidlet", "SDK-Server", server.base());
        waitPage("GameCore");
        return em;
    }

    static Object page() {
        return ((Object[]) em.get(GC, "screenStack"))[0];
    }

    static Object overlay() {
        return ((Object[]) em.get(GC, "screenStack"))[1];
    }

    static String pageName() {
        Object p = page();
        return p == null ? null : p.getClass().getSimpleName();
    }

    static String overlayName() {
        Object o = overlay();
        return o == null ? null : o.getClass().getSimpleName();
    }

    /** No worker thread (loading indicator off) and no navigation code waiting. */
    static boolean idle() {
        // Idle needs both a false loading flag and a nextScreen of -1; either alone can leave a
        // page change pending.
        return !(Boolean) em.get(GC, "loading") && (Integer) Emulator.field(em.get(GC, "instance"), "nextScreen") == -1;
    }

    static void waitPage(String name) {
        em.waitFor("page " + name, () -> name.equals(pageName()) && idle());
    }

    /** Waits until the GameView has run a whole frame from now on, so it has read the input given before. */
    static void frame() {
        int start = (Integer) em.get("screen.GameView", "frameCount");
        // Two more frames guarantee one whole frame that began after this call; the frame running
        // now may have started before the input. A destroyed MIDlet also ends the wait.
        em.waitFor("a frame", () -> (Integer) em.get("screen.GameView", "frameCount") >= start + 2 || em.destroyed());
    }

    /**
     * Presses and releases each key, each read by a frame of the GameView. Key events reach the GameView on
     * the emulator's event thread, so each press and release is awaited before the frame is counted.
     */
    static void key(int... codes) {
        for (int k : codes) {
            em.press(k);
            // The wait also ends once the GameView is no longer the current screen, since the key
            // may have switched the display to a form.
            em.waitFor("key " + k + " held", () -> heldKey() == k || !"screen.GameView".equals(em.currentName()));
            frame();
            em.release(k);
            // Each release is awaited before the next press, so two keys never overlap.
            em.waitFor("key " + k + " released", () -> heldKey() != k);
        }
    }

    private static int heldKey() {
        return (Integer) em.get("screen.GameView", "heldKey");
    }

    /** Presses keys, then waits until a page stands and nothing loads. */
    static void keys(int... codes) {
        key(codes);
        em.waitFor("idle", () -> page() != null && idle());
    }

    static void tap(int x, int y) {
        em.tap(x, y);
        frame();
        em.waitFor("idle", () -> page() != null && idle());
    }

    /** Sets the navigation code as a page does and waits for the new page. */
    static void open(int code) throws Exception {
        Object before = page();
        // nextScreen is declared on screen.Stepper, so the field is looked up there and set on
        // GameClient's instance.
        em.type("screen.Stepper").getField("nextScreen").setInt(em.get(GC, "instance"), code);
        // The wait compares object identity, so opening a new page of the same class is still
        // seen.
        em.waitFor("page for code " + code, () -> page() != before && idle());
    }

    static Object f(Object target, String path) {
        return Emulator.field(target, path);
    }

    /** An ItemList's selectedIndex. */
    static int sel(Object list) {
        // selectedIndex is a short field, so it unboxes as Short.
        return (Short) f(list, "selectedIndex");
    }

    static int size(Object vector) {
        return ((Vector<?>) vector).size();
    }

    static Object at(Object vector, int i) {
        return ((Vector<?>) vector).elementAt(i);
    }

    /** A new object of a program class (a holder with a public no-argument constructor). */
    static Object make(String className) throws Exception {
        return em.type(className).getDeclaredConstructor().newInstance();
    }

    /** Presses fire and waits for the input dialog's form or text box to show. */
    static void fireOpens(String what, Object dialog, String screen) {
        // Fire is released only after the form or text box is current, so the press that opened it
        // is not lost.
        em.press(-5);
        em.waitFor(what, () -> em.current() == f(dialog, screen));
        em.release(-5);
    }

    /** What the emulator does when the user picks a command of the current Form or TextBox. */
    static void command(Object command) {
        // The command goes straight to the display's commandAction, the same path a user's pick
        // takes.
        MIDletBridge.getMIDletAccess(em.midlet).getDisplayAccess().commandAction((Command) command, em.current());
        em.waitFor("back on the GameView", () -> "screen.GameView".equals(em.currentName()));
    }

    private Client() {
    }
}
