package client;

import static client.Client.GC;
import static client.Client.em;
import static client.Client.f;
import static client.Client.page;
import static client.Client.pageName;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

import harness.Emulator;

/** The community MIDlet on its own: log in, main page, and the keys that leave it. */
public class StartTest extends ServerCase {
    /** MainMidlet logs in and shows the main page with the player's name; the page stays once its loader ends. */
    @Test
    public void startsAloneLogsInAndShowsTheMainPage() {
        Client.startAlone(server);
        // A few frames pass so that a loader still finishing cannot replace the main page unseen.
        em.waitFrames(3);
        assertEquals("GameCore", pageName());
        assertEquals("screen.GameView", em.currentName());
        Object user = em.get(GC, "currentUser");
        assertTrue(((String) f(user, "userName")).startsWith("玩家")); // the name the server gave
        assertEquals(f(user, "userName"), f(Client.at(f(page(), "profileCard.textBlock.items"), 0), "text"));
        assertArrayEquals(new String[] {"菜单", "返回游戏"}, (String[]) f(page(), "items"));
    }

    /** A failed login shows ConfirmExitScreen, whose right soft key (退出) leaves; the left one does nothing. */
    @Test
    public void failedLoginShowsConfirmExitWhoseKeyLeaves() throws Exception {
        int port;
        // Port 0 yields a free port; the socket closes right away, so nothing listens there and
        // the login fails.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Client.em = Emulator.start("unnamed.MainMidlet", "SDK-Server", "http://127.0.0.1:" + port + "/sdk/");
        Client.waitPage("ConfirmExitScreen");
        assertNull(em.get(GC, "currentUser"));
        assertEquals("登录失败", f(page(), "title"));
        assertEquals("退出", ((String[]) f(page(), "items"))[1]);
        // Client.key waits only for frames, not for idle, so a page that stays put still passes.
        Client.key(Emulator.SOFT_LEFT);
        assertFalse(em.destroyed());
        assertEquals("ConfirmExitScreen", pageName());
        // The key ends the MIDlet, so em.key is used instead of the frame-by-frame waits of
        // Client.key.
        em.key(Emulator.SOFT_RIGHT);
        em.waitFor("the MIDlet leaves", em::destroyed);
    }

    /** Standalone, 返回游戏 on the main page leaves the program. */
    @Test
    public void backOnTheMainPageLeavesTheStandaloneProgram() {
        Client.startAlone(server);
        // 返回游戏 ends the MIDlet, so no frame waits follow the key.
        em.key(Emulator.SOFT_RIGHT);
        em.waitFor("the MIDlet leaves", em::destroyed);
    }
}
