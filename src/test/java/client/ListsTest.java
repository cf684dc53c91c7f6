package client;

import static client.Client.GC;
import static client.Client.at;
import static client.Client.em;
import static client.Client.f;
import static client.Client.keys;
import static client.Client.open;
import static client.Client.overlay;
import static client.Client.overlayName;
import static client.Client.page;
import static client.Client.pageName;
import static client.Client.sel;
import static client.Client.size;
import static client.Client.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Emulator;
import harness.Server;

/**
 * Tabs, rows and links of the main page: 玩家动态 / 好友动态 tabs over a paged list of the player's
 * dynamics. Twenty uploads give 24 dynamics, three pages of ten.
 */
public class ListsTest {
    private static Server server;

    @BeforeClass
    public static void start() {
        server = Server.start();
        Client.startAlone(server);
        for (int i = 0; i < 20; i++) {
            // Keys are 10439 to 10441 for i 0 to 2, 10472 for i 3, then 10509 + i, so 10513 for i
            // 4 up to 10528 for i 19.
            em.call(GC, "uploadScore", 25, String.valueOf(i < 3 ? 10439 + i : i == 3 ? 10472 : 10509 + i));
        }
    }

    @AfterClass
    public static void stop() {
        em.stop();
        server.close();
    }

    /** Each test starts on a new main page at page 1 of the dynamics, with the tab bar focused. */
    @Before
    public void mainPage() throws Exception {
        ((Object[]) em.get(GC, "screenStack"))[1] = null;
        // pageNo is static and survives the new page, so it goes back to 1 before opening.
        em.set("unnamed.GameCore", "pageNo", 1);
        // Code 0 builds a new GameCore even when one already stands, because open waits for a
        // different page object.
        open(0);
    }

    private static Object list() {
        return f(page(), "dynamicList");
    }

    private static boolean shown(String list) {
        return ((Vector<?>) f(page(), "children")).contains(f(page(), list));
    }

    private static Object row(int i) {
        return at(f(list(), "selectableItems"), i);
    }

    /** Taps the middle of an item of a list; (x, y) is where the list's coordinates start (0, 0 for a page's list). */
    private static void tapItem(Object list, Object item, int x, int y) {
        // Screen x is list origin + left padding + item x; screen y also subtracts the list's
        // scroll.
        int left = x + (Integer) f(list, "originX") + (Byte) f(list, "paddingLeft") + (Integer) f(item, "x");
        int top = y + (Integer) f(list, "originY") + (Byte) f(list, "paddingTop") - (Integer) f(list, "scrollY")
                + (Integer) f(item, "y");
        tap(left + (Integer) f(item, "width") / 2, top + (Integer) f(item, "height") / 2);
    }

    /** Taps the pager link with this text in the last row of the list. */
    private static void tapLink(String text) {
        Object list = list();
        Object row = row(size(f(list, "selectableItems")) - 1);
        Object links = f(row, "textBlock");
        for (Object link : (Vector<?>) f(links, "selectableItems")) {
            if (text.equals(f(link, "text"))) {
                int x = (Integer) f(list, "originX") + (Byte) f(list, "paddingLeft");
                int y = (Integer) f(list, "originY") + (Byte) f(list, "paddingTop") - (Integer) f(list, "scrollY");
                // Links are laid out inside the row's textBlock, so the list's scrolled content
                // origin is passed as their base.
                tapItem(links, link, x, y);
                return;
            }
        }
        throw new AssertionError("no link " + text);
    }

    /** DOWN until the list's pager row is selected, which brings it on screen. */
    private static void downToPager() {
        // At most 12 DOWNs; the loop stops once the selected row has kind 1, the pager row.
        for (int i = 0; i < 12 && (sel(list()) < 0 || (Integer) f(row(sel(list())), "kind") != 1); i++) {
            keys(Emulator.DOWN);
        }
    }

    private static String focusedLink() {
        Object links = f(row(sel(list())), "textBlock");
        return (String) f(at(f(links, "selectableItems"), sel(links)), "text");
    }

