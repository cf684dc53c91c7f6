package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import harness.Emulator;

/** Messages (RankPage), reading one (MessageDetailScreen) and writing (MessageComposeScreen). */
public class MessagesTest extends Community {

    /** Writes text in the open compose page and sends it. */
    void send(String text) {
        // The compose page opens with focus on its text field, and DOWN from there reaches 发送.
        waitPage("MessageComposeScreen");
        type(text);
        keys(DOWN, FIRE);
    }

    /** Whether a message row carries the new-message mark. */
    static boolean marked(Object row) {
        for (Object part : (Vector<?>) Emulator.field(row, "textBlock.items")) {
            if (part.getClass().getSimpleName().equals("ImageItem")) return true;
        }
        return false;
    }

    /**
     * B writes to A from the friend list; A sees it marked new beside the system messages, reads it,
     * replies (which B then sees) and deletes it.
     */
    @Test
    public void writeReadReplyDelete() {
        player("30001");
        // befriend ends logged in as 30001, so the client restarts as 30002 to write through the
        // menus.
        Object b = befriend("30001", "30002");
        player("30002");
        go(5, "Task");
        // DOWN goes to the friend row, and FIRE on its first link is 发信息.
        keys(DOWN, FIRE);                             // 发信息
        send("今晚比一局");
        assertEquals("消息已发送", toast());
        waitPage("Task");
        player("30001");
        go(6, "RankPage");
        keys(DOWN);
        String row = list("myMsgList");
        // A row starts with the sender's name and ends with the text and its links.
        assertTrue(row, row.startsWith(name(b)) && row.endsWith("今晚比一局查看删除\n"));
        assertTrue(marked(((Vector<?>) field("myMsgList.items")).get(0)));
        keys(FIRE);                                   // 查看
        waitPage("MessageDetailScreen");
        String detail = list("contentForm");
        assertTrue(detail, detail.startsWith("今晚比一局\n") && detail.contains("发送者:" + name(b)));
        keys(FIRE);                                   // 回复
        send("好的");
        assertEquals("消息已发送", toast());
        waitPage("MessageDetailScreen");
        keys(RIGHT, FIRE, BACK);                      // 删除, cancelled
        assertPage("MessageDetailScreen");
        keys(FIRE, OK);                               // and confirmed
        waitPage("RankPage");
        assertEquals("暂无数据\n", list("myMsgList"));
        keys(RIGHT);                                  // 系统消息
        // The friend request made by befriend is still among the system messages.
        assertTrue(list("sysMsgList").contains(name(b) + " 请求加你为好友"));
        player("30002");
        go(6, "RankPage");
        assertTrue(list("myMsgList").contains("好的查看删除\n"));
    }

    /**
     * An empty (or blank) text is refused with its message, in a box that takes the back key from the page, and
     * nothing is sent; so is one with special characters.
     */
    @Test
    public void composeRefusesEmptyAndSpecialText() {
        player("31001");
        befriend("31001", "31002");
        go(5, "Task");
        keys(DOWN, FIRE);
        waitPage("MessageComposeScreen");
        keys(DOWN, FIRE);                             // 发送 with nothing written
        assertEquals("HeaderBarScreen", overlay().getClass().getSimpleName());
        // The box takes BACK, so the compose page stays open.
        keys(BACK);                                   // closes the box, not the page
        assertNull(overlay());
        assertPage("MessageComposeScreen");
        keys(UP);
        // A text of blanks is refused as empty.
        send("   ");
        assertEquals("不能为空!", toast());
        keys(UP);
        send("<b>");
        assertEquals("含有特殊字符", toast());
        assertPage("MessageComposeScreen");
        loginAs("31002");
        // None of the refused texts reached 31002.
        assertEquals(0, ((Vector<?>) call("getMessageList", 1, 10)).size());
    }

