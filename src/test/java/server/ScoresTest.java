package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import harness.Emulator;

/**
 * The player's identity and the leaderboards, against the server stand-in (the maze's upload is
 * maze.MazeOnlineTest#aWinUploadsItsTimeAfterLoggingIn).
 */
public class ScoresTest extends CommunityCase {

    /** The identity is the test phone when set, else a device id kept in the record store. */
    @Test
    public void playerIsThePhoneElseTheDeviceIdKeptOnTheDevice() {
        // The same phone gives the same openId on a second start.
        String phone = (String) client("13700000002").get("unnamed.GameClient", "currentUser.openId");
        assertEquals(phone, client("13700000002").get("unnamed.GameClient", "currentUser.openId"));
        String device = (String) client(null).get("unnamed.GameClient", "currentUser.openId");
        assertNotEquals(phone, device);
        // The restart keeps the record store, so the device id is read back.
        emu = emu.restart();
        waitPage("GameCore");
        assertEquals(device, me("openId"));
        // A fresh start, unlike the restart, gets another device id.
        assertNotEquals(device, client(null).get("unnamed.GameClient", "currentUser.openId"));
    }

    /**
     * The board tree, each title shown in its row, a stage board (best time first), the overall ranking
     * (stages cleared) and the friends' ranking (me and my friends), each from the uploads.
     */
    @Test
    public void leaderboardsRankTheUploads() {
        client("13700000005");
        calls(name("我"), upload(40, "10439"), upload(70, "10440"));
        // 甲 asks the current player to be a friend; the next line accepts.
        String a = as("13700000006", name("甲"), upload(9, "10439"), new Object[] {"addFriend", me("openId")});
        calls(new Object[] {"acceptFriend", a});
        // 乙's best on stage 1 is 35, not 80; 乙 clears three stages.
        as("13700000007", name("乙"), upload(35, "10439"), upload(80, "10439"), upload(60, "10440"), upload(30, "10441"));

        go(1);
        waitPage("ListPage");
        assertTitlesInTheirRows();
        emu.key(Emulator.DOWN, Emulator.FIRE); // 关卡排行 opens its 20 stage boards
        assertEquals(20, ((Vector<?>) Emulator.field(page(), "filteredItems")).size());
        assertTitlesInTheirRows();
        emu.key(Emulator.FIRE); // 第1关
        Object board = waitPage("ItemPage");
        assertEquals(Arrays.asList("1 甲 9", "2 乙 35", "3 我 40"), ranks(Emulator.field(board, "pageItems")));

        emu.key(Emulator.SOFT_RIGHT);
        waitPage("ListPage");
        emu.key(Emulator.FIRE); // 总排行
        Object play = waitPage("PlayPage");
        // other tests' players have cleared one stage in 10 s or more
        assertEquals(Arrays.asList("1 乙 3", "2 我 2", "3 甲 1"), ranks(emu.get("unnamed.PlayPage", "rankEntries")).subList(0, 3));
        emu.key(Emulator.RIGHT); // 好友排名
        waitPage("PlayPage");
        // 乙 is no friend, so only the current player and 甲 are ranked.
        assertEquals(Arrays.asList("1 我 2", "2 甲 1"), ranks(Emulator.field(play, "friendEntries")));
    }

    /** No row's title has scrolled out of its row, whether the row was selected or not. */
    void assertTitlesInTheirRows() {
        for (Object row : (Vector<?>) Emulator.field(page(), "rankList.items")) {
            // A scroll offset of 0 means the title sits in its row.
            assertEquals(0, Emulator.field(row, "textBlock.scrollY"));
        }
    }

    /** Paging follows the server's pageCount/currentPage on a stage board and in the friends' ranking. */
    @Test
    public void pagersTurnToTheServersPages() {
        client("13700000008");
        calls(name("己"), upload(99, "10472"));
        for (int i = 0; i < 11; i++) {
            // Eleven friends at 10 to 20 s, plus 己 at 99 s: twelve rows on the board.
            String f = as("1371000000" + i, name("友" + i), upload(10 + i, "10472"), new Object[] {"addFriend", me("openId")});
            calls(new Object[] {"acceptFriend", f});
        }
        emu.set("unnamed.ItemPage", "rankKey", "10472");
        go(11);
        Object board = waitPage("ItemPage");
        // Twelve rows at ten a page make two pages.
        assertEquals(2, Emulator.field(board, "pageCount"));
        downTo(10);
        emu.key(Emulator.FIRE); // 下一页
        emu.waitFor("page 2", () -> (Integer) Emulator.field(board, "lastPage") == 2);
        // 友10's 20 s ranks 11th, and 己's 99 s last.
        assertEquals(Arrays.asList("11 友10 20", "12 己 99"), ranks(Emulator.field(board, "pageItems")));

        emu.set("unnamed.PlayPage", "selectedName", "0"); // as ListPage opens 总排行
        go(12);
        Object play = waitPage("PlayPage");
        emu.key(Emulator.RIGHT); // 好友排名
        waitPage("PlayPage");
        emu.key(Emulator.DOWN);
        downTo(10);
        emu.key(Emulator.FIRE); // 下一页
        emu.waitFor("page 2", () -> (Integer) Emulator.field(play, "friendLastPage") == 2 && page() == play
                && !(Boolean) emu.get("unnamed.GameClient", "loading"));
        // In the friends' ranking the score is stages cleared, one each.
        assertEquals(Arrays.asList("11 友10 1", "12 己 1"), ranks(Emulator.field(play, "friendEntries")));
        downTo(2);
        emu.key(Emulator.FIRE); // 上一页: the new page has the focus
        emu.waitFor("page 1", () -> (Integer) Emulator.field(play, "friendLastPage") == 1);
    }
}
