package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import screen.GameView;
import screen.MyMidlet;

/**
 * The community client: the screen that runs the pages (screenStack[0] is the page, [1] the
 * overlay), the start and return paths, and the calls to the community server.
 */
public class GameClient extends screen.BaseScreen implements Listener {

    /**
     * Set by the constructor. The start methods, getInputDialog and showToast read it.
     */
    public static GameClient instance;
    /** The MIDlet that owns the display: MainMidlet, or the game that started the client. */
    public static MIDlet midlet;
    /** The client's own GameView; the input dialog shows it again after text input. */
    public static Displayable gameCanvas;
    /** True when started from inside a game, false in the standalone MainMidlet. */
    public static boolean started;
    /**
     * Set by takeDisplay and cleared by restoreDisplay.
     */
    public static boolean running;
    /** True when the whole community was opened, false for the direct recommended-games entry. */
    public static boolean startedFromLauncher;
    /** The game has several (per-level) boards. */
    public static boolean leaderboardMode;
    /** Id of the challenge just started; sent with the next uploads. */
    public static String loginState;
    /** Test phone number used as login identity; null in production. */
    public static String callingLineId;
    /**
     * Null until a login succeeds. send adds the token only while it is set.
     */
    public static RankedUser currentUser;
    /** Total pages and the page returned, set by every paged call. */
    public static int pageCount, currentPage;
    /**
     * Pages and the toast box are written from loader threads and read by update and render, so
     * readers copy a slot into a local first.
     */
    public static Panel[] screenStack = new Panel[2];
    /**
     * One flag per module in menu order. loadModules overwrites all eight from the server's
     * answer.
     */
    public static boolean[] modulesEnabled = {true, true, true, true, true, true, true, true};
    public static Image imageAvatar, imageGameIcon, imageTrophy, imageClock,
            imageAchieved, imageNotAchieved, imageNewMessage;

    /** Pages built by MainPageLoader and HomePageLoader, taken over by update(). */
    public Panel mainPage, basePage;

    /**
     * While true, update takes no input and render draws the loading box over the page.
     */
    private static boolean loading;
    private static InfoEditScreen inputDialog;
    /** What the game showed before the client took the display. */
    private static Displayable hostDisplay;
    /** The maze game's id, used until setAppConfig gives another. */
    private static int gameId = 10592;
    private static String deviceId;
    /**
     * The running page loader, or null. update turns a loader that died without handing over a
     * page into the failure screen.
     */
    private Thread loader;

    public GameClient() {
        instance = this;
        // Keeps the view that takeDisplay has just set. Otherwise it uses the standalone MIDlet's
        // view.
        if (gameCanvas == null) {
            gameCanvas = MyMidlet.instance.gameView;
        }
        // The images are static, so every new client draws them again.
        createImages();
    }

    // ------------------------------------------------------------------ start and return

    public static void setAppConfig(int id, String appId, String appKey) {
        // The stand-in server only needs the game id.
        gameId = id;
    }

    public static void setSoftKeyCodes(int left, int right) {
        GameView.leftSoftKeyCode = left;
        GameView.rightSoftKeyCode = right;
    }

    /** Opens the main page on the game's display. */
    public static void startWithListener(MIDlet m, ResultListener listener) {
        startedFromLauncher = true;
        // takeDisplay must come first, because on the first start it creates instance.
        takeDisplay(m);
        instance.startLoader(new MainPageLoader(instance));
        Display.getDisplay(m).setCurrent(gameCanvas);
    }

    /** Opens the recommended-games page on the game's display. */
    public static void startSimple(MIDlet m) {
        startedFromLauncher = false;
        takeDisplay(m);
        instance.startLoader(new HomePageLoader(instance));
        Display.getDisplay(m).setCurrent(gameCanvas);
    }

