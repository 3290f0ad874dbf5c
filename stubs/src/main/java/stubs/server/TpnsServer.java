// Stands in for the TUTK TPNS push-registration servers (GooglePush and JiGuangPush, https on 7380,
// plain http fallback on 7379): records client registrations and camera mappings for tests.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records, per udid, the parameters of its last cmd=client call and the camera uids mapped to it,
 * in insertion order. Every reply is HTTP 200, with 200 Success or 400 Bad Request as its text.
 * The accessors hand back copies.
 */
public class TpnsServer {
    private static final Map<String, Map<String, String>> registrations = new HashMap<>();
    private static final Map<String, Map<String, String>> mappings = new HashMap<>();

    /** udid to the parameters of its last cmd=client call (os, appid, lang, token, dev). */
    public static synchronized Map<String, Map<String, String>> registrations() {
        Map<String, Map<String, String>> copy = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> e : registrations.entrySet()) {
            copy.put(e.getKey(), new HashMap<>(e.getValue()));
        }
        return copy;
    }

    /** udid to its mapped camera uids, each with its alias. */
    public static synchronized Map<String, Map<String, String>> mappings() {
        Map<String, Map<String, String>> copy = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> e : mappings.entrySet()) {
            copy.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
        }
        return copy;
    }

    static synchronized void reset() {
        registrations.clear();
        mappings.clear();
    }

    static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String text;
            try {
                text = command(ex.getRequestMethod(), Reply.query(ex));
            } catch (IllegalArgumentException e) {
                text = "400 Bad Request";
            }
            StubServers.log("tpns " + ex.getRequestURI() + " -> " + text);
            // the result is in the text; the app reads only 2xx bodies
            Reply.text(200, text + "\n").send(ex);
        }
    }

    private static synchronized String command(String method, Map<String, String> q) {
        String cmd = q.get("cmd");
        String udid = q.get("udid");
        if (!method.equals("GET") || cmd == null || empty(q.get("os")) || empty(q.get("appid")) || empty(udid)) {
            return "400 Bad Request";
        }
        if (cmd.equals("client")) {
            if (empty(q.get("token"))) {
                return "400 Bad Request";
            }
            Map<String, String> r = new HashMap<>(q);
            r.remove("cmd");
            r.remove("udid");
            registrations.put(udid, r);
            return "200 Success";
        }
        String uid = q.get("uid");
        if (empty(uid)) {
            return "400 Bad Request";
        }
        if (cmd.equals("mapping")) {
            String alias = q.get("alias");
            mappings.computeIfAbsent(udid, k -> new LinkedHashMap<>()).put(uid, alias == null ? "" : alias);
            return "200 Success";
        }
        if (cmd.equals("rm_mapping")) {
            Map<String, String> m = mappings.get(udid);
            if (m != null) {
                m.remove(uid);
            }
            return "200 Success";
        }
        return "400 Bad Request";
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
