package client;

import static client.Client.GC;
import static client.Client.at;
import static client.Client.em;
import static client.Client.f;
import static client.Client.keys;
import static client.Client.make;
import static client.Client.open;
import static client.Client.overlay;
import static client.Client.overlayName;
import static client.Client.page;
import static client.Client.pageName;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/** The main menu and the page codes. */
public class NavigationTest extends ServerCase {
    @Before
    public void start() {
        Client.startAlone(server);
    }

    /** The left soft key opens the eight-entry menu, the right one closes it, fire opens the entry. */
    @Test
    public void menuOpensItsEntriesAndTheRightKeyClosesIt() {
        keys(Emulator.SOFT_LEFT);
        assertEquals("MainMenuScreen", overlayName());
        Object entries = f(overlay(), "menuList.items");
        String[] labels = {"排行", "成就", "挑战", "好友", "动态", "消息", "逛逛", "设置"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], f(at(entries, i), "text"));
        }
        // While the menu is up, the page's labels become 返回 and empty, so the left key cannot open
        // it again.
        assertArrayEquals(new String[] {"返回", ""}, (String[]) f(page(), "items"));
        keys(Emulator.SOFT_RIGHT);
        assertNull(overlay());
        assertEquals("GameCore", pageName());
        // Closing the menu brings the page's labels back.
        assertArrayEquals(new String[] {"菜单", "返回游戏"}, (String[]) f(page(), "items"));

        keys(Emulator.SOFT_LEFT, Emulator.LEFT, Emulator.FIRE); // from 动态 to 好友
        assertNull(overlay());
        assertEquals("Task", pageName());
    }

    /** A key pressed and released within one frame still counts (GameView latches the press). */
    @Test
    public void keyReleasedWithinAFrameStillCounts() {
        em.press(Emulator.SOFT_LEFT);
        em.release(Emulator.SOFT_LEFT);
        em.waitFor("the menu", () -> "MainMenuScreen".equals(overlayName()));
    }

    /** An entry switched off by modulesEnabled is shown disabled and cannot be chosen. */
    @Test
    public void switchedOffModuleCannotBeChosen() {
        ((boolean[]) em.get(GC, "modulesEnabled"))[3] = false;
        keys(Emulator.SOFT_LEFT);
        assertFalse((Boolean) f(at(f(overlay(), "menuList.items"), 3), "enabled"));
        keys(Emulator.LEFT, Emulator.FIRE);
        // Fire on a disabled entry keeps the menu open and the page unchanged.
        assertEquals("MainMenuScreen", overlayName());
        assertEquals("GameCore", pageName());
        keys(Emulator.UP, Emulator.FIRE); // 排行 is on
        assertEquals("ListPage", pageName());
    }

    /**
     * Each code opens its page, and that page's back opens the page of its back code. The
     * statics a page reads are set as the page that opens it sets them.
     */
    @Test
    public void everyCodeOpensItsPageAndEveryBackGoesWhereItsCodeSays() throws Exception {
        // Each static below is one that a page reads on opening; they are set once, before any
        // code is opened.
        Object me = em.get(GC, "currentUser");
        em.set("unnamed.MessageComposeScreen", "target", me);
        em.set("unnamed.MessageDetailScreen", "message", make("unnamed.UserProfile"));
        em.set("unnamed.ItemPage", "pageTitle", "第1关");
        em.set("unnamed.ItemPage", "rankKey", "10439");
        em.set("unnamed.ItemPage", "rankName", "第1关");
        em.set("unnamed.InfoPage", "durationIndex", 12);
        em.set("unnamed.InfoPage", "targetOpenId", f(me, "openId"));
        em.set("unnamed.InfoPage", "selectedLevel", "10439");
        em.call("unnamed.ExitPage", "setSearchParams", "玩家", "");
        em.set("unnamed.AboutPage", "userData", me);
        em.set("unnamed.AboutPage", "pageTitle", "好友首页");
        Object challenge = make("unnamed.DetailRecord");
        challenge.getClass().getField("id").set(challenge, "1");
        em.set("unnamed.HelpDetailPage", "challenge", challenge);
        // Each row holds the code, the page it opens, and the page that the right soft key leads
        // back to.
        Object[][] table = {
            {1, "ListPage", "GameCore"}, {2, "SettingsPage", "GameCore"}, {3, "HelpPage", "GameCore"},
            {5, "Task", "GameCore"}, {6, "RankPage", "GameCore"}, {7, "HomePage", "GameCore"},
            {8, "ShopPage", "GameCore"}, {9, "MessageComposeScreen", "Task"}, {11, "ItemPage", "ListPage"},
            {12, "PlayPage", "ListPage"}, {16, "MessageDetailScreen", "RankPage"},
            {17, "MessageComposeScreen", "MessageDetailScreen"}, {32, "InfoPage", "PlayPage"},
            {52, "AddFriendScreen", "Task"}, {53, "ExitPage", "AddFriendScreen"}, {111, "AboutPage", "Task"},
            {112, "HelpDetailPage", "HelpPage"},
        };
        for (Object[] row : table) {
            // Set again on every row, since a page opened earlier may change it before code 17
            // reads it.
            em.set("unnamed.MessageComposeScreen", "returnCode", 16); // as MessageDetailScreen sets it for 17
            open((Integer) row[0]);
            assertEquals("code " + row[0], row[1], pageName());
            if (row[0].equals(7)) assertEquals("逛逛", f(page(), "title")); // the standalone client's own page
            if (overlay() != null) keys(Emulator.FIRE); // a server's refusal, shown as a toast
            keys(Emulator.SOFT_RIGHT);
            assertEquals("back from code " + row[0], row[2], pageName());
        }
    }
}