    /**
     * Keeps what the game shows and makes the client's GameView (created and started once) the
     * screen to show. The GameView must exist before Input is touched.
     */
    private static void takeDisplay(MIDlet m) {
        midlet = m;
        started = true;
        running = true;
        // Read before anything changes the display, so restoreDisplay hands back exactly this
        // screen.
        hostDisplay = Display.getDisplay(m).getCurrent();
        if (instance == null) {
            GameView view = new GameView();
            gameCanvas = view;
            new GameClient();
            // Only on the first start: later starts reuse the same view, client and thread.
            new Thread(view).start();
        }
        GameView.setScreen(instance);
        // Both slots are cleared so a page from the previous session is not shown while the new
        // loader runs.
        screenStack[0] = null;
        screenStack[1] = null;
    }

    private void startLoader(Thread thread) {
        // Shown before the thread starts, so no frame takes input in between.
        showLoading();
        // Started first, so update() never sees a loader that has not run yet.
        thread.start();
        loader = thread;
    }

    /** Gives the display back to the game, or leaves the standalone MIDlet. */
    public static void restoreDisplay() {
        running = false;
        // Cleared so a loading box left over from a failed load does not block input on the next
        // start.
        hideLoading();
        screenStack[0] = null;
        screenStack[1] = null;
        if (started) {
            Display.getDisplay(midlet).setCurrent(hostDisplay);
        } else {
            // Standalone: the view loop stops and the MIDlet ends instead of handing the display
            // back.
            GameView.stopped = true;
            MyMidlet.instance.destroyApp(true);
            midlet.notifyDestroyed();
        }
    }

    // ------------------------------------------------------------------ the screen

    public static void setScreen(Panel page) {
        screenStack[0] = page;
    }

    public static void showLoading() {
        loading = true;
    }

    public static void hideLoading() {
        loading = false;
    }

    /** Shows a short message in a box over the page; the box closes on 8, 99 or 98. */
    public static void showToast(String text) {
        if (instance == null || text == null) {
            // No view yet (a login from the game before the client started).
            System.out.println(text);
            return;
        }
        HeaderBarScreen box = new HeaderBarScreen();
        // Lines wrap to the box width less 10. A full-width line is then centred with 5 px on each
        // side.
        String[] lines = Geometry.splitText(text, Input.smallFont, box.hitWidth - 10);
        for (int i = 0; i < lines.length; i++) {
            BaseItem line = new BaseItem(0, lines[i], Input.smallFont);
            line.x = box.hitX + (box.hitWidth - line.width) / 2;
            line.y = box.hitY + 5 + i * line.height;
            box.addChild(line);
        }
        // Replaces any overlay already shown, so only the latest message stays.
        screenStack[1] = box;
    }

    public static InfoEditScreen getInputDialog() {
        if (inputDialog == null) {
            // Made once and reused. Its listener is the client, so every confirmed edit comes to
            // onAction.
            inputDialog = new InfoEditScreen();
            inputDialog.listener = instance;
        }
        return inputDialog;
    }

    /** Takes the text from the input dialog into the page that opened it. */
    public void onAction(Object source, int mode) {
        InfoEditScreen dialog = (InfoEditScreen) source;
        String text;
        // These modes read the dialog's text box; all other modes read its text field.
        if (mode == 9 || mode == 11 || mode == 13 || mode == 14) {
            text = dialog.getTextBox().getString();
        } else {
            text = dialog.getTextField().getString();
        }
        Panel page = screenStack[0];
        // Each case casts the current page to the screen type that opened the dialog, so a mode
        // must only come from that screen.
        switch (mode) {
        case 1:
            updateUserInfo(text);
            // The card shows the stored name: rebuilt as GameCore's DOWN branch does, kept in edit mode.
            GameCore main = (GameCore) page;
            ImageTextItem card = main.profileCard;
            main.buildProfileCard();
            // The new card takes the old card's slot, so the order of the children and of painting
            // stays the same.
            main.children.setElementAt(main.profileCard, main.children.indexOf(card));
            main.profileCard.textBlock.selectIndex(0);
            break;
        case 3:
            ((AddFriendScreen) page).phoneField.text = text;
            break;
        case 6:
            ((AddFriendScreen) page).nicknameField.text = text;
            break;
        case 11:
        case 13:
            ((MessageComposeScreen) page).inputField.setText(text);
            InfoEditScreen.savedText = text;
            break;
        default:
            break;
        }
    }

