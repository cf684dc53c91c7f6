package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import harness.Emulator;

/** Friends (Task), finding and adding a friend (AddFriendScreen, ExitPage), another player's page (AboutPage). */
public class FriendsTest extends Community {

    /** Accept one request, refuse another (confirmed), then delete the friend: the list is empty again. */
    @Test
    public void friendsAcceptRefuseDelete() {
        // The requests are made by logging in as b and then c; the client ends as a, so Task lists
        // a's requests.
        String a = id(player("10001"));
        Object b = loginAs("10002");
        call("addFriend", a);
        Object c = loginAs("10003");
        call("addFriend", a);
        loginAs("10001");
        go(5, "Task");
        // RIGHT goes to the requests tab and DOWN goes into its list.
        keys(RIGHT, DOWN);
        // b asked first, so b's row comes first.
        assertEquals(name(b) + "添加拒绝\n" + name(c) + "添加拒绝\n", list("requestMenu"));
        keys(FIRE);                                   // 添加 on the first request
        keys(RIGHT, FIRE);                            // 拒绝 on the one left
        // 拒绝 asks for a confirmation before acting, and OK confirms it.
        assertEquals("ChallengeAction", overlay().getClass().getSimpleName());
        keys(OK);
        // Both requests are gone: one was accepted and one refused.
        assertEquals("暂无数据\n", list("requestMenu"));
        keys(UP, LEFT);                               // the friends tab, with the accepted friend
        assertEquals(name(b) + "发信息查看删除\n", list("friendMenu"));
        keys(DOWN, RIGHT, RIGHT, FIRE);               // 删除
        assertEquals("RemoveItemTask", overlay().getClass().getSimpleName());
        keys(OK);
        assertEquals("暂无数据\n", list("friendMenu"));
    }

    /** Search by phone and nickname, 添加好友 on the result; the other player then sees the request. */
    @Test
    public void findAndAddFriend() {
        Object a = player("20001");
        Object b = loginAs("20002");
        loginAs("20001");
        go(5, "Task");
        keys(UP, FIRE);                               // 添加好友
        waitPage("AddFriendScreen");
        type("20002");                                // 手机号码
        keys(DOWN);                                   // 昵称
        type(name(b));
        keys(DOWN, FIRE);                             // 搜索
        waitPage("ExitPage");
        assertEquals(name(b) + "添加好友查看\n", list("list"));
        keys(FIRE);
        assertEquals("好友请求已发出", toast());
        player("20002");
        go(5, "Task");
        keys(RIGHT);
        assertEquals(name(a) + "添加拒绝\n", list("requestMenu"));
    }

    /** A player's page from the search results (加好友, back to them) and from the friend list (back to it). */
    @Test
    public void otherPlayersPage() {
        String a = id(player("50001"));
        Object b = loginAs("50002");
        // b's best time is the dynamic that is checked on b's page below.
        call("uploadScore", 40, "10439");
        Object c = loginAs("50003");
        call("addFriend", a);
        loginAs("50001");
        call("acceptFriend", id(c));
        // The search is by b's nickname with an empty phone number.
        emu.call("unnamed.ExitPage", "setSearchParams", name(b), "");   // as 搜索 leaves it
        go(53, "ExitPage");
        keys(RIGHT, FIRE);                            // 查看
        waitPage("AboutPage");
        assertTrue(list("friendList"), list("friendList").contains(name(b) + " 在第1关用时40秒，刷新个人纪录"));
        keys(RIGHT);                                  // TA的游戏
        assertEquals("迷宫探险下载\n", list("gameList"));
        keys(LEFT, UP, FIRE);                         // 加好友
        assertEquals("好友请求已发出", toast());
        keys(BACK);
        waitPage("ExitPage");
        go(5, "Task");
        keys(DOWN, RIGHT, FIRE);                      // 查看 on the friend
        waitPage("AboutPage");
        assertEquals(id(c), Emulator.field(emu.get("unnamed.AboutPage", "userData"), "openId"));
        keys(BACK);
        waitPage("Task");
    }

    /** 拒绝 and 删除 act only when confirmed: cancelled, the request and the friend stay, also on the stand-in. */
    @Test
    public void refuseAndDeleteNeedTheConfirm() {
        String a = id(player("60001"));
        Object b = loginAs("60002");
        call("addFriend", a);
        Object c = loginAs("60003");
        call("addFriend", a);
        loginAs("60001");
        // c becomes a friend and b stays a request, so there is both a friend row and a request
        // row to cancel on.
        call("acceptFriend", id(c));
        go(5, "Task");
        keys(DOWN, RIGHT, RIGHT, FIRE, BACK);         // 删除, cancelled
        keys(UP, RIGHT, DOWN, RIGHT, FIRE, BACK);     // 拒绝, cancelled
        assertNull(overlay());
        // The page is entered again so both lists reload from the server.
        go(5, "Task");
        assertEquals(name(c) + "发信息查看删除\n", list("friendMenu"));
        keys(RIGHT);
        assertEquals(name(b) + "添加拒绝\n", list("requestMenu"));
    }

    /** Deleting one of two friends keeps the other's row in step with its player (查看 opens that player). */
    @Test
    public void deletingOneFriendKeepsTheOther() {
        player("70001");
        befriend("70001", "70002");
        Object c = befriend("70001", "70003");
        go(5, "Task");
        // The first row is 70002's, who was befriended first; only 70003's row remains.
        keys(DOWN, RIGHT, RIGHT, FIRE, OK);           // 删除 the first friend
        assertEquals(name(c) + "发信息查看删除\n", list("friendMenu"));
        keys(RIGHT, FIRE);                            // 查看 on the row left
        waitPage("AboutPage");
        assertEquals(id(c), Emulator.field(emu.get("unnamed.AboutPage", "userData"), "openId"));
    }

    /** The friend list and the search results go to their second page and back (CleanupThread, DeleteItemThread). */
    @Test
    public void friendsAndSearchResultsArePaged() {
        String a = id(player("80000"));
        String last = null;
        // Eleven requests give the friend list a second page holding one friend.
        for (int i = 1; i <= 11; i++) {
            last = name(loginAs(String.format("800%02d", i)));
            call("addFriend", a);
        }
        loginAs("80000");
        // One call with a page size of 20 fetches all 11 requests.
        for (Object r : (Vector<?>) call("getRequestList", 1, 20)) call("acceptFriend", id(r));
        go(5, "Task");
        keys(DOWN);
        turnPage(field("friendMenu"));
        assertEquals(last + "发信息查看删除\n上一页\n", list("friendMenu"));
        assertTrue((Boolean) field("friendMenu.focused"));
        // 上一页 returns to the first page: 10 friends plus the pager row make 11 items.
        keys(DOWN, FIRE);
        assertEquals(11, ((Vector<?>) field("friendMenu.items")).size());
        // Empty parameters search all players, which is enough for a second page.
        emu.call("unnamed.ExitPage", "setSearchParams", "", "");
        go(53, "ExitPage");
        turnPage(field("list"));
        assertTrue(list("list").endsWith("添加好友查看\n上一页\n"));
    }
}
