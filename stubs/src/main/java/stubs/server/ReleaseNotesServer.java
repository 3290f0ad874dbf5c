// Stands in for the release-notes server VersionManager posts to (http, port 80): serves the notes
// a test sets for a VerName and records what was asked.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReleaseNotesServer {
    private static final Map<String, String> notes = new HashMap<>();
    private static final List<String> requests = new ArrayList<>();

    /** HTML notes for a VerName such as "joylitehome_Android_AllVer"; the version sits in "<h3>v1.2.3</h3>". */
    public static synchronized void setNote(String verName, String html) {
        notes.put(verName, html);
    }

    /** The VerNames asked for, in order. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    static synchronized void reset() {
        notes.clear();
        requests.clear();
    }

    static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            if (!ex.getRequestMethod().equals("POST")) {
                Reply.text(405, "method not allowed").send(ex);
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("Data", lookup(Reply.body(ex)));
            StubServers.log("release notes " + ex.getRequestURI() + " -> " + o);
            Reply.json(200, o).send(ex);
        }
    }

    private static synchronized String lookup(String body) {
        String type;
        String verName;
        try {
            JsonObject b = JsonParser.parseString(body).getAsJsonObject();
            type = b.has("TYPE") ? b.get("TYPE").getAsString() : null;
            verName = b.has("VerName") ? b.get("VerName").getAsString() : null;
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            return "invalid json";
        }
        requests.add(verName);
        String html = "app".equals(type) ? notes.get(verName) : null;
        return html != null ? html : verName + " not found";
    }
}
