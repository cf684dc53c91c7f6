package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import harness.Emulator;

/**
 * The main page's dynamics and nickname (GameCore), recommended games (HomePage), achievements (SettingsPage)
 * and personal settings (ShopPage).
 */
public class ProfileTest extends Community {

    /** My dynamics (a friend, a best time, a challenge) and my friend's (a best time). */
    @Test
    public void dynamics() {
        Object a = player("40001");
        Object b = loginAs("40002");
        // b's time on 10440 appears as 第2关 in a's friend dynamics.
        call("uploadScore", 25, "10440");
        // befriend ends logged in as 40001, so the calls below are a's.
        befriend("40001", "40002");
        call("uploadScore", 40, "10439");
        // a challenges b on 10439, shown as 「第1关」.
        call("sponsorChallenge", 0, "6", id(b), "10439");
        go(0, "GameCore");
        String mine = list("dynamicList");
        assertTrue(mine, mine.contains(name(a) + " 向 " + name(b) + " 发起了「第1关」的挑战"));
        assertTrue(mine, mine.contains(name(a) + " 在第1关用时40秒，刷新个人纪录"));
        assertTrue(mine, mine.contains(name(a) + " 与 " + name(b) + " 成为好友"));
        keys(RIGHT);                                  // 好友动态
        String theirs = list("friendDynamicList");
        assertTrue(theirs, theirs.contains(name(b) + " 在第2关用时25秒，刷新个人纪录"));
        // a's own best time is not among the friends' dynamics.
        assertFalse(theirs, theirs.contains(name(a) + " 在第1关"));
    }

    /**
     * My friend's dynamics and those on the friend's page go to page 2 (FriendDynamicsReloadThread,
     * FriendPageLoader; my own dynamics' paging is client.ListsTest's).
     */
    @Test
    public void dynamicsArePaged() {
        player("46002");
        // One score on each of 11 stages gives 11 dynamics; page 2 holds the oldest, on 10439.
        for (int i = 0; i < 11; i++) call("uploadScore", 50, STAGES[i]);
        // The client restarts as 46001 so the friend's dynamics are read through the menus.
        player("46001");
        befriend("46001", "46002");
        go(0, "GameCore");
        keys(RIGHT, DOWN);
        turnPage(field("friendDynamicList"));
        assertTrue(list("friendDynamicList").endsWith(" 在第1关用时50秒，刷新个人纪录\n上一页\n"));
        assertTrue((Boolean) field("friendDynamicList.focused"));
        go(5, "Task");
        // DOWN goes to the friend row and RIGHT to its 查看.
        keys(DOWN, RIGHT, FIRE);                      // 查看 the friend's page
        waitPage("AboutPage");
        keys(DOWN);
        turnPage(field("friendList"));
        assertTrue(list("friendList").endsWith(" 在第1关用时50秒，刷新个人纪录\n上一页\n"));
    }

    /**
     * The first id is shown as 第1关, which page 2 checks as the oldest dynamic.
     */
    static final String[] STAGES = {"10439", "10440", "10441", "10472", "10513", "10514", "10515", "10516", "10517",
        "10518", "10519"};

    /** A new nickname through the card's (修改) is stored, shown on the card at once and to a friend. */
    @Test
    public void nickname() {
        player("45001");
        befriend("45001", "45002");
        // UP from the list focuses the profile card, and its (修改) link opens the nickname dialog.
        keys(UP);
        type("小明");
        // The card shows the new name without being reloaded.
        assertTrue(rows(Emulator.field(page(), "profileCard.textBlock")).startsWith("小明\n(修改)\n"));
        player("45002");
        go(5, "Task");
        assertTrue(list("friendMenu").startsWith("小明发信息"));
    }

