// Stand-in for the app's PHP backend, for tests and local runs: a small HTTP server on 127.0.0.1
// that answers the app's REST calls (see ApiService) from in-memory state loaded from
// stubs/seed.json, plus inbound.php for tests and GET uploads/<file> for sent media.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    private final Store store = new Store();
    private final AccountApi account = new AccountApi(store);
    private final InboxApi inbox = new InboxApi(store);
    private final CatalogApi catalog = new CatalogApi(store);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final NanoHTTPD http;

    /** Binds 127.0.0.1 on the port (0 picks a free one), loads the seed and starts serving. */
    public StubServer(int port) throws IOException {
        reset();
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return handle(session);
            }
        };
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getListeningPort() + "/";
    }

    /** Drops all state (tokens too) and reloads the seed from system property stub.seed. */
    public void reset() {
        synchronized (store) {
            try {
                store.load(System.getProperty("stub.seed", "stubs/seed.json"));
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read the stub seed file", e);
            }
        }
    }

    public void stop() {
        http.stop();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(Integer.getInteger("stub.port", 8080));
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ── HTTP ───────────────────────────────────────────────────────

    private NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        try {
            String path = session.getUri().replaceFirst("^/+", "");
            Map<String, String> query = new HashMap<>();
            for (Map.Entry<String, List<String>> e : session.getParameters().entrySet())
                if (!e.getValue().isEmpty()) query.put(e.getKey(), e.getValue().get(0));
            String length = session.getHeaders().get("content-length");
            byte[] body = length == null ? new byte[0]
                    : session.getInputStream().readNBytes(Integer.parseInt(length.trim()));
            Req r = new Req(session.getMethod().name(), path, query, session.getHeaders(), body);

            synchronized (store) {
                if (r.method.equals("GET") && path.startsWith("uploads/")) return upload(path);
                Reply reply = route(r);
                return NanoHTTPD.newFixedLengthResponse(status(reply.status),
                        "application/json; charset=utf-8", gson.toJson(reply.body));
            }
        } catch (Exception e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR,
                    "application/json; charset=utf-8",
                    gson.toJson(Reply.fail(500, "Stub server error: " + e).body));
        }
    }

    private Reply route(Req r) {
        boolean login = r.path.equals("login.php");
        if (!login && (r.bearer() == null || !store.tokens.contains(r.bearer())))
            return Reply.fail(401, "Unauthorized: log in and send Authorization: Bearer <token>");
        if (r.badJson) return Reply.fail(400, "The body is not a JSON object");
        if (login) return r.method.equals("POST") ? account.login(r) : Reply.fail(405, "Use POST");
        switch (r.method + " " + r.path) {
            case "POST change-passwordn.php": return account.changePassword(r);
            case "GET dashboard.php":         return account.dashboard();
            case "GET plans.php":             return account.plans();
            case "GET notifications.php":     return inbox.notifications();
            case "POST notifications.php":    return inbox.markRead(r);
            case "GET conversations.php":     return inbox.conversations(r);
            case "GET messages.php":          return inbox.messages(r);
            case "POST send-text.php":        return inbox.sendText(r);
            case "POST send-media.php":       return inbox.sendMedia(r);
            case "POST send-message.php":     return inbox.sendTemplate(r);
            case "POST inbound.php":          return inbox.inbound(r);
            case "GET contacts.php":          return catalog.contacts(r);
            case "POST contacts.php":         return catalog.addContacts(r);
            case "GET groupsn.php":           return catalog.groups();
            case "POST groupsn.php":          return catalog.groupAction(r);
            case "GET templates.php":         return catalog.templates(r);
            case "POST create-templaten.php": return catalog.createTemplate(r);
            case "POST sync-templatesn.php":  return catalog.syncTemplates();
            case "GET campaigns.php":
                return r.q("id") != null ? catalog.campaign(r.qInt("id", 0)) : catalog.campaigns(r);
            case "POST create-campaign.php":  return catalog.createCampaign(r);
            default: return Reply.fail(404, "No such endpoint: " + r.method + " " + r.path);
        }
    }

    private NanoHTTPD.Response upload(String path) {
        Store.Upload up = store.uploads.get(path);
        if (up == null)
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Not found");
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, up.contentType,
                new ByteArrayInputStream(up.bytes), up.bytes.length);
    }

    private static NanoHTTPD.Response.IStatus status(int code) {
        for (NanoHTTPD.Response.Status s : NanoHTTPD.Response.Status.values())
            if (s.getRequestStatus() == code) return s;
        return NanoHTTPD.Response.Status.INTERNAL_ERROR;
    }
}
