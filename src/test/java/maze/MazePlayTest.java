package maze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import harness.Emulator;

/** From the menu through level select and play to the result, and the rules they rest on. */
public class MazePlayTest extends MazeBase {

    String[] results() {
        return (String[]) maze("scorePanel.resultLines");
    }

    int scoreState() {
        return num(maze("scorePanel.state"));
    }

    /** Puts items (cell, type pairs) on the board, as the stage's own, with their sprites; the exit closes. */
    void items(int... cellType) {
        Object m = gm("mazeScreen");
        // The edits are made in one frozen block, so the board changes as a whole.
        frozen(() -> {
            byte[] o = (byte[]) Emulator.field(m, "objectMap");
            // Cells not listed end up empty.
            Arrays.fill(o, (byte) 0);
            // Pairs: an odd count of arguments fails at i + 1.
            for (int i = 0; i < cellType.length; i += 2) o[cellType[i]] = (byte) cellType[i + 1];
            // Copying into savedObjectMap makes a retry restore these items as the stage's own.
            System.arraycopy(o, 0, Emulator.field(m, "savedObjectMap"), 0, o.length);
            Emulator.invoke(m, "countKeys");
            Emulator.invoke(m, "loadSprites");
            put(m, "exitOpen", false);
        });
    }

    /** Menu row 0 scrolls the story intro; -6 skips it to level select. */
    @Test
    public void newGameScrollsTheIntroAndSkipsToLevelSelect() {
        toMenu(R);
        row(0);
        to(10, F);
        int y = num(gm("currentScreen.scrollY"));
        e.waitFrames(3);
        assertTrue(num(gm("currentScreen.scrollY")) < y);
        e.key(L);
        e.waitFor("skip (the text alone scrolls for seconds)", 1000, () -> state() != 10);
        waitState(4);
        assertEquals("unnamed.StartScreen", gm("currentScreen").getClass().getName());
    }

    void assertSelected(int page, int slot) {
        // Four levels a page: page 1, slot 2 is the 7th card, index 6.
        assertEquals(page * 4 + slot, 4 * num(e.get("unnamed.StartScreen", "selPage"))
                + num(e.get("unnamed.StartScreen", "selSlot")));
    }

    /** Stars and locks from the tables, moving over the pages, a locked level refuses, -7 and start. */
    @Test
    public void levelSelectShowsStarsAndLocksMovesAndStartsOnlyUnlockedLevels() {
        toMenu(R);
        ((byte[]) e.get("unnamed.GameManager", "savedData"))[0] = 2;
        newGame();
        // The shipped star is blank art: its filled half becomes black, its empty half white.
        Object start = gm("currentScreen");
        Image blank = (Image) Emulator.field(start, "highScoreImg");
        Image star2 = Image.createImage(blank.getWidth(), blank.getHeight());
        star2.getGraphics().fillRect(0, 0, blank.getWidth() / 2, blank.getHeight());
        put(start, "highScoreImg", star2);
        e.waitFrames(2);
        BufferedImage s = e.screenshot();
        for (int star = 0; star < 3; star++) {
            // Stars are 12 px apart from x = 25; a low blue channel means black, so filled.
            int p = s.getRGB(25 + 12 * star, 102); // level 1's stars: filled ones black, empty white
            assertEquals("star " + star, star < 2, (p & 0xff) < 100);
        }
        assertTrue("level 2 is dimmed: locked", (s.getRGB(177, 65) & 0xff) < 100);
        // Four steps right from page 0, slot 0 cross onto page 1, slot 0.
        e.key(RIGHT, RIGHT, RIGHT, RIGHT);
        assertSelected(1, 0);
        e.key('#');
        assertSelected(2, 0);
        e.key('*', DOWN);
        assertSelected(1, 2);
        // LEFT from page 1's first slot lands on page 0's last slot.
        e.key(UP, LEFT);
        assertSelected(0, 3);
        e.key(F);
        assertTrue("level 4 is locked", (Boolean) gm("currentScreen.showLockHint"));
        // Any key closes the hint without moving the selection.
        e.key(DOWN);
        assertFalse((Boolean) gm("currentScreen.showLockHint"));
        assertSelected(0, 3);
        assertEquals(4, state());
        to(5, R);
        newGame();
        to(1, '5');
        assertEquals(1, stage());
    }

