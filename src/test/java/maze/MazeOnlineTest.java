package maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Emulator;
import harness.Server;

/** The maze game with the community server stand-in: the upload, the community entries, and the login/upload branches. */
public class MazeOnlineTest extends MazeBase {
    /**
     * Shared by every test of the class: started before the first and closed after the last.
     */
    static Server server;

    @BeforeClass
    public static void startServer() {
        server = Server.start();
    }

    @AfterClass
    public static void stopServer() {
        // A test here sets sdk.server; it is cleared so that later classes never see the closed
        // address.
        System.clearProperty("sdk.server");
        server.close();
    }

    boolean loggedIn() {
        return (Boolean) e.call("unnamed.GameClient", "isLoggedIn");
    }

    /** Wins stage 1 and opens the upload prompt. */
    void winToUploadPrompt() {
        play(1);
        fastWin();
        e.key(F, F);
        waitHost(3);
    }

    /** -6 on the prompt logs in, uploads the seconds to stage 1's board, then the next stage starts. */
    @Test
    public void aWinUploadsItsTimeAfterLoggingIn() {
        toMenu(R, "SDK-Server", server.base());
        winToUploadPrompt();
        // Read before the upload: the seconds the board is expected to show.
        int seconds = num(host("passTime"));
        assertFalse(loggedIn());
        e.key(L);
        waitResult(1);
        assertTrue(loggedIn());
        Object me = e.get("unnamed.GameClient", "currentUser.openId");
        int best = -1;
        // Looks for this player's row on stage 1's board "10439"; if it is missing, best stays -1
        // and the check fails.
        for (Object row : (Vector<?>) e.call("unnamed.GameClient", "getLeaderboardScores", "10439", "", 1, 10)) {
            if (me.equals(Emulator.field(row, "openId"))) best = (Integer) Emulator.field(row, "score");
        }
        assertEquals("stage 1's board has the time", seconds, best);
        to(1, L);
        assertEquals(2, stage());
    }

    /**
     * Start-up 是 with the server down: 登陆失败, and 重试 logs in. Logged in, an upload goes out at once (no
     * second login); when it fails, 重试 uploads again.
     */
    @Test
    public void failedLoginAndFailedUploadRetry() {
        // sdk.server is switched between attempts, so a failure comes from the closed address and
        // each retry reaches the live one.
        String up = server.base(), down = closedServer();
        System.setProperty("sdk.server", down);
        start();
        e.key(R);
        waitHost(1);
        // 是 on the network prompt, which fails while the address is closed.
        e.key(L);
        waitResult(2);
        System.setProperty("sdk.server", up);
        e.key(L);
        waitResult(1);
        assertTrue(loggedIn());
        to(5, L);
        winToUploadPrompt();
        System.setProperty("sdk.server", down);
        e.key(L);
        waitResult(2);
        System.setProperty("sdk.server", up);
        e.key(L);
        waitResult(1);
        to(1, L);
        assertEquals(2, stage());
    }

    /**
     * Menu row 2 opens the community's main page, row 3 its 精品推荐 page; back on either returns to the same
     * menu row, with no pause screen.
     */
    @Test
    public void communityEntriesTakeTheDisplayAndBackReturnsToTheMenu() {
        toMenu(R, "SDK-Server", server.base());
        Displayable canvas = e.current();
        for (int r = 2; r <= 3; r++) {
            row(r);
            e.key(F);
            String page = r == 2 ? "unnamed.GameCore" : "unnamed.HomePage";
            // The page is recognised by the class-name prefix of its string form, on top of
            // screenStack.
            e.waitFor(page, 15000, () -> "screen.GameView".equals(e.currentName())
                    && String.valueOf(((Object[]) e.get("unnamed.GameClient", "screenStack"))[0]).startsWith(page + "@"));
            if (r == 3) {
                assertEquals("精品推荐", Emulator.field(((Object[]) e.get("unnamed.GameClient", "screenStack"))[0], "title"));
            }
            e.key(R);
            e.waitFor("back in the maze", () -> e.current() == canvas);
            // A few frames go by so a pause screen, if one were shown on the return, would be in
            // place before the state is read.
            e.waitFrames(3);
            assertEquals("no pause screen", 5, state());
            assertEquals(r, gm("menuScreen.selectedIndex"));
            assertFalse((Boolean) host("active"));
        }
    }
}
