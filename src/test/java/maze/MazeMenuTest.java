package maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

import harness.Emulator;

/** The maze game's start-up and its main menu: its rows, music, more games and exit. */
public class MazeMenuTest extends MazeBase {
    /** URLs given to platformRequest (MicroEmulator only logs them). */
    static final List<String> urls = Collections.synchronizedList(new ArrayList<String>());

    static {
        // Registered once when the class loads, so urls keeps entries from earlier tests; a test
        // that counts them clears it first.
        Message.addListener((level, title, text, t) -> {
            String mark = "the following URL: ";
            // Only the text after the marker is kept; messages with null text or without the
            // marker are ignored.
            if (text != null && text.contains(mark)) urls.add(text.substring(text.indexOf(mark) + mark.length()));
        });
    }

    Object menu(String field) {
        return gm("menuScreen." + field);
    }

    /** The sound question, network prompt, then the maze menu. */
    @Test
    public void startAsksSoundThenNetworkThenShowsTheMenu() {
        start();
        assertEquals("unnamed.Constants", e.currentName());
        e.key(F);
        assertEquals("unnamed.Constants", e.currentName()); // only the soft keys answer
        e.key(R);
        assertEquals("game.Main.GameCanvas", e.currentName());
        // R on the sound question answers no, so the sound default is off.
        assertEquals(false, e.get("unnamed.Constants", "defaultSoundMode"));
        waitHost(1);
        assertEquals(false, e.get("unnamed.GameState", "soundEnabled"));
        // Declining the network prompt leads to state 5, the menu, with the overlay inactive.
        to(5, R);
        assertFalse((Boolean) host("active"));
        assertEquals("soft-key images loaded", 20, e.call("unnamed.BaseScreen", "getSoftBackHeight"));
        assertEquals("unnamed.MenuScreen", gm("currentScreen").getClass().getName());
    }

    /** The nine rows wrap both ways and each leads where it should; -7 comes back. */
    @Test
    public void menuMovesOverNineRowsAndChoosesEach() {
        toMenu(R, "SDK-Server", closedServer());
        e.key(LEFT);
        // LEFT on row 0 wraps to the last row, 8.
        assertEquals(8, menu("selectedIndex"));
        // From row 8, two downs wrap to 0 and go on to 1, then one up returns to 0.
        e.key('6', '6', '4');
        assertEquals(0, menu("selectedIndex"));
        row(1);
        e.key('5');
        assertTrue("no save: a new game is offered", (Boolean) menu("showingSaveError"));
        e.key(R);
        for (int r = 2; r <= 3; r++) {
            row(r);
            e.key(F);
            waitResult(2); // logs in first; the server is down here
            // Row 2 leaves pending state 5 and row 3 state 6, the states the failed login gives
            // way to.
            assertEquals(r + 3, num(host("pendingState")));
            e.key(R);
            assertFalse((Boolean) host("active"));
        }
        for (int r = 4; r <= 6; r++) {
            row(r);
            // Rows 4 to 6 open states 7 to 9; R goes back to the menu.
            to(r + 3, F);
            to(5, R);
        }
        row(7);
        e.key(F);
        assertTrue((Boolean) menu("showingCredits"));
        e.key(R);
        row(8);
        e.key(F);
        assertEquals((byte) 1, menu("dialogState"));
        e.key(R);
        row(0);
        to(10, F);
    }

    /** The menu plays track 3; turning the sound off closes the player (its pauses: MazeInGameTest). */
    @Test
    public void musicPlaysTrack3AndTurningTheSoundOffClosesIt() {
        toMenu(L);
        Object music = e.get("game.Main.GameCanvas", "resources");
        assertEquals("the menu asks for track 3", 3, Emulator.field(music, "track"));
        // Recording starts after track 3 is set, so the last call checked comes from turning the
        // sound off.
        List<String> calls = recordMusic();
        row(5);
        to(8, F);
        to(5, F, L);
        assertEquals(false, e.get("unnamed.GameState", "soundEnabled"));
        assertEquals("close", calls.get(calls.size() - 1));
        assertNull(Emulator.field(music, "player"));
    }

    /** More games from its row (the dialog stays) and from the second exit dialog (then quits). */
    @Test
    public void moreGamesRequestsThePortalFromItsRowAndFromTheExitDialog() {
        urls.clear();
        toMenu(R);
        row(7);
        e.key(F, L);
        // The list is filled by the message listener, so the test waits for its size instead of
        // reading it at once.
        e.waitFor("a platform request", () -> urls.size() == 1);
        assertEquals("http://portal.example/go/jpgd", urls.get(0));
        assertTrue((Boolean) menu("showingCredits"));
        e.key(R);
        row(8);
        e.key(F, L, L);
        e.waitFor("the MIDlet ends", e::destroyed);
        // The second request comes from the exit dialog.
        e.waitFor("a second platform request", () -> urls.size() == 2);
    }

    /** Two exit dialogs, then quit saves record 1 and ends the MIDlet; the next start reads it. */
    @Test
    public void exitAsksTwiceThenSavesAndEnds() {
        toMenu(R);
        row(8);
        e.key(F);
        e.key(R);
        assertEquals("否 closes the dialog", (byte) 0, menu("dialogState"));
        // Changed between the two dialogs, so the values read after the restart must come from the
        // save on quit.
        e.set("unnamed.MazeScreen", "score", 345);
        ((boolean[]) e.get("unnamed.GameManager", "unlockedLevels"))[6] = true;
        ((byte[]) e.get("unnamed.GameManager", "savedData"))[0] = 2;
        e.key(F, L);
        assertEquals((byte) 2, menu("dialogState"));
        e.key(R);
        e.waitFor("the MIDlet ends", e::destroyed);
        // The restart keeps the record store, so the next start reads record 1.
        e = e.restart();
        e.waitFor("the game starts", () -> e.get("unnamed.GameManager", "instance") != null);
        assertEquals(345, e.get("unnamed.MazeScreen", "score"));
        assertTrue(((boolean[]) e.get("unnamed.GameManager", "unlockedLevels"))[6]);
        assertEquals(2, ((byte[]) e.get("unnamed.GameManager", "savedData"))[0]);
    }
}
