package server;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import harness.Emulator;

/** Starting a challenge, the challenge list and a challenge's standings, against the server stand-in. */
public class ChallengesTest extends CommunityCase {

    /**
     * From a stage board in the community opened by the game, 发起挑战 opens InfoPage; the chosen
     * hours and board start the challenge and the game's screen comes back.
     */
    @Test
    public void infoPageStartsTheChosenChallengeAndReturnsToTheGame() {
        start("game.Main.GameMidlet", "13800000001");
        Object host = emu.get("game.Main.GameCanvas", "overlay");
        emu.key(Emulator.SOFT_LEFT);
        emu.waitFor("the game asks to go online", () -> (Boolean) Emulator.field(host, "active"));
        emu.key(Emulator.SOFT_LEFT); // 是
        // Result code 1 is a successful login.
        emu.waitFor("login", () -> (Byte) Emulator.field(host, "resultCode") == 1);
        emu.key(Emulator.SOFT_LEFT);
        String me = (String) me("userName");
        // 乙's upload on "10440" gives 乙 a row on 第2关's board.
        as("13800000002", name("乙"), upload(30, "10440"));
        // Enters the community as the game does, without its menu.
        Emulator.invoke(host, "setState", (byte) 5, 0); // the game's entry into the community
        waitPage("GameCore");
        emu.set("unnamed.ItemPage", "rankKey", "10440"); // as ListPage opens 第2关
        // Code 11 opens ItemPage.
        go(11);
        waitPage("ItemPage");
        emu.key(Emulator.FIRE); // 发起挑战 on 乙's row
        waitPage("InfoPage");
        emu.key(Emulator.RIGHT, Emulator.FIRE); // hours ＞: 12
        emu.key(Emulator.DOWN, Emulator.RIGHT, Emulator.FIRE); // board ＞: 第3关
        emu.key(Emulator.DOWN, Emulator.FIRE); // 确定
        emu.waitFor("the game's screen", () -> "game.Main.GameCanvas".equals(emu.currentName()));
        // This player has started only this challenge, so it is the list's first entry.
        Object started = ((Vector<?>) emu.call("unnamed.GameClient", "getChallengeList", 0, 1, 10)).elementAt(0);
        assertEquals(Arrays.asList(emu.get("unnamed.GameClient", "loginState"), me + " VS 乙", "第3关", "进行中，剩余12小时"),
                Arrays.asList(Emulator.field(started, "id"), Emulator.field(started, "name"),
                        Emulator.field(started, "subtitle"), Emulator.field(started, "summary")));
    }

    /** Code 3001 (one already running between the two) offers 查看, which opens the list; others toast. */
    @Test
    public void runningChallengeOffersViewAndOtherRefusalsShowTheirMessage() {
        client("13800000011");
        String b = as("13800000012");
        // A challenge against b is already running, so challenge(b) gets code 3001.
        calls(sponsor(b, "10439"));
        // c turns the challenge setting to "0" and so refuses challenges.
        String c = as("13800000013", new Object[] {"updateUserSetting", "challenge", "0"});
        challenge(b);
        emu.waitFor("dialog", () -> overlay() != null && overlay().getClass().getSimpleName().equals("PauseTask"));
        assertEquals("查看", Emulator.field(overlay(), "okLabel"));
        emu.key(Emulator.FIRE);
        waitPage("HelpPage");
        challenge(c);
        emu.waitFor("toast", () -> overlay() != null && overlay().getClass().getSimpleName().equals("HeaderBarScreen"));
        StringBuilder text = new StringBuilder();
        // The toast's text is split over child lines; they are joined before the check.
        for (Object line : (Vector<?>) Emulator.field(overlay(), "children")) text.append(Emulator.field(line, "text"));
        assertEquals("对方不接受挑战", text.toString());
    }

    /**
     * The list shows, paged, the challenges I started and those against me; a challenge's standings
     * rank both players by their best upload on its board inside its time (an earlier upload does not count).
     */
    @Test
    public void challengeListAndStandingsRankTheUploadsInsideTheChallenge() {
        client("13800000021");
        calls(name("甲"));
        String b = as("13800000022", name("乙"), upload(20, "10441"));
        // 乙's first upload must come strictly before the challenge starts, so that it does not
        // count.
        Emulator.sleep(20);
        // 甲's best inside the challenge is 45; 55 does not replace it.
        calls(sponsor(b, "10441"), upload(45, "10441"), upload(55, "10441"));
        // 乙's 50 counts; the earlier 20 does not, hence 乙 ranks second.
        as("13800000022", upload(50, "10441"));
        for (int i = 0; i < 10; i++) calls(sponsor(b, String.valueOf(10513 + i))); // the first one goes to page 2
        // 丙 challenges the current player, filling the 向我挑战的 list.
        as("13800000023", name("丙"), sponsor((String) me("openId"), "10472"));
        go(3);
        Object list = waitPage("HelpPage");
        emu.key(Emulator.RIGHT); // 向我挑战的
        waitPage("HelpPage");
        assertEquals("丙 VS 甲", Emulator.field(((Vector<?>) Emulator.field(list, "secondItems")).elementAt(0), "name"));
        emu.key(Emulator.LEFT, Emulator.DOWN); // 我发起的
        // Ten rows down reach 下一页.
        downTo(10);
        emu.key(Emulator.FIRE); // 下一页
        emu.waitFor("page 2", () -> (Integer) Emulator.field(list, "mainLastPage") == 2);
        emu.key(Emulator.FIRE); // the first challenge
        Object standings = waitPage("HelpDetailPage");
        assertEquals(Arrays.asList("1 甲 45", "2 乙 50"), ranks(Emulator.field(standings, "rankItems")));
    }

    /** A game with one board: the form has no board row, so down from 确定 stays on it. */
    @Test
    public void oneBoardFormKeepsConfirmOnDown() {
        client("13800000031");
        emu.set("unnamed.GameClient", "leaderboardMode", false);
        emu.set("unnamed.InfoPage", "targetOpenId", as("13800000032"));
        emu.set("unnamed.InfoPage", "durationIndex", 11);
        go(32);
        Object form = Emulator.field(waitPage("InfoPage"), "form");
        emu.key(Emulator.DOWN, Emulator.DOWN);
        assertEquals((short) 2, Emulator.field(form, "selectedIndex"));
    }

    static Object[] sponsor(String openId, String board) {
        // Starts a challenge from the current player against openId on that board.
        return new Object[] {"sponsorChallenge", 0, "6", openId, board};
    }

    /** Opens InfoPage for that player and stage 1 as ItemPage does, and confirms. */
    private void challenge(String openId) {
        emu.set("unnamed.InfoPage", "targetOpenId", openId);
        // Stage 1's board.
        emu.set("unnamed.InfoPage", "selectedLevel", "10439");
        emu.set("unnamed.InfoPage", "durationIndex", 11);
        go(32);
        waitPage("InfoPage");
        emu.key(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE); // 确定
    }
}