    /** The games with their players counted; 下载 hands the game's link (on the stand-in) to the phone. */
    @Test
    public void recommendedGames() {
        final String[] link = new String[1];
        // The emulator reports a platformRequest as a message, with the link after "URL:".
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> {
            if (text.contains("handle the following URL:")) link[0] = text.substring(text.indexOf("URL:") + 4).trim();
        });
        player("47001");
        go(7, "HomePage");
        assertEquals("逛逛", field("title"));
        String before = list("list");
        // The player count of the first game is read so the next visit can expect one more.
        int players = Integer.parseInt(before.replaceAll("(?s)^迷宫探险有(\\d+)人在玩下载\n.*", "$1"));
        assertTrue(before, before.contains("\n星际快递有0人在玩下载\n"));
        // A second player logs in. BACK and a new visit reload the list so that player is counted.
        loginAs("47002");
        keys(BACK);
        waitPage("GameCore");
        go(7, "HomePage");
        assertTrue(list("list").startsWith("迷宫探险有" + (players + 1) + "人在玩下载\n"));
        keys(FIRE);
        emu.waitFor("platformRequest", () -> link[0] != null);
        // The download link is served from the server's base.
        assertEquals(server.base() + "download/10592", link[0]);
    }

    /** Index of the ranking row of this player. */
    int rankRow(Object user) {
        Vector<?> entries = (Vector<?>) emu.get("unnamed.SettingsPage", "rankEntries");
        for (int i = 0; i < entries.size(); i++) {
            if (id(entries.get(i)).equals(id(user))) return i;
        }
        return -1;
    }

    /**
     * My achievements, done first; the ranking, each bold name clear of the image after it; a ranking row
     * opens that player's page, and back.
     */
    @Test
    public void achievements() {
        player("42001");
        Object b = loginAs("42002");
        // A time of 20 seconds earns both achievements noted here, while 40 seconds earns only the
        // first.
        call("uploadScore", 20, "10439");             // 初出茅庐, 风驰电掣
        loginAs("42001");
        call("uploadScore", 40, "10439");             // 初出茅庐
        go(2, "SettingsPage");
        String mine = list("achievementList");
        // Achievements already done come first, with their points.
        assertTrue(mine, mine.startsWith("初出茅庐10") && mine.contains("\n渐入佳境通过5个不同的关卡\n"));
        assertEquals(6, ((Vector<?>) field("achievementList.items")).size());
        keys(RIGHT);                                  // 成就排行
        int row = rankRow(b);
        assertTrue(list("rankList").contains(name(b) + "已获得2个成就积分:30\n"));
        // The parts of this player's ranking row: the bold name first, then the image after it.
        Vector<?> parts = (Vector<?>) Emulator.field(((Vector<?>) field("rankList.items")).get(row), "textBlock.items");
        Object bold = parts.get(0);
        int drawn = (Integer) Emulator.invoke(Emulator.field(bold, "font"), "stringWidth", name(b));
        // The image must start at or after the end of the name as the bold font draws it.
        assertTrue((Integer) Emulator.field(parts.get(1), "x") >= (Integer) Emulator.field(bold, "x") + drawn);
        // The first DOWN enters the list, and row further DOWN presses reach the player's row.
        keys(DOWN);
        for (int i = 0; i < row; i++) keys(DOWN);
        keys(FIRE);
        waitPage("AboutPage");
        assertEquals(id(b), Emulator.field(emu.get("unnamed.AboutPage", "userData"), "openId"));
        keys(BACK);
        waitPage("SettingsPage");
    }

    /** An achievement gained after the page was seen shows on the next visit, in my list and in the ranking. */
    @Test
    public void achievementsRefreshAfterTheyChange() {
        Object a = player("43001");
        go(2, "SettingsPage");
        assertTrue(list("achievementList").startsWith("初出茅庐通过任意1关"));
        keys(RIGHT);
        // With no achievement yet, a is not in the ranking.
        assertEquals(-1, rankRow(a));
        befriend("43001", "43002");                   // 以游会友
        go(2, "SettingsPage");
        assertTrue(list("achievementList").startsWith("以游会友10"));
        keys(RIGHT);
        assertTrue(list("rankList").contains(name(a) + "已获得1个成就积分:10\n"));
    }

    /** Each setting with its value; 拒绝 refuses friend requests, which the other player then meets. */
    @Test
    public void settings() {
        Object a = player("44001");
        go(8, "ShopPage");
        assertEquals("允许别人加我为好友允许拒绝\n允许陌生人给我发消息允许拒绝\n允许别人搜索到我允许拒绝\n"
                + "允许别人向我发起挑战允许拒绝\n", list("settingsList"));
        // Each row offers the other value's link, so all 拒绝 means every setting is allowed.
        assertEquals("拒绝拒绝拒绝拒绝", links(field("settingsList")));
        // FIRE on the first row's link.
        keys(FIRE);                                   // 拒绝 friend requests
        assertEquals("允许拒绝拒绝拒绝", links(field("settingsList")));
        player("44002");
        emu.call("unnamed.ExitPage", "setSearchParams", name(a), "");
        go(53, "ExitPage");
        // FIRE on the first result's first link, 添加好友.
        keys(FIRE);                                   // 添加好友
        assertEquals("对方不允许别人加他为好友", toast());
    }

    /** The choosable link of each row (允许 when the value is 0, 拒绝 when it is 1). */
    static String links(Object list) {
        StringBuilder sb = new StringBuilder();
        for (Object row : (Vector<?>) Emulator.field(list, "items")) {
            for (Object link : (Vector<?>) Emulator.field(row, "textBlock.selectableItems")) sb.append(Emulator.field(link, "text"));
        }
        return sb.toString();
    }

    /** Refused messages from strangers, search and challenges are refused to the other player; 允许 undoes it. */
    @Test
    public void refusedSettingsAreEnforced() {
        Object a = player("48001");
        go(8, "ShopPage");
        // Focus returns to the first row after each change, so the DOWN count picks the row.
        keys(DOWN, FIRE);                             // stranger_message
        keys(DOWN, DOWN, FIRE);                       // searchable
        keys(DOWN, DOWN, DOWN, FIRE);                 // challenge
        // The first row is untouched, and the other three now offer 允许.
        assertEquals("拒绝允许允许允许", links(field("settingsList")));
        loginAs("48002");
        // Sent directly, the refusal still shows as a toast.
        emu.call("unnamed.GameClient", "sendMessage", id(a), "hi");
        assertEquals("对方不接收陌生人的消息", toast());
        emu.call("unnamed.ExitPage", "setSearchParams", name(a), "");
        go(53, "ExitPage");
        // With search refused, a is not found.
        assertEquals("暂无数据\n", list("list"));
        // The refused challenge comes back with this code as its subtitle.
        assertEquals("3002", Emulator.field(call("sponsorChallenge", 0, "6", id(a), "10439"), "subtitle"));
        loginAs("48001");
        go(8, "ShopPage");
        // Two DOWN presses reach the third row, search, which is allowed again.
        keys(DOWN, DOWN, FIRE);                       // 允许 search again
        loginAs("48002");
        go(53, "ExitPage");
        assertTrue(list("list").startsWith(name(a) + "添加好友"));
    }
}