    /** A tile slides into the blank, the ball rolls over keys 1 and 2 in order and out of the exit. */
    @Test
    public void playSlidesATileAndTheBallTakesTheKeysAndWins() {
        toMenu(R);
        play(1);
        // Key 1 (type 3) on cell 9, key 2 (type 4) on cell 10, both on the ball's way.
        items(9, 3, 10, 4);
        e.key(DOWN);
        assertEquals(1, cells("mapData")[15]); // the straight above the blank slid down
        // Cell 11 sits above cell 15, rows being four cells wide.
        assertEquals(-1, cells("mapData")[11]);
        e.waitFor("key 1 taken", () -> cells("objectMap")[9] == 0);
        // Key 1 alone leaves the exit shut.
        assertFalse((Boolean) maze("exitOpen"));
        e.waitFor("key 2 opens the exit", () -> (Boolean) maze("exitOpen"));
        e.waitFor("the ball leaves by the exit", 10000, () -> state() == 2);
        assertEquals("a win", 0, scoreState());
    }

    /** A fail retries the board as it was; a win animates, shows its rows, then the next stage loads. */
    @Test
    public void resultRetriesAFailAndAfterAWinShowsRowsThenStartsTheNextStage() {
        toMenu(R);
        play(1);
        e.key(RIGHT); // the blank moves to cell 14, under the ball's way
        ball(100, 100, 2);
        waitState(2);
        assertEquals(1, scoreState());
        assertEquals("失败", results()[0]);
        to(1, F);
        // The retry undoes the slide of the earlier move.
        assertArrayEquals("retry restores the board", stageMap(1), cells("mapData"));
        fastWin();
        assertEquals("the win animation shows first", 0, scoreState());
        e.key(F);
        assertEquals(2, scoreState());
        assertEquals("恭喜！通过第1关", results()[0]);
        assertTrue(results()[1], results()[1].matches("时间：[0-9]秒"));
        assertEquals("第2关开启", results()[4]);
        assertEquals("three stars", 3, ((byte[]) e.get("unnamed.GameManager", "savedData"))[0]);
        // Index 1 is level 2; indexes start at 0.
        assertTrue(((boolean[]) e.get("unnamed.GameManager", "unlockedLevels"))[1]);
        e.key(F);
        waitHost(3);
        to(1, R);
        assertEquals(2, stage());
        // A new stage's score starts at its time bonus.
        assertEquals(e.get("unnamed.MazeScreen", "timeBonus"), e.get("unnamed.MazeScreen", "score"));
        byte[] map = cells("mapData");
        // Stage 2 starts with its own tiles in another order; only cell 0 is checked in place.
        assertArrayEquals("stage 2's own map", sorted(stageMap(2)), sorted(map));
        assertEquals(stageMap(2)[0], map[0]);
    }

    /** Glyph g (1..10) of the strip "1234567890" is drawn at x,y. */
    static void assertGlyph(BufferedImage screen, int glyph, int x, int y, int level) {
        int brightest = 0;
        // Columns 1 to 13 are compared with the brightest so far; ties keep the lower column, so 0
        // means no line was found.
        for (int i = 1; i < 14; i++) {
            if ((screen.getRGB(x + i, y + 8) & 0xff) > (screen.getRGB(x + brightest, y + 8) & 0xff)) brightest = i;
        }
        if (brightest != glyph) {
            fail("level " + level + ": glyph " + brightest + " drawn at " + x + "," + y + " instead of " + glyph);
        }
    }