    /**
     * The new-message mark: shown on first listing and kept (the client's record) until the message is opened,
     * also after a system message was read (a message opened after it still offers 回复 and 删除); 删除 on a
     * new one asks first and acts only when confirmed.
     */
    @Test
    public void newMessageMark() {
        String a = id(player("32001"));
        loginAs("32002");
        // Sent in this order, so "second" is the newest and comes first.
        call("sendMessage", a, "first");
        call("sendMessage", a, "second");
        player("32001");
        go(6, "RankPage");
        // A system message is opened first to show that the marks survive it.
        keys(RIGHT, DOWN, FIRE);                      // a system message
        waitPage("MessageDetailScreen");
        keys(BACK);
        waitPage("RankPage");
        Vector<?> rows = (Vector<?>) field("myMsgList.items");
        assertTrue(marked(rows.get(0)) && marked(rows.get(1)));
        keys(DOWN, FIRE);                             // 查看 the newest
        waitPage("MessageDetailScreen");
        assertTrue(list("contentForm"), list("contentForm").endsWith("\n回复\n删除\n"));
        keys(BACK);
        waitPage("RankPage");
        rows = (Vector<?>) field("myMsgList.items");
        assertFalse(marked(rows.get(0)));
        assertTrue(marked(rows.get(1)));
        // Two DOWN presses reach the second row, "first", which is still new.
        keys(DOWN, DOWN, RIGHT, FIRE, BACK);          // 删除 the new one, cancelled
        assertTrue(list("myMsgList").contains("first查看删除\n"));
        keys(FIRE);
        // Deleting a new message asks with a ReloadCommand box.
        assertEquals("ReloadCommand", overlay().getClass().getSimpleName());
        keys(OK);
        assertTrue(list("myMsgList").contains("second查看删除\n"));
        assertFalse(list("myMsgList").contains("first"));
        // The client's stored record of new messages is empty once one message was opened and the
        // other deleted.
        assertEquals(0, ((java.util.Hashtable<?, ?>) emu.call("unnamed.Geometry", "loadTable")).size());
    }

    /** My messages go to page 2 and back (MessageRefreshThread); 查看更多 lists the system messages seen before. */
    @Test
    public void messagesArePaged() {
        String a = id(player("33001"));
        loginAs("33002");
        // Eleven messages leave only the oldest, m1, on page 2.
        for (int i = 1; i <= 11; i++) call("sendMessage", a, "m" + i);
        loginAs("33001");
        // Reading the system list here marks the welcome as seen, so the tab shows no new system
        // messages.
        call("getSysMessageList", 1, 10, false);      // the welcome is no longer new
        go(6, "RankPage");
        keys(DOWN);
        turnPage(field("myMsgList"));
        assertTrue(list("myMsgList").endsWith("m1查看删除\n上一页\n"));
        keys(DOWN, FIRE);
        // Back on page 1, the first row again starts with a sender's nickname.
        assertTrue(list("myMsgList").startsWith("玩家"));
        assertEquals(11, ((Vector<?>) field("myMsgList.items")).size());
        keys(UP, RIGHT);                              // 系统消息: none new
        assertEquals("没有最新的系统消息，请点击查看更多\n查看更多\n", list("sysMsgList"));
        // Two DOWN presses reach 查看更多 below the notice.
        keys(DOWN, DOWN, FIRE);                       // 查看更多
        assertTrue(list("sysMsgList").contains("欢迎"));
    }

    /** A system message that arrives after the page was seen shows on the next visit. */
    @Test
    public void systemMessagesRefreshOnTheNextVisit() {
        String a = id(player("34001"));
        go(6, "RankPage");
        // The first visit loads the system list; the request made afterwards must still appear on
        // the next visit.
        keys(RIGHT);
        assertTrue(list("sysMsgList").contains("欢迎来到游戏社区！"));
        Object b = loginAs("34002");
        call("addFriend", a);
        loginAs("34001");
        go(6, "RankPage");
        keys(RIGHT);
        assertTrue(list("sysMsgList").contains(name(b) + " 请求加你为好友"));
    }

    /** After a form input (a search), a message written in the text box sends its own text. */
    @Test
    public void aMessageAfterAFormInputSendsItsText() {
        player("35002");
        befriend("35002", "35001");
        // Navigation value 52 opens AddFriendScreen, and a form field is filled there before any
        // message is written.
        go(52, "AddFriendScreen");
        type("35001");
        go(5, "Task");
        keys(DOWN, FIRE);                             // 发信息
        send("在吗");
        loginAs("35001");
        // The message received holds the text typed in the compose box, not the earlier search
        // text.
        assertEquals("在吗", Emulator.field(((Vector<?>) call("getMessageList", 1, 10)).get(0), "note"));
    }
}
