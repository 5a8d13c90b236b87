/*
 * A stand-in for the app's server, used for runs and tests. It speaks the app's protocol as the
 * app's own callers send and read it (form posts to /server.php, replies are lines of '~' fields),
 * keeps in memory what it is sent (users, adverts, images, chats) and answers from that and from a
 * plain data file. It also serves generated images, a stand-in sign-in page and a stand-in
 * payment page that never succeeds. JDK only.
 *
 * Run: java stubs/Server.java PORT DATAFILE   (port 0 picks a free port; binds 127.0.0.1)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class Server {

    private static final int PAGE = 30; // the app asks for more once it holds 30 rows
    private static final List<String> USER_ACTIONS = List.of("add", "delete", "send_chat", "chat",
            "check_status", "set_mobile", "check_received_sms");

    private static final class User {
        int index;
        String name = "", mobile = "", email = "", code = "";
    }

    private static final class Advert {
        int kindex, user, sublist, location, status, label, ladder, costStatus, price, enableChat, shareEmail;
        String title = "", description = "", cdate = "", email = "", mobile = "";
        String[] data = new String[9];
        List<Integer> images = new ArrayList<>();
    }

    private static final class Message {
        int id, session, advert, sender, receiver;
        String text, cdate;
        boolean delivered;
    }

    private static final class Reply {
        final int code;
        final String type, location;
        final byte[] body;

        Reply(int code, String type, byte[] body, String location) {
            this.code = code;
            this.type = type;
            this.body = body;
            this.location = location;
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8), null);
        }

        static Reply html(String s) {
            return new Reply(200, "text/html; charset=utf-8", ("<html><body>" + s + "</body></html>").getBytes(StandardCharsets.UTF_8), null);
        }

        static Reply redirect(String to) {
            return new Reply(302, "text/plain", new byte[0], to);
        }
    }

    private final int requestedPort;
    private HttpServer http;
    private ExecutorService pool;
    private final SecureRandom random = new SecureRandom();

    // Rows served as they are, in data file order.
    private final List<String> locations = new ArrayList<>(), sublists = new ArrayList<>();
    private final List<String> fields = new ArrayList<>(), helps = new ArrayList<>();
    private final Map<Integer, Integer> placeParent = new HashMap<>(), categoryParent = new HashMap<>();
    private final Map<Integer, Integer> categoryCost = new HashMap<>();

    private final TreeMap<Integer, User> users = new TreeMap<>();
    private final TreeMap<Integer, Advert> adverts = new TreeMap<>();
    private final Map<Integer, String> deleted = new TreeMap<>(); // kindex -> comment
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, byte[]> images = new HashMap<>(), thumbs = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();     // mobile -> last code
    private final Map<String, String> pendingMobile = new HashMap<>(); // password_code -> mobile
    private int nextAdvert = 1, nextImage = 1, nextMessage = 1, nextSession = 1;

    public Server(int port, String dataFile) throws IOException {
        requestedPort = port;
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                load(line.split("~", -1));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                args.length > 1 ? args[1] : "stubs/data.txt");
        server.start();
        System.out.println("Listening on 127.0.0.1:" + server.port());
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public synchronized int port() {
        return http.getAddress().getPort();
    }

    /** The last code that set_mobile "sent" to this mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Every advert kept, oldest first, each as the feed sends it (its adver line, then its image line if any). */
    public synchronized List<String> adverts() {
        List<String> list = new ArrayList<>();
        adverts.values().forEach(a -> list.add(feedText(a)));
        return list;
    }

    /** The comment sent when this advert was deleted, or null if it was not deleted. */
    public synchronized String deleteComment(int kindex) {
        return deleted.get(kindex);
    }

    /** Every chat message kept, oldest first: chat~sender~receiver~advert~text~date~session~id. */
    public synchronized List<String> chats() {
        List<String> list = new ArrayList<>();
        for (Message m : messages) {
            list.add(row("chat", m.sender, m.receiver, m.advert, m.text, m.cdate, m.session, m.id));
        }
        return list;
    }

    /** Confirms an advert (status 1), as the site's moderators would; it then shows in the feed. */
    public synchronized void confirm(int kindex) {
        Advert a = adverts.get(kindex);
        if (a != null) {
            a.status = 1;
        }
    }

    // ---- data file ----

    private void load(String[] f) throws IOException {
        switch (f[0]) {
            case "place": // place~id~parent~title
                placeParent.put(num(f[1]), num(f[2]));
                locations.add(row("location", f[2], f[3], f[1]));
                break;
            case "category": // category~id~parent~english,farsi~cost of the cost-status upgrade
                categoryParent.put(num(f[1]), num(f[2]));
                categoryCost.put(num(f[1]), num(f[4]));
                sublists.add(row("sublist", f[2], f[3], f[1]));
                break;
            case "field": // field~id~category~title~important~kind~options
                fields.add(row("sublist_data", f[1], f[3], f[4], f[6], f[2], f[5]));
                break;
            case "help": // help~id~parent~title~content
                helps.add(row("help", f[1], f[3], f[4], f[2]));
                break;
            case "user": { // user~index~name~mobile~email~password_code
                User u = new User();
                u.index = num(f[1]);
                u.name = f[2];
                u.mobile = f[3];
                u.email = f[4];
                u.code = f[5];
                users.put(u.index, u);
                break;
            }
            case "adver": { // adver~kindex~user~category~place~status~label~ladder~price~chat~share_email~date~images~title~description~data1..data9
                Advert a = new Advert();
                int[] n = Arrays.stream(Arrays.copyOfRange(f, 1, 12)).mapToInt(Server::num).toArray();
                a.kindex = n[0];
                a.user = n[1];
                a.sublist = n[2];
                a.location = n[3];
                a.status = n[4];
                a.label = n[5];
                a.ladder = n[6];
                a.price = n[7];
                a.enableChat = n[8];
                a.shareEmail = n[9];
                a.cdate = f[11];
                a.title = f[13];
                a.description = f[14];
                for (int i = 0; i < 9; i++) {
                    a.data[i] = 15 + i < f.length ? f[15 + i] : "";
                }
                User owner = users.get(a.user);
                a.mobile = owner == null ? "" : owner.mobile;
                a.email = owner == null ? "" : owner.email;
                for (String s : f[12].trim().split("\\s+")) {
                    if (!s.isEmpty()) {
                        int image = num(s);
                        a.images.add(image);
                        images.put(image, jpeg(image, 640, 480));
                        thumbs.put(image, jpeg(image, 160, 120));
                        nextImage = Math.max(nextImage, image + 1);
                    }
                }
                adverts.put(a.kindex, a);
                nextAdvert = Math.max(nextAdvert, a.kindex + 1);
                break;
            }
            case "chat": { // chat~id~advert~sender~receiver~date~text
                Message m = new Message();
                m.id = num(f[1]);
                m.advert = num(f[2]);
                m.sender = num(f[3]);
                m.receiver = num(f[4]);
                m.cdate = f[5];
                m.text = f[6];
                m.session = session(m.advert, m.sender, m.receiver);
                messages.add(m);
                nextMessage = Math.max(nextMessage, m.id + 1);
                break;
            }
            default:
                throw new IOException("unknown record: " + String.join("~", f));
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply reply;
            try {
                synchronized (this) {
                    reply = route(ex, body);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain", new byte[0], null);
            }
            if (reply.location != null) {
                ex.getResponseHeaders().set("Location", reply.location);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                ex.getResponseBody().write(reply.body);
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, byte[] body) {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        if (path.equals("/server.php")) {
            if ("upload".equals(p.get("action"))) {
                return Reply.text(upload(p, body, ex.getRequestHeaders().getFirst("Content-Type")));
            }
            p.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
            if (!p.containsKey("action")) {
                return payment(p);
            }
            return Reply.text(action(p));
        }
        if (path.equals("/facebook.php")) {
            return signin(p);
        }
        if (path.matches("/adver/\\d+(_resize)?\\.jpg")) {
            int n = num(path.replaceAll("\\D", ""));
            byte[] bytes = (path.contains("_resize") ? thumbs : images).get(n);
            return bytes == null ? notFound() : new Reply(200, "image/jpeg", bytes, null);
        }
        if (path.matches("/sublist/\\d+\\.png")) {
            int id = num(path.replaceAll("\\D", ""));
            return categoryParent.containsKey(id) ? new Reply(200, "image/png", icon(id), null) : notFound();
        }
        return notFound();
    }

    private String action(Map<String, String> p) {
        switch (p.get("action")) {
            case "location":
                return String.join("\n", locations);
            case "sublist":
                return String.join("\n", sublists);
            case "sublist_data":
                return String.join("\n", fields);
            case "help":
                return String.join("\n", helps);
            case "adver":
                return feed(p);
        }
        if (!USER_ACTIONS.contains(p.get("action"))) {
            return "invalid.action";
        }
        User u = userByCode(p.get("password_code"));
        if (u == null) {
            return "invalid.user";
        }
        switch (p.get("action")) {
            case "add":
                return add(u, p);
            case "delete": {
                Advert a = own(u, p.get("kindex"));
                if (a == null) {
                    return "invalid.user";
                }
                adverts.remove(a.kindex);
                a.images.forEach(n -> { images.remove(n); thumbs.remove(n); });
                deleted.put(a.kindex, text(p, "comment"));
                return "ok";
            }
            case "send_chat":
                return sendChat(u, p);
            case "chat": {
                List<String> lines = new ArrayList<>();
                for (Message m : messages) {
                    if (m.receiver == u.index && !m.delivered) {
                        m.delivered = true;
                        User sender = users.get(m.sender);
                        // The app reads the sender's mobile as the last field, so it is never empty.
                        String mobile = sender == null || sender.mobile.isEmpty() ? "-" : sender.mobile;
                        lines.add(row("chat", m.sender, m.advert, m.text, m.cdate, m.session, m.id, mobile));
                    }
                }
                return String.join("\n", lines);
            }
            case "check_status": {
                List<String> lines = new ArrayList<>();
                for (String k : value(p, "kindex").split("~")) {
                    Advert a = own(u, k);
                    if (a != null) {
                        lines.add(row("status", a.status, cost(a), a.costStatus, a.kindex));
                    }
                }
                return String.join("\n", lines);
            }
            case "set_mobile": {
                String mobile = text(p, "mobile");
                if (mobile.isEmpty()) {
                    return "invalid.mobile";
                }
                String code = String.format("%04d", random.nextInt(10000)); // the app checks 4 characters
                smsCodes.put(mobile, code);
                pendingMobile.put(u.code, mobile);
                // Stand-in for the SMS gateway: the message goes to the log.
                System.out.println("SMS to " + mobile + ": your code is " + code);
                return "ok";
            }
            case "check_received_sms": {
                String mobile = pendingMobile.get(u.code);
                if (mobile == null || !value(p, "sms_code").equals(smsCodes.get(mobile))) {
                    return "invalid.sms_code";
                }
                pendingMobile.remove(u.code);
                u.mobile = mobile;
                return "ok";
            }
            default:
                return "invalid.action";
        }
    }

    // ---- actions ----

    private String feed(Map<String, String> p) {
        boolean refresh = p.containsKey("first");
        int mark = num(p.get(refresh ? "first" : "kindex"));
        int place = num(p.get("location_index")), category = num(p.get("sublist"));
        String search = value(p, "search").trim().toLowerCase();
        List<Advert> hits = new ArrayList<>();
        for (Advert a : adverts.descendingMap().values()) { // newest first
            boolean inPage = refresh ? a.kindex > mark : mark <= 0 || a.kindex < mark;
            if (a.status == 1 && inPage && within(place, a.location, placeParent)
                    && within(category, a.sublist, categoryParent)
                    && (search.isEmpty() || (a.title + " " + a.description).toLowerCase().contains(search))
                    && filtersPass(a, p)) {
                hits.add(a);
            }
        }
        // A refresh takes the adverts just above "first" and lists them oldest first, since the
        // app puts each row it reads at the top of its list.
        List<Advert> page = refresh && mark > 0
                ? hits.subList(Math.max(0, hits.size() - PAGE), hits.size())
                : hits.subList(0, Math.min(PAGE, hits.size()));
        List<String> lines = new ArrayList<>();
        for (Advert a : page) {
            if (refresh) {
                lines.add(0, feedText(a));
            } else {
                lines.add(feedText(a));
            }
        }
        return String.join("\n", lines);
    }

    /** Filters as HomeActivity sends them: unset is absent or empty; "1" for label/image; "min~max" ranges; option numbers. */
    private static boolean filtersPass(Advert a, Map<String, String> p) {
        if (value(p, "label").equals("1") && a.label != 1
                || value(p, "image").equals("1") && a.images.isEmpty()) {
            return false;
        }
        String price = value(p, "price");
        // Agreement (-1) and exchange (-2) have no amount, so a price range leaves them out.
        if (!inRange(price, String.valueOf(a.price)) || hasBound(price) && a.price < 0) {
            return false;
        }
        for (int i = 0; i < 9; i++) {
            String f = value(p, "data" + (i + 1));
            if (f.contains("~") ? !inRange(f, a.data[i]) : !f.isEmpty() && !f.equals(a.data[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasBound(String range) {
        return range.contains("~") && !range.replace("~", "").trim().isEmpty();
    }

    private static boolean inRange(String range, String value) {
        if (!hasBound(range)) {
            return true;
        }
        String[] r = range.split("~", -1);
        try {
            double v = Double.parseDouble(value.trim());
            return (r[0].isBlank() || v >= Double.parseDouble(r[0].trim()))
                    && (r[1].isBlank() || v <= Double.parseDouble(r[1].trim()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean within(int filter, int id, Map<Integer, Integer> parents) {
        return filter == 0 || id == filter || parents.getOrDefault(id, -1) == filter;
    }

    private String add(User u, Map<String, String> p) {
        Advert a;
        if (num(p.get("kindex")) > 0) {
            a = own(u, p.get("kindex"));
            if (a == null) {
                return "invalid.user";
            }
        } else {
            a = new Advert();
            a.kindex = nextAdvert++;
            a.user = u.index;
            adverts.put(a.kindex, a);
        }
        a.status = 0; // new and edited adverts wait for confirmation
        a.cdate = now();
        a.enableChat = num(p.get("enable_chat"));
        a.location = num(p.get("location_index"));
        a.price = num(p.get("price"));
        a.shareEmail = num(p.get("share_email"));
        a.sublist = num(p.get("sublist"));
        for (int i = 0; i < 9; i++) {
            a.data[i] = text(p, "data" + (i + 1));
        }
        a.description = text(p, "description");
        a.email = text(p, "email");
        a.mobile = text(p, "mobile");
        a.title = text(p, "title");
        for (String s : value(p, "deleted_images").split("~")) {
            Integer n = num(s);
            if (a.images.remove(n)) {
                images.remove(n);
                thumbs.remove(n);
            }
        }
        return row("ok", a.kindex, a.cdate, cost(a));
    }

    /** Multipart body as CommonHelper.uploadImage writes it: one part, then CRLF and the closing boundary. */
    private String upload(Map<String, String> p, byte[] body, String contentType) {
        User u = userByCode(p.get("password_code"));
        Advert a = u == null ? null : own(u, p.get("kindex"));
        if (a == null) {
            return "invalid.user";
        }
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return "invalid.image";
        }
        byte[] end = ("\r\n--" + contentType.substring(b + 9).trim() + "--").getBytes(StandardCharsets.ISO_8859_1);
        int start = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), false) + 4;
        int stop = find(body, end, true);
        if (start < 4 || stop < start) {
            return "invalid.image";
        }
        byte[] bytes = Arrays.copyOfRange(body, start, stop);
        int n = nextImage++;
        images.put(n, bytes);
        thumbs.put(n, resize(bytes));
        a.images.add(n);
        return "ok~" + n;
    }

    private String sendChat(User u, Map<String, String> p) {
        int advert = num(p.get("kindex")), receiver = num(p.get("receiver_index"));
        if (advert != 0 && !adverts.containsKey(advert)) {
            return "invalid.adver";
        }
        if (!users.containsKey(receiver)) {
            return "invalid.user";
        }
        Message m = new Message();
        m.id = nextMessage++;
        m.advert = advert;
        m.sender = u.index;
        m.receiver = receiver;
        m.text = text(p, "description");
        m.cdate = now();
        m.session = session(advert, u.index, receiver);
        messages.add(m);
        return row("ok", m.cdate, m.session, m.id);
    }

    /** Stand-in for the sign-in provider's page: a name is enough; known names sign in as that user. */
    private Reply signin(Map<String, String> p) {
        if (p.containsKey("kindex") && p.containsKey("password_code")) {
            return Reply.html("<h3>Signed in</h3><p>You can go back to the app.</p>");
        }
        String name = text(p, "name").trim();
        if (name.isEmpty()) {
            return Reply.html("<h3>Sign in</h3><form method='get' action='/facebook.php'>"
                    + "Name: <input name='name'/> <input type='submit' value='Sign in'/></form>");
        }
        User user = users.values().stream().filter(x -> x.name.equalsIgnoreCase(name)).findFirst().orElse(null);
        if (user == null) {
            user = new User();
            user.index = users.isEmpty() ? 1 : users.lastKey() + 1;
            user.name = name;
            user.code = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            users.put(user.index, user);
        }
        return Reply.redirect("/facebook.php?kindex=" + user.index + "&password_code=" + user.code);
    }

    /** Stand-in for the billing page: every payment ends unpaid (result=tf). */
    private static Reply payment(Map<String, String> p) {
        if (p.containsKey("result")) {
            return Reply.html("<h3>Payment not completed</h3><p>No payment was made.</p>");
        }
        return Reply.redirect("/server.php?result=tf");
    }

    // ---- helpers ----

    private String feedText(Advert a) {
        int cover = a.images.isEmpty() ? 0 : a.images.get(0);
        // ladder goes last and is never empty, so String.split keeps all 26 fields.
        String line = row("adver", a.sublist, a.label, cover, a.title, a.price, a.location, a.enableChat,
                a.status, a.description, a.user, a.cdate, String.join("~", a.data), a.kindex,
                a.shareEmail, a.email, a.mobile, a.ladder);
        if (a.images.isEmpty()) {
            return line;
        }
        StringBuilder imageLine = new StringBuilder("image");
        a.images.forEach(n -> imageLine.append('~').append(n));
        return line + "\n" + imageLine;
    }

    /** Cost of the "cost status" upgrade: the cost column of the advert's category in the data file. */
    private int cost(Advert a) {
        return categoryCost.getOrDefault(a.sublist, 0);
    }

    private int session(int advert, int a, int b) {
        return sessions.computeIfAbsent(advert + ":" + Math.min(a, b) + ":" + Math.max(a, b), k -> nextSession++);
    }

    private User userByCode(String code) {
        return code == null || code.isEmpty() ? null
                : users.values().stream().filter(x -> x.code.equals(code)).findFirst().orElse(null);
    }

    private Advert own(User u, String kindex) {
        Advert a = adverts.get(num(kindex));
        return a != null && a.user == u.index ? a : null;
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
    }

    private static String row(Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (Object f : fields) {
            sb.append(sb.length() == 0 ? "" : "~").append(f);
        }
        return sb.toString();
    }

    private static String value(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    /** A text value to keep, made safe for a '~' line: "~" becomes "-", line breaks become "::". */
    private static String text(Map<String, String> p, String key) {
        return value(p, key).replace("~", "-").replace("\r\n", "::").replace("\n", "::");
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Parses a query or form body; a key given twice keeps its last value, a key without '=' is "". */
    private static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Where part first (or last) occurs in data, or -1. */
    private static int find(byte[] data, byte[] part, boolean last) {
        for (int k = 0; k <= data.length - part.length; k++) {
            int i = last ? data.length - part.length - k : k;
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }

    /** Today in the Persian calendar (2820-year cycle arithmetic), as the app writes dates: "Y/M/D-h:m:s". */
    static String now() {
        LocalDateTime t = LocalDateTime.now();
        long day = t.toLocalDate().toEpochDay();
        int y = (int) (1348 + day / 365.2422);
        while (persianDay(y + 1, 1, 1) <= day) {
            y++;
        }
        while (persianDay(y, 1, 1) > day) {
            y--;
        }
        long yday = day - persianDay(y, 1, 1);
        int m = (int) (yday < 186 ? yday / 31 + 1 : (yday - 186) / 30 + 7);
        long d = day - persianDay(y, m, 1) + 1;
        return y + "/" + m + "/" + d + "-" + t.getHour() + ":" + t.getMinute() + ":" + t.getSecond();
    }

    /** Epoch day (days since 1970-01-01) of a Persian date. */
    private static long persianDay(int y, int m, int d) {
        long base = y - 474, year = 474 + Math.floorMod(base, 2820);
        return d + (m <= 7 ? (m - 1) * 31 : (m - 1) * 30 + 6) + Math.floorDiv(year * 682 - 110, 2816)
                + (year - 1) * 365 + Math.floorDiv(base, 2820) * 1029983 - 492268;
    }

    private static Color colour(int n) {
        return Color.getHSBColor((n * 0.618034f) % 1f, 0.55f, 0.9f);
    }

    /** A generated picture for a seeded image: a coloured ground with a lighter block. */
    private static byte[] jpeg(int n, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour(n));
        g.fillRect(0, 0, w, h);
        g.setColor(colour(n).brighter());
        g.fillRect(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        return encode(img, "jpg");
    }

    /** A category icon: a filled circle in the category's own colour on a transparent ground. */
    private static byte[] icon(int id) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour(id + 100));
        g.fillOval(4, 4, 56, 56);
        g.dispose();
        return encode(img, "png");
    }

    /** The _resize copy of an upload: 160 pixels wide, or the same bytes when it is not an image. */
    private static byte[] resize(byte[] bytes) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
            if (src == null) {
                return bytes;
            }
            int w = 160, h = Math.max(1, src.getHeight() * w / src.getWidth());
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            return encode(img, "jpg");
        } catch (IOException | RuntimeException e) {
            return bytes;
        }
    }

    private static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
