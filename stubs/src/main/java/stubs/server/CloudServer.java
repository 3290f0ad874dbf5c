// Stands in for the camera cloud platform (CloudLoginRegister, CloudDeviceManager, CloudEventManager):
// accounts, tokens, cloud-recording devices and their events, kept in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CloudServer {
    /** Which service a port serves: identity, device-app, binding info. */
    static final int YSX = 0;
    static final int IPC = 1;
    static final int IPC2 = 2;

    // Codes the app reads (CloudLoginActivity, CloudRegistAccountActivity, CloudForgotPwdActivity,
    // CloudModifyPwdActivity, CloudSelectDevicesActivity, DeviceListFragment).
    static final int CODE_LOGIN_NO_ACCOUNT = 16908803;
    static final int CODE_LOGIN_WRONG_PASSWORD = 16908804;
    static final int CODE_LOGIN_NOT_ACTIVATED = 16908807;
    static final int CODE_EMAIL_EXISTS = 16843014;
    static final int CODE_SEND_NO_ACCOUNT = 16909065;
    static final int CODE_SEND_TOO_SOON = 16909066;
    static final int CODE_SEND_NOT_ACTIVATED = 16909071;
    static final int CODE_RESET_NO_ACCOUNT = 16844033;
    static final int CODE_OLD_PASSWORD_WRONG = 16844036;
    static final int CODE_RESET_CODE_WRONG = 16844038;
    static final int CODE_RESET_CODE_EXPIRED = 16844040;
    static final int CODE_LOGIN_EXPIRED = 16908547;
    static final int CODE_TOKEN_INVALID = 401002;
    static final int CODE_NOT_YOURS = 403001;
    static final int CODE_ALREADY_OPEN = 403002;
    static final int CODE_NOT_BOUND = 404001;
    static final int CODE_NO_CAMERA = 404004;
    static final int CODE_SERVER = 999999;

    static final String CLOUD_STORAGE = "cloudstorage_beta";
    static final String MOTION_EVENT = "motion_event";
    static final long TOKEN_SECONDS = 7 * 24 * 3600;
    static final long CODE_SECONDS = 600;
    static final long CODE_RESEND_SECONDS = 100;
    static final long TRIAL_SECONDS = 30 * 24 * 3600;

    private static class Account {
        String id;
        String email;
        String password;
        boolean activated;
        String code;
        long codeTime;
        Map<String, Device> devices = new LinkedHashMap<>();
    }

    private static class Token {
        String accountId;
        long expires;
    }

    /** Cloud recording opened on a camera by one account. */
    private static class Opening {
        String accountId;
        long timestamp;
        long exp;
    }

    private static class Device {
        String uid;
        String type;
        JsonArray attributes = new JsonArray();
    }

    private static class Event {
        String id;
        long time;
        int level;
        String title;
        boolean read;
        byte[] image;
        byte[] video;
    }

    private static final Object lock = new Object();
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Token> tokens = new HashMap<>();
    private static final Map<String, String> cameras = new HashMap<>();
    private static final Map<String, Opening> openings = new HashMap<>();
    private static final Map<String, List<Event>> events = new HashMap<>();
    private static int eventSeq;

    // Test-facing knobs: what a camera or the user's mailbox would do.

    /** A camera known to the platform, with the MAC it reports. */
    public static void addCamera(String uid, String mac) {
        synchronized (lock) {
            cameras.put(uid, mac);
        }
    }

    /** An event a camera uploaded; image and video may be null. Returns the event id. */
    public static String addEvent(String uid, long epochSeconds, int level, String title, byte[] image, byte[] video) {
        synchronized (lock) {
            Event e = new Event();
            e.id = String.format("%012d", ++eventSeq);
            e.time = epochSeconds;
            e.level = level;
            e.title = title;
            e.image = image;
            e.video = video;
            events.computeIfAbsent(uid, k -> new ArrayList<>()).add(e);
            return e.id;
        }
    }

    /** Follows the activation link sent on registration. */
    public static boolean activate(String email) {
        synchronized (lock) {
            Account a = byEmail(email);
            if (a == null) {
                return false;
            }
            a.activated = true;
            return true;
        }
    }

    /** The last password-reset code mailed to this address, or null. */
    public static String verificationCode(String email) {
        synchronized (lock) {
            Account a = byEmail(email);
            return a == null ? null : a.code;
        }
    }

    /** Lets every issued token run out. */
    public static void expireTokens() {
        synchronized (lock) {
            tokens.clear();
        }
    }

    static void reset() {
        synchronized (lock) {
            accounts.clear();
            tokens.clear();
            cameras.clear();
            openings.clear();
            events.clear();
            eventSeq = 0;
        }
    }

    static class Handler implements HttpHandler {
        private final int service;

        Handler(int service) {
            this.service = service;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            Reply reply;
            String path = ex.getRequestURI().getPath();
            try {
                Map<String, String> q = Reply.query(ex);
                String body = Reply.body(ex);
                String[] p = path.substring("/apis/v1/".length()).split("/");
                synchronized (lock) {
                    reply = route(service, ex.getRequestMethod(), p, q, body);
                }
            } catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException
                    | ClassCastException | JsonParseException e) {
                // bad query encoding or number, or a body that is not the JSON expected
                reply = Reply.code(400, 400);
            } catch (RuntimeException e) {
                StubServers.log("cloud " + path + ": " + e);
                reply = Reply.code(500, CODE_SERVER);
            }
            StubServers.log("cloud " + ex.getRequestMethod() + " " + path + " -> " + reply.status);
            reply.send(ex);
        }
    }

    private static Reply route(int service, String method, String[] p, Map<String, String> q, String body) {
        int n = p.length;
        if (service == YSX && n >= 2 && p[0].equals("identity")) {
            if (!method.equals("POST")) {
                return Reply.code(405, 405);
            }
            if (n == 3 && p[1].equals("oauth2") && p[2].equals("token")) {
                return login(object(body));
            }
            if (n == 2 && p[1].equals("accounts")) {
                return register(q, object(body));
            }
            if (n == 3 && p[1].equals("oauth2") && p[2].equals("verificationCodes")) {
                return sendCode(q, object(body));
            }
            if (n == 3 && p[1].equals("accounts") && p[2].equals("passwords")) {
                return setPassword(q, object(body));
            }
        } else if (service == IPC2 && n == 3 && p[0].equals("device-app") && p[2].equals("binding_info")) {
            if (!method.equals("GET")) {
                return Reply.code(405, 405);
            }
            return bindingInfo(p[1]);
        } else if (service == IPC && n >= 3 && p[0].equals("device-app")) {
            if (p[1].equals("accounts") && n >= 4 && p[3].equals("devices")) {
                return accountDevices(method, p, q, body);
            }
            String uid = p[1];
            if (n == 3 && p[2].equals("accounts")) {
                return method.equals("GET") ? bindInfo(uid) : Reply.code(405, 405);
            }
            if (p[2].equals("events")) {
                return events(method, uid, p, q, body);
            }
        }
        return Reply.code(404, 404);
    }

    // identity

    private static Reply login(JsonObject b) {
        if (!"password".equals(str(b, "grant_type")) || b.has("connection")) {
            return Reply.code(400, 400);
        }
        Account a = byEmail(str(b, "username"));
        if (a == null) {
            return Reply.code(404, CODE_LOGIN_NO_ACCOUNT);
        }
        if (!a.password.equals(str(b, "password"))) {
            return Reply.code(401, CODE_LOGIN_WRONG_PASSWORD);
        }
        if (!a.activated) {
            return Reply.code(403, CODE_LOGIN_NOT_ACTIVATED);
        }
        Token t = new Token();
        t.accountId = a.id;
        t.expires = now() + TOKEN_SECONDS;
        String token = hex(32);
        tokens.put(token, t);
        JsonObject o = new JsonObject();
        o.addProperty("account_id", a.id);
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", TOKEN_SECONDS);
        return Reply.json(201, o);
    }

    private static Reply register(Map<String, String> q, JsonObject b) {
        String email = str(b, "email");
        String password = str(b, "password");
        if (!"user".equals(q.get("type")) || email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return Reply.code(400, 400);
        }
        Account a = byEmail(email);
        if (a != null && a.activated) {
            return Reply.code(409, CODE_EMAIL_EXISTS);
        }
        if (a == null) {
            a = new Account();
            a.id = hex(16);
            a.email = email;
            accounts.put(a.id, a);
        }
        // a second registration before activation sends the link again
        a.password = password;
        // The real platform emails an activation link at this point; this stub sends no mail and
        // only writes a log line, so a test has to call activate(email) to do what following that
        // link would do.
        StubServers.log("cloud: activation link mailed to " + email);
        JsonObject o = new JsonObject();
        o.addProperty("account_id", a.id);
        return Reply.json(201, o);
    }

    private static Reply sendCode(Map<String, String> q, JsonObject b) {
        if (!"email".equals(q.get("connection")) || !"setPassword".equals(str(b, "action"))) {
            return Reply.code(400, 400);
        }
        Account a = byEmail(str(b, "email"));
        if (a == null) {
            return Reply.code(404, CODE_SEND_NO_ACCOUNT);
        }
        if (!a.activated) {
            return Reply.code(403, CODE_SEND_NOT_ACTIVATED);
        }
        if (a.code != null && now() - a.codeTime < CODE_RESEND_SECONDS) {
            return Reply.code(429, CODE_SEND_TOO_SOON);
        }
        a.code = String.format("%06d", random.nextInt(1000000));
        a.codeTime = now();
        // The real platform emails the reset code to the user here; this stub sends nothing and
        // only logs, so a test reads the code with verificationCode(email).
        StubServers.log("cloud: reset code mailed to " + a.email);
        return Reply.json(201, new JsonObject());
    }

    private static Reply setPassword(Map<String, String> q, JsonObject b) {
        String by = q.get("by");
        String password = str(b, "password");
        if (password == null || password.isEmpty()) {
            return Reply.code(400, 400);
        }
        if ("email".equals(by)) {
            Account a = byEmail(str(b, "email"));
            if (a == null) {
                return Reply.code(404, CODE_RESET_NO_ACCOUNT);
            }
            if (a.code == null || !a.code.equals(str(b, "ev_code"))) {
                return Reply.code(403, CODE_RESET_CODE_WRONG);
            }
            if (now() - a.codeTime > CODE_SECONDS) {
                return Reply.code(403, CODE_RESET_CODE_EXPIRED);
            }
            a.code = null;
            a.password = password;
            return Reply.json(200, new JsonObject());
        }
        if ("password".equals(by)) {
            Account a = byToken(q.get("accessToken"));
            if (a == null) {
                return Reply.code(401, CODE_LOGIN_EXPIRED);
            }
            if (!a.password.equals(str(b, "old_password"))) {
                return Reply.code(403, CODE_OLD_PASSWORD_WRONG);
            }
            a.password = password;
            return Reply.json(200, new JsonObject());
        }
        return Reply.code(400, 400);
    }

    // devices

    private static Reply accountDevices(String method, String[] p, Map<String, String> q, String body) {
        Account a = byToken(q.get("access_token"));
        if (a == null) {
            return Reply.code(401, CODE_TOKEN_INVALID);
        }
        if (!a.id.equals(p[2])) {
            return Reply.code(403, CODE_NOT_YOURS);
        }
        int n = p.length;
        if (n == 4) {
            if (!method.equals("GET")) {
                return Reply.code(405, 405);
            }
            JsonArray list = new JsonArray();
            for (Device d : a.devices.values()) {
                list.add(deviceJson(d));
            }
            JsonObject o = new JsonObject();
            o.add("devices", list);
            return Reply.json(200, o);
        }
        String uid = p[4];
        Opening opening = openings.get(uid);
        boolean mine = opening != null && opening.accountId.equals(a.id);
        Device d = a.devices.get(uid);
        if (n == 5 && method.equals("PUT")) {
            if (!mine) {
                return Reply.code(403, CODE_NOT_YOURS);
            }
            JsonObject b = object(body);
            if (d == null) {
                d = new Device();
                d.uid = uid;
                a.devices.put(uid, d);
            }
            d.type = str(b, "type");
            d.attributes = b.has("attributes") ? b.getAsJsonArray("attributes") : new JsonArray();
            return Reply.json(200, deviceJson(d));
        }
        if (n == 5 && method.equals("DELETE")) {
            if (d == null && !mine) {
                return Reply.code(404, CODE_NOT_BOUND);
            }
            a.devices.remove(uid);
            openings.remove(uid);
            events.remove(uid);
            return Reply.text(200, "Success");
        }
        if (n == 6 && p[5].equals("attributes") && method.equals("PUT")) {
            if (d == null) {
                return Reply.code(404, CODE_NOT_BOUND);
            }
            JsonObject attr = object(body);
            String name = str(attr, "name");
            if (name == null) {
                return Reply.code(400, 400);
            }
            for (Iterator<JsonElement> it = d.attributes.iterator(); it.hasNext(); ) {
                if (name.equals(str(it.next().getAsJsonObject(), "name"))) {
                    it.remove();
                }
            }
            d.attributes.add(attr);
            return Reply.json(200, actionJson(opening, d));
        }
        if (n == 6 && p[5].equals("actions") && method.equals("POST")) {
            if (!CLOUD_STORAGE.equals(str(object(body), "type"))) {
                return Reply.code(400, 400);
            }
            if (!cameras.containsKey(uid)) {
                return Reply.code(404, CODE_NO_CAMERA);
            }
            if (opening != null) {
                return Reply.code(403, mine ? CODE_ALREADY_OPEN : CODE_NOT_YOURS);
            }
            opening = new Opening();
            opening.accountId = a.id;
            opening.timestamp = now();
            opening.exp = opening.timestamp + TRIAL_SECONDS;
            openings.put(uid, opening);
            return Reply.json(200, actionJson(opening, d));
        }
        if (n == 7 && p[5].equals("actions") && method.equals("GET")) {
            if (!mine || !CLOUD_STORAGE.equals(p[6])) {
                return Reply.code(404, CODE_NOT_BOUND);
            }
            return Reply.json(200, actionJson(opening, d));
        }
        return Reply.code(404, 404);
    }

    private static Reply bindInfo(String uid) {
        Opening opening = openings.get(uid);
        if (opening == null && !cameras.containsKey(uid)) {
            return Reply.code(404, CODE_NOT_BOUND);
        }
        // a camera the platform knows but no account has opened: 200 with empty fields
        Account a = opening == null ? null : accounts.get(opening.accountId);
        JsonObject o = new JsonObject();
        o.addProperty("account_id", a == null ? "" : a.id);
        o.addProperty("email", a == null ? "" : a.email);
        o.addProperty("phone", "");
        o.addProperty("type", a == null ? "" : "user");
        o.addProperty("username", a == null ? "" : a.email);
        return Reply.json(200, o);
    }

    private static Reply bindingInfo(String uid) {
        String mac = cameras.get(uid);
        if (mac == null) {
            return Reply.code(404, CODE_NO_CAMERA);
        }
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("mac_addr", mac);
        return Reply.json(200, o);
    }

    private static JsonObject deviceJson(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", d.uid);
        o.addProperty("type", d.type);
        o.add("attributes", d.attributes);
        Opening opening = openings.get(d.uid);
        if (opening != null) {
            JsonArray actions = new JsonArray();
            actions.add(actionJson(opening, d));
            o.add("actions", actions);
        }
        return o;
    }

    /** The cloud-recording action; its attributes are the device's (motion_event among them). */
    private static JsonObject actionJson(Opening opening, Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("allowed", now() < opening.exp);
        o.addProperty("type", CLOUD_STORAGE);
        o.addProperty("timestamp", (int) opening.timestamp);
        o.addProperty("exp", (int) opening.exp);
        o.add("attributes", d == null ? new JsonArray() : d.attributes);
        return o;
    }

    // events

    private static Reply events(String method, String uid, String[] p, Map<String, String> q, String body) {
        Account a = byToken(q.get("access_token"));
        if (a == null) {
            return Reply.code(401, CODE_TOKEN_INVALID);
        }
        Opening opening = openings.get(uid);
        if (opening == null || !opening.accountId.equals(a.id)) {
            return Reply.code(403, CODE_NOT_YOURS);
        }
        List<Event> list = events.computeIfAbsent(uid, k -> new ArrayList<>());
        int n = p.length;
        if (n == 3 && method.equals("GET")) {
            return listEvents(uid, list, q);
        }
        if (n == 3 && method.equals("DELETE")) {
            JsonObject b = object(body);
            if (!b.has("events_id")) {
                return Reply.code(400, 400);
            }
            for (JsonElement id : b.getAsJsonArray("events_id")) {
                list.removeIf(e -> e.id.equals(id.getAsString()));
            }
            return Reply.empty(202);
        }
        if (n == 4 && p[3].equals("group") && method.equals("GET")) {
            return groupEvents(uid, list, q);
        }
        Event e = null;
        for (Event each : list) {
            if (each.id.equals(p[3])) {
                e = each;
            }
        }
        if (e == null) {
            return Reply.code(404, 404);
        }
        if (n == 4 && method.equals("DELETE")) {
            list.remove(e);
            return Reply.empty(202);
        }
        if (n == 5 && p[4].equals("resources") && method.equals("GET")) {
            JsonObject o = new JsonObject();
            o.addProperty("event_id", e.id);
            o.add("resource", resources(uid, e));
            return Reply.json(200, o);
        }
        if (n == 6 && p[4].equals("resources") && method.equals("GET")) {
            if (p[5].equals(e.id + "_image") && e.image != null) {
                e.read = true;
                return new Reply(200, "image/jpeg", e.image);
            }
            if (p[5].equals(e.id + "_video") && e.video != null) {
                e.read = true;
                return new Reply(200, "video/mp4", e.video);
            }
        }
        return Reply.code(404, 404);
    }

    private static Reply listEvents(String uid, List<Event> list, Map<String, String> q) {
        if (q.containsKey("type") && !MOTION_EVENT.equals(q.get("type"))) {
            return Reply.json(200, page(new JsonArray(), 0));
        }
        long begin = q.containsKey("begin") ? Long.parseLong(q.get("begin")) : Long.MIN_VALUE;
        long end = q.containsKey("end") ? Long.parseLong(q.get("end")) : Long.MAX_VALUE;
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 0;
        boolean detail = "true".equals(q.get("detail"));
        List<Event> found = new ArrayList<>();
        for (Event e : list) {
            if (e.time >= begin && e.time <= end) {
                found.add(e);
            }
        }
        Comparator<Event> byTime = Comparator.comparingLong(e -> e.time);
        found.sort("asc".equals(q.get("sort")) ? byTime : byTime.reversed());
        JsonArray page = new JsonArray();
        for (Event e : found) {
            if (limit > 0 && page.size() == limit) {
                break;
            }
            JsonObject o = new JsonObject();
            o.addProperty("event_id", e.id);
            o.addProperty("timestamp", String.valueOf(e.time));
            o.addProperty("event_level", e.level);
            o.addProperty("title", e.title);
            o.addProperty("is_read", e.read);
            if (detail) {
                o.add("resource", resources(uid, e));
            }
            page.add(o);
        }
        return Reply.json(200, page(page, found.size()));
    }

    private static JsonObject page(JsonArray list, int total) {
        JsonObject o = new JsonObject();
        o.add("events", list);
        o.addProperty("timestamp", String.valueOf(now()));
        o.addProperty("total", total);
        return o;
    }

    /**
     * A bare array of years, months and days in the caller's time zone, newest first. No object
     * ends in a string value: the app strips every quote-brace pair from the text.
     */
    private static Reply groupEvents(String uid, List<Event> list, Map<String, String> q) {
        int hours = q.containsKey("timezone") ? Integer.parseInt(q.get("timezone")) : 0;
        int minutes = q.containsKey("tz_minute") ? Integer.parseInt(q.get("tz_minute")) : 0;
        ZoneOffset zone;
        try {
            zone = ZoneOffset.ofTotalSeconds((hours * 60 + (hours < 0 ? -minutes : minutes)) * 60);
        } catch (RuntimeException e) {
            return Reply.code(400, 400);
        }
        TreeMap<LocalDate, List<Event>> days = new TreeMap<>(Comparator.reverseOrder());
        for (Event e : list) {
            LocalDate day = Instant.ofEpochSecond(e.time).atOffset(zone).toLocalDate();
            days.computeIfAbsent(day, k -> new ArrayList<>()).add(e);
        }
        JsonArray years = new JsonArray();
        JsonObject year = null;
        JsonObject month = null;
        for (Map.Entry<LocalDate, List<Event>> day : days.entrySet()) {
            LocalDate date = day.getKey();
            List<Event> dayEvents = day.getValue();
            String y = String.valueOf(date.getYear());
            String m = String.format("%02d", date.getMonthValue());
            if (year == null || !y.equals(year.get("year").getAsString())) {
                year = new JsonObject();
                year.addProperty("year", y);
                year.addProperty("total", 0);
                year.add("months", new JsonArray());
                years.add(year);
                month = null;
            }
            if (month == null || !m.equals(month.get("month").getAsString())) {
                month = new JsonObject();
                month.addProperty("month", m);
                month.addProperty("total", 0);
                month.add("dates", new JsonArray());
                year.getAsJsonArray("months").add(month);
            }
            // the day's thumbnail is the image of its newest event that has one
            dayEvents.sort(Comparator.comparingLong((Event e) -> e.time).reversed());
            String href = "";
            for (Event e : dayEvents) {
                if (e.image != null) {
                    href = resourceHref(uid, e, "_image");
                    break;
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("date", String.format("%04d%02d%02d", date.getYear(), date.getMonthValue(), date.getDayOfMonth()));
            d.addProperty("href", href);
            d.addProperty("total", dayEvents.size());
            month.getAsJsonArray("dates").add(d);
            month.addProperty("total", month.get("total").getAsInt() + dayEvents.size());
            year.addProperty("total", year.get("total").getAsInt() + dayEvents.size());
        }
        // total was added before months/dates, so it stays ahead of them in the text
        return Reply.json(200, years);
    }

    private static JsonArray resources(String uid, Event e) {
        JsonArray list = new JsonArray();
        if (e.image != null) {
            list.add(resourceJson(uid, e, "_image", "image/jpeg"));
        }
        if (e.video != null) {
            list.add(resourceJson(uid, e, "_video", "video/mp4"));
        }
        return list;
    }

    private static JsonObject resourceJson(String uid, Event e, String kind, String contentType) {
        JsonObject o = new JsonObject();
        o.addProperty("resource_id", e.id + kind);
        o.addProperty("content-type", contentType);
        o.addProperty("href", resourceHref(uid, e, kind));
        return o;
    }

    private static String resourceHref(String uid, Event e, String kind) {
        return "/apis/v1/device-app/" + uid + "/events/" + e.id + "/resources/" + e.id + kind;
    }

    // helpers

    private static Account byEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private static Account byToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.expires < now()) {
            return null;
        }
        return accounts.get(t.accountId);
    }

    private static JsonObject object(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