    public void update() {
        // A loader that ended without a page: login (or the page) failed. One that handed its page
        // over is done with (below), even while its thread is still finishing.
        if (loader != null && !loader.isAlive()) {
            loader = null;
            if (mainPage == null && basePage == null) {
                hideLoading();
                ConfirmExitScreen exit = new ConfirmExitScreen();
                exit.title = currentUser == null ? "登录失败" : "页面加载失败";
                // Only the second item has a label: back to the game when started from one,
                // otherwise exit.
                exit.items = new String[] {"", started ? "返回游戏" : "退出"};
                setScreen(exit);
            }
        }
        if (mainPage != null) {
            setScreen(mainPage);
            mainPage = null;
            // A handed-over page also clears the loader, so the failure check above cannot fire
            // for it later.
            loader = null;
            hideLoading();
        }
        if (basePage != null) {
            setScreen(basePage);
            basePage = null;
            loader = null;
            hideLoading();
        }
        // Standalone: log in and open the main page on the first frame.
        if (!started && loader == null && screenStack[0] == null) {
            // At most one such loader at a time, since loader stays set until a page is handed
            // over or the thread dies.
            startLoader(new MainPageLoader(this));
        }
        if (loading) {
            // Input is dropped, not queued, while loading.
            return;
        }
        // An open overlay takes all input in place of the page beneath it.
        Panel top = screenStack[1] != null ? screenStack[1] : screenStack[0];
        if (top == null) {
            return;
        }
        if (GameView.pressed) {
            top.pointerPressed();
        }
        if (GameView.release) {
            top.pointerReleased();
        }
        top.processKeys();
        if (top == screenStack[0]) {
            // Menu (99) and back (98) reach only the page. An overlay sees them only through its
            // own processKeys.
            if (GameView.repeatAction == 99) {
                top.onMenu();
            } else if (GameView.repeatAction == 98) {
                top.onBack();
            }
        }
    }