    /** Every card of the five pages shows its level's digits, 10-20 included. */
    @Test
    public void levelCardsShowTheirNumbers() {
        toMenu(R);
        Arrays.fill((boolean[]) e.get("unnamed.GameManager", "unlockedLevels"), true);
        newGame();
        // The shipped strip is blank art: glyph g (1..10) becomes a black cell with a white line at column g.
        Object start = gm("currentScreen");
        Image blank = (Image) Emulator.field(start, "numImg");
        Image strip = Image.createImage(blank.getWidth(), blank.getHeight());
        Graphics g = strip.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, strip.getWidth(), strip.getHeight());
        g.setColor(0xffffff);
        for (int glyph = 1; glyph <= 10; glyph++) {
            // Glyph g's cell starts at (g - 1) * 14 and its line sits g columns in: glyph 3 at x =
            // 31.
            g.fillRect((glyph - 1) * 14 + glyph, 0, 1, strip.getHeight());
        }
        put(start, "numImg", strip);
        for (int page = 0; page < 5; page++) {
            if (page > 0) e.key('#');
            e.waitFrames(2);
            BufferedImage s = e.screenshot();
            for (int slot = 0; slot < 4; slot++) {
                int level = page * 4 + slot + 1;
                // Card corners: slot 0 (17, 57), slot 1 (132, 92), slot 2 (17, 172), slot 3 (132,
                // 207).
                int x = 17 + slot % 2 * 115, y = (slot < 2 ? 20 : 135) + slot % 2 * 35 + 37;
                if (level < 10) {
                    assertGlyph(s, level, x + 38, y, level);
                } else {
                    assertGlyph(s, level / 10, x + 31, y, level);
                    // A units digit of 0 is glyph 10, the strip's "0": level 20 draws glyphs 2 and
                    // 10.
                    assertGlyph(s, level % 10 == 0 ? 10 : level % 10, x + 45, y, level);
                }
            }
        }
    }

    /** Stage 20 loads its own map, and its win leads back to level select. */
    @Test
    public void lastStageLoadsItsMapAndItsWinReturnsToLevelSelect() {
        toMenu(R);
        ((boolean[]) e.get("unnamed.GameManager", "unlockedLevels"))[19] = true;
        startLevel(20);
        byte[] map = cells("mapData");
        assertArrayEquals(sorted(stageMap(20)), sorted(map));
        assertEquals(stageMap(20)[0], map[0]);
        solve();
        fastWin();
        // The last stage reports 最后一关 in the row that otherwise says which stage opens.
        assertEquals("最后一关", results()[4]);
        e.key(F, F);
        waitHost(3);
        to(4, R);
        assertEquals(20, stage());
    }

    /** Draws the maze on an image, as a frame does. */
    void paintMaze() {
        Object m = gm("mazeScreen");
        Image img = Image.createImage(240, 320);
        frozen(() -> Emulator.invoke(m, "paint", img.getGraphics()));
    }

    /** A game saved after key 1 was taken continues with the key drawn as taken; its retry puts the key back. */
    @Test
    public void continuedGameWithATakenKeyDrawsAndRetries() {
        toMenu(R);
        play(1);
        // Key 2 is off the ball's way on cell 13, so only key 1 is taken before saving.
        items(9, 3, 13, 4);
        e.key(DOWN);
        e.waitFor("key 1 taken", () -> cells("objectMap")[9] == 0);
        to(6, L);
        e.key(DOWN, F, F, DOWN, DOWN, DOWN, F); // save, close its box, main menu
        to(5, L);
        row(1);
        to(1, F);
        // The continued game marks key 1 as taken.
        assertEquals(1, ((byte[][]) maze("keySlots"))[0][1]);
        paintMaze();
        to(6, L);
        to(1, F);
        e.waitFor("the retry", () -> !(Boolean) maze("resetRequested"));
        // The retry puts key 1, type 3, back on cell 9.
        assertEquals(3, cells("objectMap")[9]);
        paintMaze();
    }

    /** Keys count only in order; a switch toggles the exit; an egg reshuffles all but the blank and the ball's cell. */
    @Test
    public void itemsActOnTheBall() {
        toMenu(R);
        play(1);
        items(9, 4, 10, 3); // key 2 before key 1 on the ball's way
        ball(20, 100, 1);
        e.waitFor("key 1 taken", () -> cells("objectMap")[10] == 0);
        assertEquals("key 2 refused", 4, cells("objectMap")[9]);
        assertFalse((Boolean) maze("exitOpen"));
        // Only a switch, type 2, on the ball's way.
        items(9, 2);
        ball(20, 100, 1);
        e.waitFor("the switch opens the exit", () -> (Boolean) maze("exitOpen"));
        items(9, 1);
        ball(20, 100, 1);
        e.waitFor("the egg shakes the board", () -> (Boolean) maze("shuffling"));
        e.waitFor("and reshuffles it", () -> !(Boolean) maze("shuffling"));
        byte[] map = cells("mapData");
        assertFalse(Arrays.equals(stageMap(1), map));
        assertArrayEquals(sorted(stageMap(1)), sorted(map));
        // The blank and the ball's cell 9 keep their tiles through the reshuffle.
        assertEquals(-1, map[15]);
        assertEquals(stageMap(1)[9], map[9]);
        assertTrue((Boolean) maze("hitTaken"));
    }
}
