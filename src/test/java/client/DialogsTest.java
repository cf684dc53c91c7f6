/*
 * Drives the program's shared text input dialog through the emulator: a field is reached by keys
 * or a page code, fire brings up the dialog's Form or TextBox, text is set on it by reflection,
 * and OK or cancel is picked as the emulator would. Each check then reads the value the owning
 * field or the current user holds.
 */
package client;

import static client.Client.GC;
import static client.Client.command;
import static client.Client.em;
import static client.Client.f;
import static client.Client.fireOpens;
import static client.Client.keys;
import static client.Client.open;
import static client.Client.page;
import static client.Client.pageName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/** The text input dialog in each of its modes. */
public class DialogsTest extends ServerCase {
    @Before
    public void start() {
        Client.startAlone(server);
    }

    /** The nickname (mode 1) from the main page: OK stores it, cancel leaves it. */
    @Test
    public void nicknameInputOkStoresCancelLeaves() {
        Object dialog = em.call(GC, "getInputDialog");
        keys(Emulator.UP); // the card's (修改)
        // fireOpens returns only once the dialog's form is the current Displayable, so the
        // setString below reaches the shown form.
        fireOpens("the input form", dialog, "form");
        Emulator.invoke(f(dialog, "textField"), "setString", "新名字");
        // command() waits for the GameView to come back, so the name is read after the dialog has
        // handed it over.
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
        // Code 52 opens the add-friend form with the phone field focused first.
        open(52);
        fireOpens("phone form", dialog, "form");
        Emulator.invoke(f(dialog, "textField"), "setString", "13800000000");
        command(f(dialog, "okCommand"));
        assertEquals("13800000000", f(page(), "phoneField.text"));
        keys(Emulator.DOWN);
        fireOpens("nickname form", dialog, "form");
        Emulator.invoke(f(dialog, "textField"), "setString", "玩家");
        command(f(dialog, "cancelCommand"));
        // Nothing was set before, so a cancel leaves the text null.
        assertNull(f(page(), "nicknameField.text"));
        fireOpens("nickname form", dialog, "form");
        Emulator.invoke(f(dialog, "textField"), "setString", "玩家");
        command(f(dialog, "okCommand"));
        assertEquals("玩家", f(page(), "nicknameField.text"));
        // Filling the nickname leaves the phone field as it was.
        assertEquals("13800000000", f(page(), "phoneField.text"));

        // The compose page reads this static when it opens, so it is set before code 9.
        em.set("unnamed.MessageComposeScreen", "target", em.get(GC, "currentUser"));
        open(9);
        // Mode 11 shows a TextBox, so the text goes through textBox rather than textField.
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
