/*
 * CommunityServer: a stand-in for the community game server that unnamed.GameClient talks to.
 * It is not the real server. It keeps everything in memory (a restart starts empty), listens on
 * 127.0.0.1 only, and exists for local runs and tests.
 *
 * Run (JDK 17, no other dependency):  java stubs/CommunityServer.java <port>
 * Port 0 picks a free port; the line "CommunityServer listening on 127.0.0.1:<port>" tells which.
 *
 * Wire: POST <base><endpoint> with a form body (gameId, token from login, and the call's own
 * parameters). The answer is UTF-8 text: the line "code \t message \t pageCount \t currentPage",
 * then one record per line, fields separated by tabs; inside a field \ tab and newline are sent as
 * \\ \t \n. GET <base>img/<name>.png serves a plain generated icon, GET <base>download/<gameId> a
 * placeholder download. Every answer is computed from the state below; only the catalog (games,
 * boards, achievement definitions) is seeded.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public class CommunityServer {

    // ---------------------------------------------------------------- seeded catalog

    record Board(String title, String subtitle, String parent, String key) {}

    record Achievement(String id, String name, String description, int points) {}

    record Game(String id, String title, String icon, List<Board> boards, List<Achievement> achievements) {}

    /** The maze game's id and its 20 stage boards, keyed by the product codes the game uploads to. */
    static final String MAZE = "10592";
    static final int[] STAGE_CODES = {10439, 10440, 10441, 10472, 10513, 10514, 10515, 10516, 10517,
        10518, 10519, 10520, 10521, 10522, 10523, 10524, 10525, 10526, 10527, 10528};

    static final Map<String, Game> GAMES = new LinkedHashMap<>();

    static {
        List<Board> boards = new ArrayList<>();
        boards.add(new Board("总排行", "total", "-1", "0"));
        boards.add(new Board("关卡排行", "total", "-1", "stages"));
        for (int i = 0; i < STAGE_CODES.length; i++) {
            boards.add(new Board("第" + (i + 1) + "关", "total", "stages", String.valueOf(STAGE_CODES[i])));
        }
        List<Achievement> achievements = List.of(
            new Achievement("clear1", "初出茅庐", "通过任意1关", 10),
            new Achievement("clear5", "渐入佳境", "通过5个不同的关卡", 20),
            new Achievement("clear20", "迷宫大师", "通过全部20关", 50),
            new Achievement("fast30", "风驰电掣", "任意一关用时不超过30秒", 20),
            new Achievement("friend1", "以游会友", "拥有1位好友", 10),
            new Achievement("challenge1", "挑战者", "发起一次挑战", 10));
        GAMES.put(MAZE, new Game(MAZE, "迷宫探险", "maze", boards, achievements));
        GAMES.put("10601", new Game("10601", "星际快递", "express", List.of(), List.of()));
        GAMES.put("10602", new Game("10602", "水果连连看", "fruit", List.of(), List.of()));
        GAMES.put("10603", new Game("10603", "方块大师", "blocks", List.of(), List.of()));
    }

    /** Personal settings in display order: key and text; every user starts with "1" (allowed). */
    static final String[][] SETTINGS = {
        {"friend_request", "允许别人加我为好友"},
        {"stranger_message", "允许陌生人给我发消息"},
        {"searchable", "允许别人搜索到我"},
        {"challenge", "允许别人向我发起挑战"},
    };

    // ---------------------------------------------------------------- state (in memory only)

    static final class User {
        final String openId, token, phone, device;
        String name, province = "", city = "";
        final Map<String, String> settings = new HashMap<>();

        User(String openId, String phone, String device, String name) {
            this.openId = openId;
            this.token = UUID.randomUUID().toString().replace("-", "");
            this.phone = phone;
            this.device = device;
            this.name = name;
            for (String[] s : SETTINGS) settings.put(s[0], "1");
        }

        boolean refuses(String setting) {
            return "0".equals(settings.get(setting));
        }
    }

    record Score(String openId, String gameId, String board, int value, long time) {}

    record Request(String from, String to, long time) {}

    record Message(String id, String from, String to, String text, long time) {}

    record SysMessage(String id, String to, String text, long time) {}

    /** A dynamics line without its time and player name, which are added when it is listed. */
    record Movement(String openId, String text, long time) {}

    record Challenge(String id, String gameId, String board, String sponsor, String target, int hours, long created) {
        long end() {
            return created + hours * 3_600_000L;
        }
    }

    /** One player's line in a ranking: score, sum of best times (board "0"), time of the latest best. */
    record Row(String openId, int score, int sum, long time) {}

    record Page<T>(List<T> items, int count, int number) {}

    /** A request the server refuses: its code and message go into the header line. */
    static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();          // by openId, in creation order
    final Map<String, Set<String>> plays = new HashMap<>();          // openId -> game ids played
    final List<Score> scores = new ArrayList<>();
    final Set<String> friendships = new HashSet<>();                 // pairKey(a, b)
    final List<Request> requests = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<SysMessage> sysMessages = new ArrayList<>();
    final Set<String> listed = new HashSet<>();                      // ids of (system) messages listed at least once
    final List<Movement> movements = new ArrayList<>();
    final Map<String, Long> unlocked = new HashMap<>();              // openId|gameId|achievementId -> time
    final List<Challenge> challenges = new ArrayList<>();
    int nextId = 1;

    // ---------------------------------------------------------------- HTTP

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java stubs/CommunityServer.java <port>");
            System.exit(2);
        }
        CommunityServer server = new CommunityServer();
        HttpServer http = HttpServer.create(
            new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[0])), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("CommunityServer listening on 127.0.0.1:" + http.getAddress().getPort());
    }

    /** Serves one request; the path's last part names the endpoint, the part before it is the base. */
    synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String dir = path.substring(0, path.lastIndexOf('/') + 1);
            String name = path.substring(dir.length());
            if (dir.endsWith("/img/") && name.matches("[A-Za-z0-9_-]+\\.png")) {
                send(ex, 200, "image/png", icon(name));
                return;
            }
            if (dir.endsWith("/download/")) {
                Game game = GAMES.get(name);
                send(ex, game == null ? 404 : 200, "text/plain; charset=UTF-8",
                    utf8(game == null ? "no such game" : game.title() + "：本地替身服务器的下载占位，没有真实的安装包"));
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + dir;
            String body;
            try {
                body = dispatch(name, params(ex), base);
            } catch (Refusal r) {
                body = answer(r.code, r.getMessage(), 0, 0, List.of());
            } catch (IllegalArgumentException e) {   // a number or %-escape that does not parse
                body = answer("9000", "参数错误", 0, 0, List.of());
            }
            send(ex, 200, "text/plain; charset=UTF-8", utf8(body));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", utf8("server error"));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** The form body: pairs split on '&', then on the first '=', values URL-decoded as UTF-8. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** A plain square icon, coloured from its name. */
    static byte[] icon(String name) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f));
        g.fillRect(0, 0, 32, 32);
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, 31, 31);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- answers

    static String answer(String code, String message, int pageCount, int page, List<String[]> records) {
        List<String> lines = new ArrayList<>();
        lines.add(line(code, message, String.valueOf(pageCount), String.valueOf(page)));
        for (String[] record : records) lines.add(line(record));
        return String.join("\n", lines);
    }

    static String line(String... fields) {
        List<String> escaped = new ArrayList<>();
        for (String f : fields) {
            escaped.add(f.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", ""));
        }
        return String.join("\t", escaped);
    }

    static String ok(String... record) {
        return answer("0", "成功", 0, 0, List.<String[]>of(record));
    }

    static String done(String message) {
        return answer("0", message, 0, 0, List.of());
    }

    /** The requested page of a list: `page` is clamped to 1..max(pageCount, 1), `size` defaults to 10. */
    static <T> Page<T> page(Map<String, String> p, List<T> all) {
        int size = Integer.parseInt(p.getOrDefault("size", "10"));
        if (size < 1) size = 10;
        int count = (all.size() + size - 1) / size;
        int number = Math.max(1, Math.min(Integer.parseInt(p.getOrDefault("page", "1")), Math.max(count, 1)));
        int from = Math.min((number - 1) * size, all.size());
        return new Page<>(all.subList(from, Math.min(from + size, all.size())), count, number);
    }

    static String answer(Page<?> page, List<String[]> records) {
        return answer("0", "成功", page.count(), page.number(), records);
    }

    static String paged(Map<String, String> p, List<String[]> records) {
        Page<String[]> page = page(p, records);
        return answer(page, page.items());
    }

    static String date(long time) {
        return time == 0 ? "" : DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
            .withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(time));
    }

    static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    // ---------------------------------------------------------------- dispatch

    String dispatch(String endpoint, Map<String, String> p, String base) {
        Game game = GAMES.get(p.getOrDefault("gameId", ""));
        if (game == null) throw new Refusal("9000", "未知的游戏");
        if (endpoint.equals("login")) return login(game, p);
        User me = null;
        for (User u : users.values()) {
            if (u.token.equals(p.get("token"))) me = u;
        }
        if (me == null) throw new Refusal("1001", "请先登录");
        return switch (endpoint) {
            case "updateProfile" -> updateProfile(me, p);
            case "modules" -> modules(game);
            case "boards" -> boards(game);
            case "levels" -> levels(game);
            case "scores" -> scores(game, p, rankable(game, p.get("board")), null);
            case "topScores" -> scores(game, p, rankable(game, "0"), null);
            case "friendScores" -> scores(game, p, rankable(game, "0"), friendsAndMe(me));
            case "upload" -> upload(game, me, p);
            case "friends" -> userList(p, friendsOf(me));
            case "requests" -> userList(p, requesters(me));
            case "search" -> search(me, p);
            case "addFriend" -> addFriend(game, me, target(p));
            case "acceptFriend" -> acceptFriend(game, me, target(p));
            case "ignoreFriend" -> ignoreFriend(me, target(p));
            case "deleteFriend" -> deleteFriend(me, target(p));
            case "messages" -> messages(me, p);
            case "sysMessages" -> sysMessages(me, p);
            case "sendMessage" -> sendMessage(me, target(p), p.getOrDefault("text", ""));
            case "deleteMessage" -> deleteMessage(me, p.getOrDefault("id", ""));
            case "movements" -> movements(p, Set.of(me.openId));
            case "friendMovements" -> movements(p, ids(friendsOf(me)));
            case "userMovements" -> movements(p, Set.of(target(p).openId));
            case "recommend" -> games(p, base, new ArrayList<>(GAMES.keySet()));
            case "userGames" -> games(p, base, new ArrayList<>(plays.getOrDefault(target(p).openId, Set.of())));
            case "achievements" -> achievements(game, me);
            case "achievementRanking" -> achievementRanking(game, p);
            case "sponsor" -> sponsor(game, me, p);
            case "challengeSituation" -> challengeSituation(p);
            case "challenges" -> challenges(me, p);
            case "settings" -> settings(me);
            case "updateSetting" -> updateSetting(me, p);
            default -> throw new Refusal("9000", "未知的接口：" + endpoint);
        };
    }

    // ---------------------------------------------------------------- users and profile

    /** Finds the user by phone (when given) or device id, or creates one; records the play. */
    String login(Game game, Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        String device = p.getOrDefault("device", "").trim();
        if (phone.isEmpty() && device.isEmpty()) throw new Refusal("9000", "缺少手机号或设备号");
        User user = null;
        for (User u : users.values()) {
            if (phone.isEmpty() ? device.equals(u.device) : phone.equals(u.phone)) user = u;
        }
        if (user == null) {
            int n = users.size() + 1;
            user = new User(String.valueOf(100000 + n), phone.isEmpty() ? null : phone,
                phone.isEmpty() ? device : null, "玩家" + (1000 + n));
            users.put(user.openId, user);
            sysMessage(user.openId, "欢迎来到游戏社区！");
        }
        play(user.openId, game.id());
        return ok(user.openId, user.token, user.name, user.province, user.city);
    }

    String updateProfile(User me, Map<String, String> p) {
        String name = p.getOrDefault("name", "").trim();
        if (name.isEmpty()) throw new Refusal("9000", "昵称不能为空");
        me.name = name;
        me.province = p.getOrDefault("province", me.province);
        me.city = p.getOrDefault("city", me.city);
        return ok(me.name, me.province, me.city);
    }

    User target(Map<String, String> p) {
        User u = users.get(p.getOrDefault("target", ""));
        if (u == null) throw new Refusal("2001", "没有这个用户");
        return u;
    }

    String nameOf(String openId) {
        return users.get(openId).name;
    }

    void play(String openId, String gameId) {
        plays.computeIfAbsent(openId, k -> new LinkedHashSet<>()).add(gameId);
    }

    String userList(Map<String, String> p, List<User> list) {
        List<String[]> records = new ArrayList<>();
        for (User u : list) records.add(new String[] {u.openId, u.name, u.province, u.city});
        return paged(p, records);
    }

    /** Nickname substring and/or exact phone; never me, never players who refuse being found. */
    String search(User me, Map<String, String> p) {
        String name = p.getOrDefault("name", "").trim();
        String phone = p.getOrDefault("phone", "").trim();
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && !u.refuses("searchable") && (name.isEmpty() || u.name.contains(name))
                    && (phone.isEmpty() || phone.equals(u.phone))) {
                found.add(u);
            }
        }
        return userList(p, found);
    }

    String settings(User me) {
        List<String[]> records = new ArrayList<>();
        for (String[] s : SETTINGS) records.add(new String[] {s[0], s[1], me.settings.get(s[0])});
        return answer("0", "成功", 0, 0, records);
    }

    String updateSetting(User me, Map<String, String> p) {
        String key = p.getOrDefault("key", "");
        String value = p.getOrDefault("value", "");
        if (!me.settings.containsKey(key) || !(value.equals("0") || value.equals("1"))) {
            throw new Refusal("9000", "参数错误");
        }
        me.settings.put(key, value);
        return done("设置已保存");
    }

    // ---------------------------------------------------------------- friends

    static String pairKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    boolean areFriends(User a, User b) {
        return friendships.contains(pairKey(a.openId, b.openId));
    }

    List<User> friendsOf(User me) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (areFriends(me, u)) list.add(u);
        }
        return list;
    }

    Set<String> friendsAndMe(User me) {
        Set<String> ids = ids(friendsOf(me));
        ids.add(me.openId);
        return ids;
    }

    static Set<String> ids(List<User> list) {
        Set<String> ids = new HashSet<>();
        for (User u : list) ids.add(u.openId);
        return ids;
    }

    List<User> requesters(User me) {
        List<User> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.to().equals(me.openId)) list.add(users.get(r.from()));
        }
        return list;
    }

    Request pending(User from, User to) {
        for (Request r : requests) {
            if (r.from().equals(from.openId) && r.to().equals(to.openId)) return r;
        }
        return null;
    }

    String addFriend(Game game, User me, User target) {
        if (target == me) throw new Refusal("2005", "不能加自己为好友");
        if (areFriends(me, target)) throw new Refusal("2002", "你们已经是好友了");
        if (pending(me, target) != null) throw new Refusal("2003", "好友请求已发出，请等待对方回应");
        Request back = pending(target, me);
        if (back != null) {   // the target asked me already: that is a yes from both sides
            requests.remove(back);
            befriend(game, me, target);
            return done("你们已经成为好友");
        }
        if (target.refuses("friend_request")) throw new Refusal("2004", "对方不允许别人加他为好友");
        requests.add(new Request(me.openId, target.openId, now()));
        sysMessage(target.openId, me.name + " 请求加你为好友");
        return done("好友请求已发出");
    }

    String acceptFriend(Game game, User me, User from) {
        Request r = pending(from, me);
        if (r == null) throw new Refusal("9000", "没有这个好友请求");
        requests.remove(r);
        befriend(game, me, from);
        sysMessage(from.openId, me.name + " 接受了你的好友请求");
        return done("已添加为好友");
    }

    String ignoreFriend(User me, User from) {
        Request r = pending(from, me);
        if (r == null) throw new Refusal("9000", "没有这个好友请求");
        requests.remove(r);
        return done("已拒绝好友请求");
    }

    String deleteFriend(User me, User friend) {
        if (!friendships.remove(pairKey(me.openId, friend.openId))) throw new Refusal("9000", "你们不是好友");
        return done("已删除好友");
    }

    void befriend(Game game, User a, User b) {
        friendships.add(pairKey(a.openId, b.openId));
        movement(a.openId, "与 " + b.name + " 成为好友");
        movement(b.openId, "与 " + a.name + " 成为好友");
        checkAchievements(game, a);
        checkAchievements(game, b);
    }

    // ---------------------------------------------------------------- messages and dynamics

    String newId() {
        return String.valueOf(nextId++);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    void sysMessage(String to, String text) {
        sysMessages.add(new SysMessage(newId(), to, text, now()));
    }

    void movement(String openId, String text) {
        movements.add(new Movement(openId, text, now()));
    }

    /** My messages, newest first; "new" is 1 only the first time a message is listed. */
    String messages(User me, Map<String, String> p) {
        List<Message> mine = new ArrayList<>();
        for (Message m : newestFirst(messages)) {
            if (m.to().equals(me.openId)) mine.add(m);
        }
        Page<Message> page = page(p, mine);
        List<String[]> records = new ArrayList<>();
        for (Message m : page.items()) {
            records.add(new String[] {m.id(), m.from(), nameOf(m.from()), date(m.time()), listed.add(m.id()) ? "1" : "0",
                m.text()});
        }
        return answer(page, records);
    }

    /** all=0: the ones never listed before; all=1: all of them. Newest first. */
    String sysMessages(User me, Map<String, String> p) {
        boolean all = "1".equals(p.get("all"));
        List<SysMessage> mine = new ArrayList<>();
        for (SysMessage m : newestFirst(sysMessages)) {
            if (m.to().equals(me.openId) && (all || !listed.contains(m.id()))) mine.add(m);
        }
        Page<SysMessage> page = page(p, mine);
        List<String[]> records = new ArrayList<>();
        for (SysMessage m : page.items()) {
            records.add(new String[] {m.id(), date(m.time()), m.text()});
            listed.add(m.id());
        }
        return answer(page, records);
    }

    String sendMessage(User me, User target, String text) {
        if (text.trim().isEmpty()) throw new Refusal("9000", "消息内容不能为空");
        if (!areFriends(me, target) && target.refuses("stranger_message")) {
            throw new Refusal("2101", "对方不接收陌生人的消息");
        }
        messages.add(new Message(newId(), me.openId, target.openId, text, now()));
        return done("消息已发送");
    }

    String deleteMessage(User me, String id) {
        boolean removed = messages.removeIf(m -> m.id().equals(id) && m.to().equals(me.openId));
        if (!removed) throw new Refusal("2102", "没有这条消息");
        return done("消息已删除");
    }

    /** Dynamics of the given players, newest first, as "MM-dd HH:mm name text". */
    String movements(Map<String, String> p, Set<String> owners) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("MM-dd HH:mm").withZone(ZoneId.systemDefault());
        List<String[]> records = new ArrayList<>();
        for (Movement m : newestFirst(movements)) {
            if (owners.contains(m.openId())) {
                records.add(new String[] {format.format(Instant.ofEpochMilli(m.time())) + " " + nameOf(m.openId()) + " " + m.text()});
            }
        }
        return paged(p, records);
    }

    // ---------------------------------------------------------------- games

    String modules(Game game) {
        int stages = 0;
        for (Board b : game.boards()) {
            if (isStage(game, b.key())) stages++;
        }
        return ok("1", "1", "1", "1", "1", "1", "1", "1", stages > 1 ? "1" : "0");
    }

    String boards(Game game) {
        List<String[]> records = new ArrayList<>();
        for (Board b : game.boards()) records.add(new String[] {b.title(), b.subtitle(), b.parent(), b.key()});
        return answer("0", "成功", 0, 0, records);
    }

    String levels(Game game) {
        List<String[]> records = new ArrayList<>();
        for (Board b : game.boards()) {
            if (isStage(game, b.key())) records.add(new String[] {b.title(), b.key()});
        }
        return answer("0", "成功", 0, 0, records);
    }

    /** Catalog games by number of players (most first), as title, icon URL, download URL, players. */
    String games(Map<String, String> p, String base, List<String> gameIds) {
        List<Game> list = new ArrayList<>();
        for (String id : gameIds) list.add(GAMES.get(id));
        list.sort(Comparator.comparingInt((Game g) -> players(g.id())).reversed());
        List<String[]> records = new ArrayList<>();
        for (Game g : list) {
            records.add(new String[] {g.title(), base + "img/" + g.icon() + ".png", base + "download/" + g.id(),
                String.valueOf(players(g.id()))});
        }
        return paged(p, records);
    }

    int players(String gameId) {
        int n = 0;
        for (Set<String> games : plays.values()) {
            if (games.contains(gameId)) n++;
        }
        return n;
    }

    Board board(Game game, String key) {
        for (Board b : game.boards()) {
            if (b.key().equals(key)) return b;
        }
        return null;
    }

    /** A board players upload to: one of the game's boards, not "0", with no boards under it. */
    boolean isStage(Game game, String key) {
        if (key.equals("0") || board(game, key) == null) return false;
        for (Board b : game.boards()) {
            if (b.parent().equals(key)) return false;
        }
        return true;
    }

    /** Returns the key when it names the overall board "0" or a stage board of the game. */
    String rankable(Game game, String key) {
        if (key == null || !(isStage(game, key) || key.equals("0") && board(game, key) != null)) {
            throw new Refusal("4001", "没有这个排行榜");
        }
        return key;
    }

    // ---------------------------------------------------------------- scores

    /**
     * Ranks a board from the uploads that pass the filter, best first. A stage board ranks each
     * player's best (lowest) time; board "0" ranks stages cleared (most first), then the sum of the
     * best times. Ties go to whoever got there first.
     */
    List<Row> ranking(Game game, String board, Predicate<Score> filter) {
        Map<String, Map<String, Score>> best = new LinkedHashMap<>();   // openId -> stage -> best upload
        for (Score s : scores) {
            if (!s.gameId().equals(game.id()) || !filter.test(s) || !(board.equals("0") || s.board().equals(board))) {
                continue;
            }
            Map<String, Score> mine = best.computeIfAbsent(s.openId(), k -> new HashMap<>());
            Score old = mine.get(s.board());
            if (old == null || s.value() < old.value()) mine.put(s.board(), s);
        }
        List<Row> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Score>> e : best.entrySet()) {
            int sum = 0;
            long time = 0;
            for (Score s : e.getValue().values()) {
                sum += s.value();
                time = Math.max(time, s.time());
            }
            rows.add(new Row(e.getKey(), board.equals("0") ? e.getValue().size() : sum, sum, time));
        }
        Comparator<Row> order = board.equals("0")
            ? Comparator.comparingInt(Row::score).reversed().thenComparingInt(Row::sum)
            : Comparator.comparingInt(Row::score);
        rows.sort(order.thenComparingLong(Row::time));
        return rows;
    }

    /** One board's ranking, or only among the given players; rank counts within what is ranked. */
    String scores(Game game, Map<String, String> p, String board, Set<String> among) {
        List<String[]> records = new ArrayList<>();
        for (Row r : ranking(game, board, s -> among == null || among.contains(s.openId()))) {
            records.add(new String[] {r.openId(), nameOf(r.openId()), String.valueOf(records.size() + 1),
                String.valueOf(r.score()), date(r.time())});
        }
        return paged(p, records);
    }

    String upload(Game game, User me, Map<String, String> p) {
        String board = p.getOrDefault("board", "");
        if (!isStage(game, board)) throw new Refusal("4001", "没有这个排行榜");
        int value = Integer.parseInt(p.get("score"));
        if (value < 0) throw new Refusal("9000", "成绩无效");
        List<Row> before = ranking(game, board, s -> s.openId().equals(me.openId));
        scores.add(new Score(me.openId, game.id(), board, value, now()));
        play(me.openId, game.id());
        if (before.isEmpty() || value < before.get(0).score()) {
            movement(me.openId, "在" + board(game, board).title() + "用时" + value + "秒，刷新个人纪录");
        }
        checkAchievements(game, me);
        List<Row> rows = ranking(game, board, s -> true);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).openId().equals(me.openId)) {
                return answer("0", "上传成功", 0, 0, List.<String[]>of(
                    new String[] {String.valueOf(i + 1), String.valueOf(rows.get(i).score())}));
            }
        }
        throw new IllegalStateException("upload not ranked");
    }

    // ---------------------------------------------------------------- achievements

    /** Unlocks every achievement the player has now reached (dynamics line and system message). */
    void checkAchievements(Game game, User u) {
        for (Achievement a : game.achievements()) {
            String key = u.openId + "|" + game.id() + "|" + a.id();
            if (unlocked.containsKey(key) || !reached(game, u, a.id())) continue;
            unlocked.put(key, now());
            movement(u.openId, "获得成就「" + a.name() + "」");
            sysMessage(u.openId, "恭喜你获得成就「" + a.name() + "」，积分+" + a.points());
        }
    }

    boolean reached(Game game, User u, String achievementId) {
        List<Row> mine = ranking(game, "0", s -> s.openId().equals(u.openId));
        int cleared = mine.isEmpty() ? 0 : mine.get(0).score();
        return switch (achievementId) {
            case "clear1" -> cleared >= 1;
            case "clear5" -> cleared >= 5;
            case "clear20" -> cleared >= 20;
            case "fast30" -> scores.stream().anyMatch(
                s -> s.openId().equals(u.openId) && s.gameId().equals(game.id()) && s.value() <= 30);
            case "friend1" -> !friendsOf(u).isEmpty();
            case "challenge1" -> challenges.stream().anyMatch(
                c -> c.sponsor().equals(u.openId) && c.gameId().equals(game.id()));
            default -> false;
        };
    }

    String achievements(Game game, User me) {
        List<String[]> records = new ArrayList<>();
        for (Achievement a : game.achievements()) {
            Long time = unlocked.get(me.openId + "|" + game.id() + "|" + a.id());
            records.add(new String[] {a.name(), a.description(), String.valueOf(a.points()),
                time != null ? "1" : "0", time != null ? date(time) : ""});
        }
        return answer("0", "成功", 0, 0, records);
    }

    /** Players with at least one achievement of this game: most achievements first, then points. */
    String achievementRanking(Game game, Map<String, String> p) {
        List<String[]> rows = new ArrayList<>();
        for (User u : users.values()) {
            int count = 0, points = 0;
            for (Achievement a : game.achievements()) {
                if (unlocked.containsKey(u.openId + "|" + game.id() + "|" + a.id())) {
                    count++;
                    points += a.points();
                }
            }
            if (count > 0) rows.add(new String[] {u.openId, u.name, String.valueOf(count), "积分:" + points});
        }
        rows.sort(Comparator.comparingInt((String[] r) -> Integer.parseInt(r[2]))
            .thenComparingInt(r -> Integer.parseInt(r[3].substring(3))).reversed());
        return paged(p, rows);
    }

    // ---------------------------------------------------------------- challenges

    String sponsor(Game game, User me, Map<String, String> p) {
        int hours = Integer.parseInt(p.getOrDefault("hours", "").trim());
        if (hours <= 0) throw new Refusal("9000", "挑战时长无效");
        User target = target(p);
        if (target == me) throw new Refusal("3003", "不能向自己发起挑战");
        String board = rankable(game, p.get("board"));
        if (target.refuses("challenge")) throw new Refusal("3002", "对方不接受挑战");
        for (Challenge c : challenges) {
            if (c.gameId().equals(game.id()) && c.board().equals(board) && now() < c.end()
                    && pairKey(c.sponsor(), c.target()).equals(pairKey(me.openId, target.openId))) {
                throw new Refusal("3001", "你们在这个排行榜上的挑战还在进行中");
            }
        }
        Challenge c = new Challenge(newId(), game.id(), board, me.openId, target.openId, hours, now());
        challenges.add(c);
        String title = board(game, board).title();
        sysMessage(target.openId, me.name + " 向你发起了「" + title + "」的挑战，时长" + hours + "小时");
        movement(me.openId, "向 " + target.name + " 发起了「" + title + "」的挑战");
        checkAchievements(game, me);
        return answer("0", "挑战已发起", 0, 0, List.<String[]>of(new String[] {c.id()}));
    }

    /** Both participants ranked by their uploads on the board within the challenge's time; no upload comes last. */
    List<Row> standings(Challenge c) {
        List<Row> rows = new ArrayList<>(ranking(GAMES.get(c.gameId()), c.board(),
            s -> (s.openId().equals(c.sponsor()) || s.openId().equals(c.target()))
                && s.time() >= c.created() && s.time() <= c.end()));
        for (String id : List.of(c.sponsor(), c.target())) {
            if (rows.stream().noneMatch(r -> r.openId().equals(id))) rows.add(new Row(id, 0, 0, 0));
        }
        return rows;
    }

    Challenge challenge(String id) {
        for (Challenge c : challenges) {
            if (c.id().equals(id)) return c;
        }
        throw new Refusal("9000", "没有这个挑战");
    }

    String challengeSituation(Map<String, String> p) {
        List<String[]> records = new ArrayList<>();
        for (Row r : standings(challenge(p.getOrDefault("id", "")))) {
            records.add(new String[] {r.openId(), nameOf(r.openId()), String.valueOf(records.size() + 1),
                String.valueOf(r.score())});
        }
        return paged(p, records);
    }

    /** "进行中，剩余N小时" while running; afterwards the winner from the standings, or a draw. */
    String status(Challenge c) {
        long left = c.end() - now();
        if (left > 0) return "进行中，剩余" + (left + 3_599_999L) / 3_600_000L + "小时";
        List<Row> rows = standings(c);
        Row first = rows.get(0), second = rows.get(1);
        boolean win = first.time() != 0
            && (second.time() == 0 || first.score() != second.score() || first.sum() != second.sum());
        return win ? "已结束，" + nameOf(first.openId()) + " 获胜" : "已结束，平局";
    }

    /** type 0: challenges I started; type 1: challenges against me. Newest first. */
    String challenges(User me, Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (!type.equals("0") && !type.equals("1")) throw new Refusal("9000", "参数错误");
        List<String[]> records = new ArrayList<>();
        for (Challenge c : newestFirst(challenges)) {
            if ((type.equals("0") ? c.sponsor() : c.target()).equals(me.openId)) {
                records.add(new String[] {c.id(), nameOf(c.sponsor()) + " VS " + nameOf(c.target()),
                    board(GAMES.get(c.gameId()), c.board()).title(), status(c), nameOf(c.sponsor()), c.board()});
            }
        }
        return paged(p, records);
    }
}
