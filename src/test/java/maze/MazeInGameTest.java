package maze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import harness.Emulator;

/** What happens inside a level: the in-game menu, save and continue, leaving, help and sound, pauses. */
public class MazeInGameTest extends MazeBase {

    /** The in-game menu (and the timer kept across it): moves, back to play, retry, main menu with its confirmation. */
    @Test
    public void inGameMenuKeepsTheTimeRetriesAndLeavesToTheMenu() {
        toMenu(R);
        play(1);
        // This passes more than a second in play, so elapsed() reaches 1000 ms or more.
        Emulator.sleep(1100);
        to(6, L);
        long t = elapsed();
        assertTrue(t >= 1000);
        e.key(UP);
        // UP from the in-game menu's starting row lands on row 4.
        assertEquals(4, gm("currentScreen.selectedIndex"));
        // From row 4, DOWN and then the digit '8' end on row 1.
        e.key(DOWN, '8');
        assertEquals(1, gm("currentScreen.selectedIndex"));
        to(1, R);
        assertEquals("elapsed time kept across the menu", t, elapsed());
        e.key(DOWN, L); // a slid tile, then the menu's retry
        waitState(6);
        to(1, F);
        // Retry brings back the stored map and resets the clock to 0.
        e.waitFor("board and clock restart", () -> elapsed() == 0 && Arrays.equals(stageMap(1), cells("mapData")));
        // L opens the in-game menu, UP moves to row 4, and F asks for confirmation.
        e.key(L, UP, F);
        assertTrue((Boolean) gm("currentScreen.confirmExit"));
        e.key(R);
        assertFalse((Boolean) gm("currentScreen.confirmExit"));
        assertEquals(6, state());
        to(5, F, L);
    }

    /** Continue without a save offers a new game; a save (record 2 and the flag) continues after a restart. */
    @Test
    public void saveWritesTheGameAndContinueRestoresItAfterARestart() {
        toMenu(R);
        row(1);
        to(10, F, L);
        ((boolean[]) e.get("unnamed.GameManager", "unlockedLevels"))[1] = true;
        to(4, L);
        to(1, RIGHT, F);
        solve();
        e.key(RIGHT);
        Emulator.sleep(500);
        to(6, L);
        e.key(DOWN, F);
        assertEquals((byte) 1, gm("currentScreen.saveResult"));
        byte[] map = cells("mapData").clone();
        long t = elapsed();
        e.key(F);
        // restart() returns a new Emulator with the same record stores, so e has to be replaced.
        e = e.restart();
        // The restarted game asks the sound question again.
        e.key(R);
        waitHost(1);
        to(5, R);
        row(1);
        to(1, F);
        assertEquals(2, stage());
        assertArrayEquals(map, cells("mapData"));
        assertEquals(t, elapsed());
    }

    /** -7 in play asks; -7 again plays on, -6 goes to level select. */
    @Test
    public void rightSoftKeyAsksThenLeavesTheLevel() {
        toMenu(R);
        play(1);
        e.key(R);
        assertTrue((Boolean) maze("confirmExit"));
        Object x = maze("ballX");
        // Three frames pass while the confirmation shows.
        e.waitFrames(3);
        assertEquals("the ball waits", x, maze("ballX"));
        e.key(R);
        assertFalse((Boolean) maze("confirmExit"));
        to(4, R, L);
    }

    /** Help, sound and about from the menu, help and sound from the in-game menu, each back where it was. */
    @Test
    public void helpSoundAndAboutReturnWhereTheyCameFrom() {
        toMenu(R);
        row(4);
        to(7, F);
        e.key(LEFT);
        // LEFT from the first help page wraps to page 4.
        assertEquals("help pages wrap", 4, gm("currentScreen.pageIndex"));
        to(5, R);
        row(5);
        to(8, F);
        to(5, F, R);
        assertEquals("-7 drops the change", false, e.get("unnamed.GameState", "soundEnabled"));
        to(8, F);
        to(5, F, L);
        assertEquals("-6 stores it", true, e.get("unnamed.GameState", "soundEnabled"));
        row(6);
        to(9, F);
        to(5, R);
        play(1);
        // From play: L opens the in-game menu, two DOWNs reach help, and F opens it.
        to(7, L, DOWN, DOWN, F);
        to(6, R);
        to(8, DOWN, F);
        to(6, F, L);
        assertEquals(false, e.get("unnamed.GameState", "soundEnabled"));
        to(1, R);
    }

    /**
     * Hidden in the menu, the pause screen waits for -7; hidden in play, the maze waits for any key. The
     * music stops while hidden and starts again when the game resumes.
     */
    @Test
    public void hidingTheCanvasPausesTheGameAndItsMusicUntilResumed() {
        toMenu(L);
        List<String> calls = recordMusic();
        // Setting a Form current hides the game canvas the way another screen would.
        Display d = Display.getDisplay(e.midlet);
        Displayable canvas = e.current();
        d.setCurrent(new Form("call"));
        e.waitFor("music stopped", () -> calls.contains("stop"));
        d.setCurrent(canvas);
        waitState(13);
        // F does not leave the pause screen; only -7 does.
        e.key(F);
        assertEquals(13, state());
        to(5, R);
        assertEquals(Arrays.asList("stop", "start"), calls);
        play(1);
        Emulator.sleep(500);
        d.setCurrent(new Form("call"));
        e.waitFor("paused", () -> (Boolean) maze("paused"));
        long t = elapsed();
        d.setCurrent(canvas);
        Object x = maze("ballX");
        e.waitFrames(3);
        assertEquals("the ball waits", x, maze("ballX"));
        // Any key resumes play; '0' is used here.
        e.key('0');
        assertFalse((Boolean) maze("paused"));
        assertEquals(1, state());
        // The clock did not advance while the game was hidden.
        assertTrue(t >= 500 && t == elapsed());
        assertEquals(Arrays.asList("stop", "start", "stop", "start"), calls);
    }
}