    /**
     * By keys: left/right switch the tab and its list, down walks the rows to the pager row,
     * whose first link is focused; fire fetches that page, right moves to the next link.
     */
    @Test
    public void keysWalkTabsRowsAndPagerLinks() {
        keys(Emulator.RIGHT);
        assertEquals(1, sel(f(page(), "tabBar")));
        assertTrue(shown("friendDynamicList"));
        assertFalse(shown("dynamicList"));
        keys(Emulator.LEFT);
        assertEquals(0, sel(f(page(), "tabBar")));
        assertTrue(shown("dynamicList"));
        assertFalse(shown("friendDynamicList"));

        // The first DOWN leaves the tab bar for row 0, the second selects row 1.
        keys(Emulator.DOWN, Emulator.DOWN);
        assertEquals(1, sel(list()));
        // Nine more reach row 10, the pager row after the ten dynamics of page 1.
        for (int i = 0; i < 9; i++) keys(Emulator.DOWN);
        assertEquals(1, f(row(10), "kind"));
        assertEquals("下一页", focusedLink());
        keys(Emulator.FIRE);
        assertEquals(2, em.get("unnamed.GameCore", "pageNo"));
        assertEquals(2, em.get(GC, "currentPage"));

        // On page 2 the pager's first link is 上一页, so RIGHT is needed to reach 下一页.
        for (int i = 0; i < 10; i++) keys(Emulator.DOWN);
        assertEquals("上一页", focusedLink());
        keys(Emulator.RIGHT);
        assertEquals("下一页", focusedLink());
        keys(Emulator.FIRE);
        assertEquals(3, em.get("unnamed.GameCore", "pageNo"));
    }

    /** A DOWN held in the list moves one row, then after a moment walks on by itself. */
    @Test
    public void aHeldKeyRepeats() {
        keys(Emulator.DOWN);
        em.press(Emulator.DOWN);
        // The press spans six frames; the first moves one row and the repeat must add at least one
        // more.
        for (int i = 0; i < 6; i++) Client.frame();
        em.release(Emulator.DOWN);
        // Row 1 plus the first move and at least one repeat gives 3 or more.
        assertTrue("row " + sel(list()), sel(list()) >= 3);
    }

    /**
     * A tap on a tab, a row, a pager link or a soft-key area does what the key would; a tap on a link picks that
     * link, not the focused one.
     */
    @Test
    public void tapsDoWhatTheKeysWould() {
        Object bar = f(page(), "tabBar");
        tapItem(bar, at(f(bar, "items"), 1), 0, 0);
        assertEquals(1, sel(f(page(), "tabBar")));
        assertTrue(shown("friendDynamicList"));
        tapItem(bar, at(f(bar, "items"), 0), 0, 0);
        assertEquals(0, sel(f(page(), "tabBar")));
        assertTrue(shown("dynamicList"));

        tapItem(list(), row(3), 0, 0);
        assertEquals(3, sel(list()));
        downToPager();
        tapLink("下一页");
        assertEquals(2, em.get("unnamed.GameCore", "pageNo"));
        downToPager();
        assertEquals("上一页", focusedLink());
        tapLink("下一页");
        assertEquals(3, em.get("unnamed.GameCore", "pageNo"));

        int h = (Short) em.get("screen.GameView", "viewHeight"), w = (Short) em.get("screen.GameView", "viewWidth");
        // A tap inside the bottom band at the left acts as the left soft key.
        tap(10, h - 10);
        assertEquals("MainMenuScreen", overlayName());
        // While the menu is up the left label reads 返回, so the same tap closes it.
        tap(10, h - 10);
        assertNull(overlay());
        tap(10, h - 10);
        Object menu = f(overlay(), "menuList");
        // Index 3 is 好友, which opens the Task page and closes the menu.
        tapItem(menu, at(f(menu, "items"), 3), 0, 0); // 好友
        assertNull(overlay());
        assertEquals("Task", pageName());
        // A tap at the bottom right acts as the right soft key.
        tap(w - 10, h - 10);
        assertEquals("GameCore", pageName());
    }
}
