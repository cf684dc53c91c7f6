package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import harness.Emulator;
import harness.Server;

/**
 * Shared steps of the social tests: one stand-in per test class, players as MainMidlet starts with their own
 * SDK-Test-Phone (the stand-in keeps its state between starts), and the page, overlay and toast read by
 * reflection. Pages are entered by the navigation value, as the menu does.
 */
abstract class Community {
    /**
     * Key codes are the emulator's own; OK and BACK are the left and right soft keys.
     */
    static final int FIRE = Emulator.FIRE, UP = Emulator.UP, DOWN = Emulator.DOWN, LEFT = Emulator.LEFT,
            RIGHT = Emulator.RIGHT, OK = Emulator.SOFT_LEFT, BACK = Emulator.SOFT_RIGHT;
    static Server server;
    Emulator emu;

    @BeforeClass
    public static void startServer() {
        Emulator.hold = 0; // a key is read on the next frame; settle() waits for it
        server = Server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void stopPlayer() {
        if (emu != null) emu.stop();
    }

    /** Starts the client as the player with this phone number and waits for the main page. */
    Object player(String phone) {
        emu = Emulator.start("unnamed.MainMidlet", "SDK-Server", server.base(), "SDK-Test-Phone", phone);
        waitPage("GameCore");
        return emu.get("unnamed.GameClient", "currentUser");
    }

    /**
     * Setup only: logs the running client in as another player (created on first login), so that player's
     * actions can be made through GameClient's calls; returns its RankedUser.
     */
    Object loginAs(String phone) {
        // currentUser is cleared first so that loginWithRetry logs in again under the new
        // callingLineId instead of keeping the previous player.
        emu.set("unnamed.GameClient", "currentUser", null);
        emu.set("unnamed.GameClient", "callingLineId", phone);
        emu.call("unnamed.GameClient", "loginWithRetry");
        return emu.get("unnamed.GameClient", "currentUser");
    }

    /** Setup only: a GameClient call as the player logged in now. */
    Object call(String method, Object... args) {
        Object r = emu.call("unnamed.GameClient", method, args);
        ((Object[]) emu.get("unnamed.GameClient", "screenStack"))[1] = null; // its toast, if any
        return r;
    }

    /** Setup: makes the two players friends; the client is then logged in as the first. Returns the second. */
    Object befriend(String phoneA, String phoneB) {
        // B sends the request and only A can accept it, so the client logs in as A again before
        // acceptFriend. Callers rely on ending as A.
        String a = id(loginAs(phoneA));
        Object b = loginAs(phoneB);
        call("addFriend", a);
        loginAs(phoneA);
        call("acceptFriend", id(b));
        return b;
    }

    static String id(Object user) {
        return (String) Emulator.field(user, "openId");
    }

    static String name(Object user) {
        return (String) Emulator.field(user, "userName");
    }

    /** Sets the navigation value as the menu does and waits for the page it opens. */
    Object go(int code, String page) {
        Object client = emu.get("unnamed.GameClient", "instance");
        try {
            // Setting nextScreen is all the menu does; the page opens on a later frame, and idle()
            // stays false until nextScreen is back to -1.
            client.getClass().getField("nextScreen").setInt(client, code);
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError, so the test fails there.
            throw new AssertionError(e);
        }
        return waitPage(page);
    }

    /** Waits until the page of this class is shown, loaded and without an overlay. */
    Object waitPage(String name) {
        // The class name is not enough on its own, because a page can be shown before its data has
        // loaded.
        emu.waitFor(name + " shown", () -> page() != null && page().getClass().getSimpleName().equals(name) && idle());
        settle();
        return page();
    }

    boolean idle() {
        // Idle means no load is running and no navigation is pending (nextScreen is -1).
        return !(Boolean) emu.get("unnamed.GameClient", "loading")
                && (Integer) emu.get("unnamed.GameClient", "instance.nextScreen") == -1;
    }

    void settle() {
        emu.waitFor("loaded", this::idle);
        // On the game view a key is read on the next frame, so two frames pass before the next key
        // or read.
        if ("screen.GameView".equals(emu.currentName())) emu.waitFrames(2);
    }

    Object page() {
        // Slot 0 of screenStack holds the page and slot 1 the overlay on top of it.
        return ((Object[]) emu.get("unnamed.GameClient", "screenStack"))[0];
    }

    Object overlay() {
        return ((Object[]) emu.get("unnamed.GameClient", "screenStack"))[1];
    }

    /** Keys, then waits for any load they started. */
    void keys(int... codes) {
        emu.key(codes);
        settle();
    }

    /** From the first row of the focused list: DOWN to its pager row and FIRE on the link it has selected. */
    void turnPage(Object list) {
        Vector<?> items = (Vector<?>) Emulator.field(list, "items");
        // From row 0, size - 1 DOWN presses reach the last row. No settle is needed between them,
        // since only FIRE starts a load.
        for (int i = 0; i < items.size() - 1; i++) emu.key(DOWN);
        assertEquals(1, Emulator.field(items.lastElement(), "kind"));
        keys(FIRE);
    }

    /** The text of the toast box on top, or null; the box is then closed with FIRE. */
    String toast() {
        Object box = overlay();
        // Only a HeaderBarScreen counts as a toast. Other overlays, such as confirm boxes, give
        // null and are left open.
        if (box == null || !box.getClass().getSimpleName().equals("HeaderBarScreen")) return null;
        StringBuilder sb = new StringBuilder();
        for (Object line : (Vector<?>) Emulator.field(box, "children")) sb.append(Emulator.field(line, "text"));
        keys(FIRE);
        return sb.toString();
    }

    /** FIRE on the focused field opens the input dialog: types text there and confirms it with its OK command. */
    void type(String text) {
        // Press and release are sent directly because the wait that follows is for the dialog to
        // replace the game view.
        emu.press(FIRE);
        emu.release(FIRE);
        emu.waitFor("input dialog shown", () -> !"screen.GameView".equals(emu.currentName()));
        Object dialog = emu.call("unnamed.GameClient", "getInputDialog"), shown = emu.current();
        // The dialog shows either a TextBox or a form with a text field, and the string goes to
        // whichever one is current.
        Emulator.invoke(Emulator.field(dialog, shown instanceof TextBox ? "textBox" : "textField"), "setString", text);
        // OK is given by calling commandAction with the shown displayable, as the LCDUI does for
        // the command.
        Emulator.invoke(dialog, "commandAction", Emulator.field(dialog, "okCommand"), shown);
        emu.waitFor("back from the dialog", () -> "screen.GameView".equals(emu.currentName()));
        settle();
    }

    /**
     * Texts of the rows of an ItemList, a line each, each row's inner texts joined as they are shown (no
     * separator), so a text reads the same wherever the font wraps it.
     */
    static String rows(Object list) {
        StringBuilder sb = new StringBuilder();
        for (Object row : (Vector<?>) Emulator.field(list, "items")) {
            Object inner = row.getClass().getSimpleName().equals("ImageTextItem") ? Emulator.field(row, "textBlock")
                    : row.getClass().getSimpleName().equals("TextAreaListItem") ? Emulator.field(row, "textBlock") : null;
            if (inner == null) {
                sb.append(Emulator.field(row, "text"));
            } else {
                for (Object part : (Vector<?>) Emulator.field(inner, "items")) {
                    Object t = Emulator.field(part, "text");
                    if (t != null) sb.append(t);
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Rows of the page's list in this field, which must be on the page (one of its children). */
    String list(String name) {
        Object list = field(name);
        // A field can hold a list that is not currently shown, so the list must also be one of the
        // page's children.
        assertTrue(name + " is not on the page", ((Vector<?>) field("children")).contains(list));
        return rows(list);
    }

    Object field(String path) {
        return Emulator.field(page(), path);
    }

    void assertPage(String name) {
        assertEquals(name, page().getClass().getSimpleName());
    }
}
