package client;

import static client.Client.GC;
import static client.Client.at;
import static client.Client.command;
import static client.Client.em;
import static client.Client.f;
import static client.Client.fireOpens;
import static client.Client.keys;
import static client.Client.open;
import static client.Client.overlay;
import static client.Client.overlayName;
import static client.Client.page;
import static client.Client.pageName;
import static client.Client.sel;
import static client.Client.size;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/** Confirm dialogs, the message box, the loading indicator and the text input dialog. */
public class DialogsTest extends ServerCase {
    @Before
    public void start() {
        Client.startAlone(server);
    }

    /**
     * Job 7: on 消息, right moves to a message's 删除 link and fire asks "确认删除?" in a ReloadCommand;
     * -7 cancels and keeps the message, -6 confirms and its onClose deletes it.
     */
    @Test
    public void confirmDialogCancelsOnRightAndActsOnLeft() throws Exception {
        // A second player writes to this one, through the client's own calls.
        Object me = em.get(GC, "currentUser");
        em.set(GC, "currentUser", null);
        em.set(GC, "callingLineId", "13900000001");
        em.call(GC, "loginWithRetry");
        em.call(GC, "sendMessage", f(me, "openId"), "hello");
        em.set(GC, "callingLineId", null);
        em.set(GC, "currentUser", me);
        keys(Emulator.FIRE); // closes the sender's 消息已发送 box

        open(6);
        keys(Emulator.DOWN, Emulator.RIGHT);
        Object row = at(f(page(), "myMsgList.itemList"), 0);
        assertEquals("删除", f(at(f(row, "textItem.itemList"), sel(f(row, "textItem"))), "text"));
        keys(Emulator.FIRE);
        assertEquals("ReloadCommand", overlayName());
        keys(Emulator.SOFT_RIGHT);
        assertNull(overlay());
        assertEquals("RankPage", pageName());
        assertEquals(1, size(em.get("unnamed.RankPage", "myMessages")));
        keys(Emulator.FIRE);
        assertEquals("ReloadCommand", overlayName());
        keys(Emulator.SOFT_LEFT);
        assertNull(overlay());
        assertEquals(0, size(em.get("unnamed.RankPage", "myMessages")));
        open(6);
        assertEquals(0, size(em.get("unnamed.RankPage", "myMessages")));
    }

    /** showToast opens a box over the page that takes the next key: back closes it, not the page. */
    @Test
    public void toastTakesTheKeyFromThePage() {
        em.call(GC, "showToast", "不能为空!");
        assertEquals("HeaderBarScreen", overlayName());
        assertEquals("不能为空!", f(at(f(overlay(), "children"), 0), "text"));
        keys(Emulator.SOFT_RIGHT);
        assertNull(overlay());
        assertFalse(em.destroyed());
        assertEquals("GameCore", pageName());
    }

    /** While the loading indicator shows, keys reach neither page nor menu. */
    @Test
    public void loadingIndicatorBlocksKeys() {
        em.call(GC, "showLoading");
        Client.key(Emulator.SOFT_LEFT);
        assertNull(overlay());
        em.call(GC, "hideLoading");
        keys(Emulator.SOFT_LEFT);
        assertEquals("MainMenuScreen", overlayName());
    }

    /** Job 8: the nickname (mode 1) from the main page: OK stores it, cancel leaves it. */
    @Test
    public void nicknameInputOkStoresCancelLeaves() {
        Object dialog = em.call(GC, "getInputDialog");
        keys(Emulator.UP); // the card's (修改)
        fireOpens("the input form", dialog, "form");
        Emulator.invoke(f(dialog, "textField"), "setString", "新名字");
        command(f(dialog, "okCommand"));
        assertEquals("新名字", f(em.get(GC, "currentUser"), "userName"));
        fireOpens("the input form", dialog, "form");
        Emulator.invoke(f(dialog, "textField"), "setString", "别名");
        command(f(dialog, "cancelCommand"));
        assertEquals("新名字", f(em.get(GC, "currentUser"), "userName"));
        assertEquals("GameCore", pageName());
    }

    /**
     * The other input modes: 3 (phone) and 6 (nickname) on the add-friend form, 11 (message text,
     * a TextBox) on the compose page; OK fills the field that opened it, cancel leaves it.
     */
    @Test
    public void inputModesFillTheirFieldOnOkOnly() throws Exception {
        Object dialog = em.call(GC, "getInputDialog");
        open(52);
        fireOpens("phone form", dialog, "form");
        Emulator.invoke(f(dialog, "textField"), "setString", "13800000000");
        command(f(dialog, "okCommand"));
        assertEquals("13800000000", f(page(), "phoneField.text"));
        keys(Emulator.DOWN);
        fireOpens("nickname form", dialog, "form");
        Emulator.invoke(f(dialog, "textField"), "setString", "玩家");
        command(f(dialog, "cancelCommand"));
        assertNull(f(page(), "nicknameField.text"));
        fireOpens("nickname form", dialog, "form");
        Emulator.invoke(f(dialog, "textField"), "setString", "玩家");
        command(f(dialog, "okCommand"));
        assertEquals("玩家", f(page(), "nicknameField.text"));
        assertEquals("13800000000", f(page(), "phoneField.text"));

        em.set("unnamed.MessageComposeScreen", "target", em.get(GC, "currentUser"));
        open(9);
        fireOpens("text box", dialog, "textBox");
        Emulator.invoke(f(dialog, "textBox"), "setString", "周末一起玩");
        command(f(dialog, "okCommand"));
        assertEquals("周末一起玩", f(page(), "inputField.text"));
        fireOpens("text box", dialog, "textBox");
        Emulator.invoke(f(dialog, "textBox"), "setString", "算了");
        command(f(dialog, "cancelCommand"));
        assertEquals("周末一起玩", f(page(), "inputField.text"));
    }
}
