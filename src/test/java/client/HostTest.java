package client;

import static client.Client.em;
import static client.Client.f;
import static client.Client.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import harness.Emulator;
import harness.Server;

/** The community client started from the maze menu (Host states 5 and 6) and back to the game. */
public class HostTest {

    private static Object menu() {
        return f(em.get("unnamed.GameManager", "instance"), "currentScreen");
    }

    /**
     * Jobs 2 and 3: row 2 (state 5, startWithListener) opens the main page, row 3 (state 6,
     * startSimple) opens 精品推荐; the right soft key on either gives the display back to the maze
     * menu as it was.
     */
    @Test
    public void mazeMenuOpensTheClientAndBackResumesTheGame() {
        try (Server server = Server.start();
                Emulator e = Emulator.start("game.Main.GameMidlet", "SDK-Server", server.base())) {
            Client.em = e;
            em.key(Emulator.SOFT_RIGHT); // sound off
            em.waitFor("network question", () -> (Boolean) f(em.get("game.Main.GameCanvas", "overlay"), "active"));
            em.key(Emulator.SOFT_RIGHT); // not now
            em.waitFor("maze menu", () -> menu() != null && menu().getClass().getSimpleName().equals("MenuScreen"));
            Displayable game = em.current();
            Object mazeMenu = menu();

            em.key(Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE);
            Client.waitPage("GameCore");
            assertEquals("screen.GameView", em.currentName());
            em.key(Emulator.SOFT_RIGHT);
            em.waitFor("the game's screen", () -> em.current() == game);
            assertSame(mazeMenu, menu());
            assertEquals(2, f(mazeMenu, "selectedIndex"));
            assertTrue((Boolean) em.get("game.Main.GameCanvas", "running"));

            em.key(Emulator.RIGHT, Emulator.FIRE);
            Client.waitPage("HomePage");
            assertEquals("精品推荐", f(page(), "title"));
            assertArrayEquals(new String[] {"", "返回游戏"}, (String[]) f(page(), "items"));
            em.key(Emulator.SOFT_RIGHT);
            em.waitFor("the game's screen", () -> em.current() == game);
            assertEquals(3, f(mazeMenu, "selectedIndex"));
            em.key(Emulator.LEFT);
            assertEquals(2, f(mazeMenu, "selectedIndex"));
        }
    }
}