    public void render(Graphics g) {
        int w = GameView.viewWidth;
        int h = GameView.viewHeight;
        // The clip is reset before each layer, so a clip narrowed by the page does not cut off the
        // overlay or the loading box.
        g.setClip(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        // Pages arrive from worker threads, so each slot is read once.
        Panel page = screenStack[0];
        if (page != null) {
            page.paint(g);
        }
        Panel overlay = screenStack[1];
        if (overlay != null) {
            g.setClip(0, 0, w, h);
            overlay.paint(g);
        }
        if (loading) {
            g.setClip(0, 0, w, h);
            g.setFont(Input.smallFont);
            // The box is the text width plus 15 px on each side and the font height plus 10 px
            // above and below. The text starts 10 px below the box top.
            int boxW = Input.smallFont.stringWidth("加载中...") + 30;
            int boxH = Input.smallFont.getHeight() + 20;
            int x = (w - boxW) / 2;
            int y = (h - boxH) / 2;
            g.setColor(0xFFFFFF);
            g.fillRect(x, y, boxW, boxH);
            g.setColor(0x59A9DE);
            // drawRect covers width + 1 pixels, so the -1 keeps the border on the filled box.
            g.drawRect(x, y, boxW - 1, boxH - 1);
            g.setColor(0);
            g.drawString("加载中...", w / 2, y + 10, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Enters the page for a navigation code (GameClient.instance.nextScreen). */
    public void openScreen(int code) {
        // The code is narrowed to a byte, so only values from -128 to 127 arrive unchanged.
        new PageLoadThread(this, (byte) code);
    }

    // ------------------------------------------------------------------ placeholder images

    /** Drawn placeholders, one plain shape per role. */
    private static void createImages() {
        Graphics g;
        // avatar: grey square with a head and shoulders
        imageAvatar = Image.createImage(40, 40);
        g = imageAvatar.getGraphics();
        g.setColor(0xC8C8C8);
        g.fillRect(0, 0, 40, 40);
        g.setColor(0xFFFFFF);
        g.fillArc(13, 6, 14, 14, 0, 360);
        // 0 to 180 degrees is the upper half of the ellipse, which gives rounded shoulders.
        g.fillArc(6, 22, 28, 28, 0, 180);
        // game icon: blue square with a white frame
        imageGameIcon = Image.createImage(40, 40);
        g = imageGameIcon.getGraphics();
        g.setColor(0x59A9DE);
        g.fillRect(0, 0, 40, 40);
        g.setColor(0xFFFFFF);
        g.drawRect(5, 5, 29, 29);
        // trophy: gold cup on a stem
        imageTrophy = Image.createImage(12, 12);
        g = imageTrophy.getGraphics();
        g.setColor(0xE8B000);
        // The box starts at y -5, and 180 to 360 degrees is the lower half, so the bowl of the cup
        // lands at the top of the image.
        g.fillArc(1, -5, 10, 12, 180, 180);
        g.fillRect(5, 6, 2, 3);
        g.fillRect(3, 9, 6, 2);
        // clock: circle with two hands
        imageClock = Image.createImage(12, 12);
        g = imageClock.getGraphics();
        g.setColor(0x59A9DE);
        g.drawArc(0, 0, 11, 11, 0, 360);
        g.drawLine(6, 6, 6, 2);
        g.drawLine(6, 6, 9, 6);
        // achievement done: green disc with a tick
        imageAchieved = Image.createImage(24, 24);
        g = imageAchieved.getGraphics();
        g.setColor(0x3CB043);
        g.fillArc(0, 0, 24, 24, 0, 360);
        g.setColor(0xFFFFFF);
        g.drawLine(6, 12, 10, 16);
        g.drawLine(10, 16, 18, 7);
        // achievement not done: grey ring
        imageNotAchieved = Image.createImage(24, 24);
        g = imageNotAchieved.getGraphics();
        g.setColor(0xB0B0B0);
        g.drawArc(1, 1, 21, 21, 0, 360);
        // new-message marker: red dot
        imageNewMessage = Image.createImage(10, 10);
        g = imageNewMessage.getGraphics();
        g.setColor(0xE03030);
        g.fillArc(1, 1, 8, 8, 0, 360);
    }

    // ------------------------------------------------------------------ request layer

    /** Server base URL: the app property SDK-Server, the system property sdk.server, or this machine. */
    private static String serverBase() {
        // midlet is null before any start, and then only the system property or the default
        // applies.
        String base = midlet != null ? midlet.getAppProperty("SDK-Server") : null;
        if (base == null) {
            base = System.getProperty("sdk.server");
        }
        if (base == null) {
            base = "http://localhost:8080/sdk/";
        }
        return base.endsWith("/") ? base : base + "/";
    }

    private static String encode(String value) {
        // A null value is sent as empty, never as the text "null".
        return UrlEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /** GET (body null) or form POST; returns the answer's bytes. One request at a time. */
    private static synchronized byte[] fetch(String url, String body) throws IOException {
        HttpConnection c = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            c = (HttpConnection) Connector.open(url);
            if (body != null) {
                byte[] data = body.getBytes("UTF-8");
                c.setRequestMethod(HttpConnection.POST);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.setRequestProperty("Content-Length", Integer.toString(data.length));
                out = c.openOutputStream();
                out.write(data);
                out.close();
                // Closed and cleared before the response is read, so finally does not close it
                // twice.
                out = null;
            }
            // Any status but 200 throws, and send turns that into its network-error header.
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            in = c.openInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];
            int n;
            // read returns -1 at the end of the stream; 0 only for an empty buffer, which this one
            // never is.
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            return buf.toByteArray();
        } finally {
            // Close failures are swallowed so they cannot replace the result or the first
            // exception.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Posts gameId, token and params to the endpoint. Row 0 of the answer is the header
     * {code, message, pageCount, currentPage}, the other rows are the records. A paged call sets
     * pageCount and currentPage.
     */
    private static String[][] send(String endpoint, String params, boolean paged) {
        // gameId always goes first. The token goes only once a user is logged in, so login itself
        // is sent without one.
        StringBuffer body = new StringBuffer("gameId=").append(gameId);
        if (currentUser != null) {
            body.append("&token=").append(encode(currentUser.token));
        }
        // params must already be URL-encoded; they are appended as they are.
        if (params.length() > 0) {
            body.append('&').append(params);
        }
        String[][] rows;
        try {
            rows = parse(new String(fetch(serverBase() + endpoint, body.toString()), "UTF-8"));
        } catch (Exception e) {
            System.out.println(endpoint + ": " + e);
            rows = new String[0][];
        }
        // A header with fewer than four fields counts as a network error too, so callers can
        // always read rows[0][0] to rows[0][3].
        if (rows.length == 0 || rows[0].length < 4) {
            rows = new String[][] {{"-1", "网络错误", "0", "0"}};
        }
        if (paged) {
            pageCount = toInt(rows[0][2]);
            // The current page is at least 1, even when the server sends 0 or a non-number.
            currentPage = Math.max(1, toInt(rows[0][3]));
        }
        return rows;
    }

    /** True for code "0"; otherwise the server's message is shown. */
    private static boolean ok(String[][] rows) {
        if ("0".equals(rows[0][0])) {
            return true;
        }
        // A failure is shown to the user here, so callers do not report it again.
        showToast(rows[0][1]);
        return false;
    }

    private static String paging(int page, int size) {
        return "page=" + page + "&size=" + size;
    }

    /** Splits the answer into lines and tab-separated fields, undoing \\, \t and \n. */
    private static String[][] parse(String text) {
        Vector rows = new Vector();
        int start = 0;
        // An empty answer gives no rows. A trailing newline adds no row, but a blank line in the
        // middle gives a row with one empty field.
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            Vector fields = new Vector();
            StringBuffer field = new StringBuffer();
            for (int i = start; i < end; i++) {
                char c = text.charAt(i);
                if (c == '\t') {
                    fields.addElement(field.toString());
                    field.setLength(0);
                } else if (c == '\\' && i + 1 < end) {
                    char e = text.charAt(++i);
                    field.append(e == 't' ? '\t' : e == 'n' ? '\n' : e);
                } else if (c != '\r') {
                    field.append(c);
                }
            }
            fields.addElement(field.toString());
            String[] row = new String[fields.size()];
            fields.copyInto(row);
            rows.addElement(row);
            start = end + 1;
        }
        String[][] result = new String[rows.size()][];
        rows.copyInto(result);
        return result;
    }

    private static int toInt(String s) {
        try {
            // Padding around the number is allowed. A null or non-numeric field gives 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Records {openId, userName, province, city}. */
    private static Vector users(String[][] rows) {
        Vector list = new Vector();
        if (ok(rows)) {
            // Row 0 is the header. Every record here needs at least four fields.
            for (int i = 1; i < rows.length; i++) {
                RankedUser user = new RankedUser();
                user.openId = rows[i][0];
                user.userName = rows[i][1];
                user.province = rows[i][2];
                user.city = rows[i][3];
                list.addElement(user);
            }
        }
        return list;
    }

    /** Records {openId, userName, rank, score[, time]}. */
    private static Vector scores(String[][] rows) {
        Vector list = new Vector();
        if (ok(rows)) {
            for (int i = 1; i < rows.length; i++) {
                RankedUser user = new RankedUser();
                user.openId = rows[i][0];
                user.userName = rows[i][1];
                user.rank = toInt(rows[i][2]);
                user.score = toInt(rows[i][3]);
                // The fifth field is optional; extra stays unset without it.
                if (rows[i].length > 4) {
                    user.extra = rows[i][4];
                }
                list.addElement(user);
            }
        }
        return list;
    }

    /** Records {text}. */
    private static Vector movements(String[][] rows) {
        Vector list = new Vector();
        if (ok(rows)) {
            for (int i = 1; i < rows.length; i++) {
                FriendEntry entry = new FriendEntry();
                entry.label = rows[i][0];
                list.addElement(entry);
            }
        }
        return list;
    }

    /** Records {title, iconUrl, downloadUrl, players}. */
    private static Vector games(String[][] rows) {
        Vector list = new Vector();
        if (ok(rows)) {
            for (int i = 1; i < rows.length; i++) {
                ItemInfo game = new ItemInfo();
                game.title = rows[i][0];
                game.text = rows[i][1];
                game.hint = rows[i][2];
                game.extra = rows[i][3];
                list.addElement(game);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ login and profile

    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    /** Logs in with the test phone number or this device's id; up to 3 tries. */
    public static void loginWithRetry() {
        if (callingLineId == null && midlet != null) {
            callingLineId = midlet.getAppProperty("SDK-Test-Phone");
        }
        // An empty test number falls back to the device id.
        String params = callingLineId != null && callingLineId.length() > 0
                ? "phone=" + encode(callingLineId) : "device=" + encode(getDeviceId());
        // Stops after the first success. After three failures currentUser stays null, and update
        // shows the login-failure screen.
        for (int i = 0; i < 3 && currentUser == null; i++) {
            String[][] rows = send("login", params, false);
            // Success needs a record row after the header, with five fields.
            if ("0".equals(rows[0][0]) && rows.length > 1) {
                RankedUser user = new RankedUser();
                user.openId = rows[1][0];
                user.token = rows[1][1];
                user.userName = rows[1][2];
                user.province = rows[1][3];
                user.city = rows[1][4];
                currentUser = user;
            }
        }
    }

    /** A device id made once and kept in RMS. */
    private static String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("sdk_device", true);
            if (store.getNumRecords() > 0) {
                // Record ids in an RMS store start at 1, so record 1 is the id stored on the first
                // run.
                deviceId = new String(store.getRecord(1), "UTF-8");
            } else {
                // Time plus a random number from 0 to 9999, so two devices started in the same
                // millisecond are unlikely to share an id.
                deviceId = "D" + System.currentTimeMillis() + new Random().nextInt(10000);
                byte[] data = deviceId.getBytes("UTF-8");
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This id is not stored, so the next run makes a new one.
            deviceId = "D" + System.currentTimeMillis();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        return deviceId;
    }

    /** Stores a new nickname; currentUser takes the server's answer. */
    public static void updateUserInfo(String name) {
        String[][] rows = send("updateProfile", "name=" + encode(name), false);
        if (ok(rows) && rows.length > 1) {
            // Needs a logged-in user; currentUser is not checked here.
            currentUser.userName = rows[1][0];
            currentUser.province = rows[1][1];
            currentUser.city = rows[1][2];
        }
    }

    /** Fills modulesEnabled (menu order) and leaderboardMode. */
    public static void loadModules() {
        String[][] rows = send("modules", "", false);
        if (ok(rows) && rows.length > 1) {
            for (int i = 0; i < modulesEnabled.length; i++) {
                // Fields 0 to 7 fill the flags and field 8 sets the board mode, so the row needs
                // nine fields.
                modulesEnabled[i] = "1".equals(rows[1][i]);
            }
            leaderboardMode = "1".equals(rows[1][8]);
        }
    }

    public static Vector getSettingList() {
        String[][] rows = send("settings", "", false);
        Vector list = new Vector();
        if (ok(rows)) {
            for (int i = 1; i < rows.length; i++) {
                TextRecord setting = new TextRecord();
                setting.key = rows[i][0];
                setting.text = rows[i][1];
                setting.note = rows[i][2];
                list.addElement(setting);
            }
        }
        return list;
    }

    public static void updateUserSetting(String key, String value) {
        ok(send("updateSetting", "key=" + encode(key) + "&value=" + encode(value), false));
    }

    // ------------------------------------------------------------------ scores and boards

    /** Returns {code, message[, rank]}; never null. */
    public static String[] uploadScore(int value, String board) {
        String params = "board=" + encode(board) + "&score=" + value;
        // The challenge id goes with every upload while loginState is set.
        if (loginState != null) {
            params += "&challengeId=" + encode(loginState);
        }
        String[][] rows = send("upload", params, false);
        // The result has 3 entries when the answer holds a rank and 2 otherwise; callers must
        // check its length.
        if (rows.length > 1) {
            return new String[] {rows[0][0], rows[0][1], rows[1][0]};
        }
        return new String[] {rows[0][0], rows[0][1]};
    }

    /** Sets ListPage.rankItems to the board tree (TitleInfo). */
    public static void loadLeaderboardTypes() {
        String[][] rows = send("boards", "", false);
        Vector list = new Vector();
        if (ok(rows)) {
            for (int i = 1; i < rows.length; i++) {
                TitleInfo board = new TitleInfo();
                board.title = rows[i][0];
                board.subtitle = rows[i][1];
                board.iconPath = rows[i][2];
                board.detail = rows[i][3];
                list.addElement(board);
            }
        }
        // Always replaced, with an empty list when the call fails.
        ListPage.rankItems = list;
    }

    public static Vector getGameLevels() {
        String[][] rows = send("levels", "", false);
        Vector list = new Vector();
        if (ok(rows)) {
            for (int i = 1; i < rows.length; i++) {
                TitleInfo level = new TitleInfo();
                level.title = rows[i][0];
                level.detail = rows[i][1];
                list.addElement(level);
            }
        }
        return list;
    }

    public static Vector getLeaderboardScores(String key, String name, int page, int size) {
        return scores(send("scores", "board=" + encode(key) + "&" + paging(page, size), true));
    }

    public static Vector getHighScores(int page, int size) {
        return scores(send("topScores", paging(page, size), true));
    }

    public static Vector getFriendsScores(int page, int size) {
        return scores(send("friendScores", paging(page, size), true));
    }

    // ------------------------------------------------------------------ challenges

    /** Returns a record with subtitle = code, summary = message, id = challenge id; never null. */
    public static DetailRecord sponsorChallenge(int type, String hours, String target, String board) {
        String[][] rows = send("sponsor", "type=" + type + "&hours=" + encode(hours)
                + "&target=" + encode(target) + "&board=" + encode(board), false);
        DetailRecord result = new DetailRecord();
        result.subtitle = rows[0][0];
        result.summary = rows[0][1];
        // id stays null when the answer has no record row.
        if (rows.length > 1) {
            result.id = rows[1][0];
        }
        return result;
    }

    public static Vector getChallengeSituationList(int page, int size, String id) {
        return scores(send("challengeSituation", "id=" + encode(id) + "&" + paging(page, size), true));
    }

    /** type 0: challenges I started, 1: challenges against me. */
    public static Vector getChallengeList(int type, int page, int size) {
        String[][] rows = send("challenges", "type=" + type + "&" + paging(page, size), true);
        Vector list = new Vector();
        if (ok(rows)) {
            // Challenge records need six fields.
            for (int i = 1; i < rows.length; i++) {
                DetailRecord challenge = new DetailRecord();
                challenge.id = rows[i][0];
                challenge.name = rows[i][1];
                challenge.subtitle = rows[i][2];
                challenge.summary = rows[i][3];
                challenge.source = rows[i][4];
                challenge.path = rows[i][5];
                list.addElement(challenge);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ friends

    public static Vector getFriendList(int page, int size) {
        return users(send("friends", paging(page, size), true));
    }

    public static Vector getRequestList(int page, int size) {
        return users(send("requests", paging(page, size), true));
    }

    public static Vector findPlayers(String name, String phone, int page, int size) {
        return users(send("search", "name=" + encode(name) + "&phone=" + encode(phone)
                + "&" + paging(page, size), true));
    }

    /** Shows the server's answer, since the callers show nothing. */
    public static void addFriend(String openId) {
        String[][] rows = send("addFriend", "target=" + encode(openId), false);
        // The message is shown for success and failure alike.
        showToast(rows[0][1]);
    }

    public static void acceptFriend(String openId) {
        ok(send("acceptFriend", "target=" + encode(openId), false));
    }

    public static void ignoreFriend(String openId) {
        ok(send("ignoreFriend", "target=" + encode(openId), false));
    }

    public static boolean deleteFriend(String openId) {
        return ok(send("deleteFriend", "target=" + encode(openId), false));
    }

    // ------------------------------------------------------------------ messages

    public static Vector getMessageList(int page, int size) {
        String[][] rows = send("messages", paging(page, size), true);
        Vector list = new Vector();
        if (ok(rows)) {
            for (int i = 1; i < rows.length; i++) {
                UserProfile message = new UserProfile();
                message.name = rows[i][0];
                message.value = rows[i][1];
                message.description = rows[i][2];
                message.extraText = rows[i][3];
                message.count = toInt(rows[i][4]);
                message.note = rows[i][5];
                list.addElement(message);
            }
        }
        return list;
    }

    public static Vector getSysMessageList(int page, int size, boolean all) {
        String[][] rows = send("sysMessages", paging(page, size) + "&all=" + (all ? "1" : "0"), true);
        Vector list = new Vector();
        if (ok(rows)) {
            for (int i = 1; i < rows.length; i++) {
                UserProfile message = new UserProfile();
                message.name = rows[i][0];
                message.extraText = rows[i][1];
                message.note = rows[i][2];
                list.addElement(message);
            }
        }
        return list;
    }

    /** The text comes encoded (Geometry.encodeText), so it is sent as given. */
    public static void sendMessage(String openId, String text) {
        // text skips encode. An unencoded & or = in it would split the form fields.
        String[][] rows = send("sendMessage", "target=" + encode(openId) + "&text=" + text, false);
        showToast(rows[0][1]);
    }

    public static boolean deleteMessage(String id) {
        return ok(send("deleteMessage", "id=" + encode(id), false));
    }

    // ------------------------------------------------------------------ dynamics, games, achievements

    public static Vector getMovementList(int page, int size) {
        return movements(send("movements", paging(page, size), true));
    }

    public static Vector getFriendMovementList(int page, int size) {
        return movements(send("friendMovements", paging(page, size), true));
    }

    public static Vector getUserMovementList(String openId, int page, int size) {
        return movements(send("userMovements", "target=" + encode(openId) + "&" + paging(page, size), true));
    }

    public static Vector getRecommendedGames(int page, int size) {
        return games(send("recommend", paging(page, size), true));
    }

    public static Vector getUserGameList(String openId, int page, int size) {
        return games(send("userGames", "target=" + encode(openId) + "&" + paging(page, size), true));
    }

    /** Loads a PNG from an absolute URL given by the server. */
    public static Image getImage(String url) throws IOException {
        // A plain GET to the full URL, without gameId or token.
        byte[] data = fetch(url, null);
        // Throws when the bytes are not an image the platform can decode.
        return Image.createImage(data, 0, data.length);
    }

    public static Vector getAchievements() {
        String[][] rows = send("achievements", "", false);
        Vector list = new Vector();
        if (ok(rows)) {
            for (int i = 1; i < rows.length; i++) {
                ItemData achievement = new ItemData();
                achievement.label = rows[i][0];
                achievement.hint = rows[i][1];
                achievement.value = toInt(rows[i][2]);
                // Only "1" counts as achieved; any other value is false.
                achievement.selected = "1".equals(rows[i][3]);
                achievement.iconName = rows[i][4];
                list.addElement(achievement);
            }
        }
        return list;
    }

    public static Vector getAchievementRanking(String scope, int page, int size) {
        String[][] rows = send("achievementRanking", "scope=" + encode(scope) + "&" + paging(page, size), true);
        Vector list = new Vector();
        if (ok(rows)) {
            for (int i = 1; i < rows.length; i++) {
                RankedUser user = new RankedUser();
                user.openId = rows[i][0];
                user.userName = rows[i][1];
                // These counts stay strings, unlike rank and score in scores().
                user.achieveCount = rows[i][2];
                user.achieveDesc = rows[i][3];
                list.addElement(user);
            }
        }
        return list;
    }
}
