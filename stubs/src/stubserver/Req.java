// Stand-in for the app's PHP backend, for tests and local runs: one parsed HTTP request
// (query, headers, JSON body or multipart parts) with small typed getters.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name, filename, contentType;
        byte[] data = new byte[0];

        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    final String method;
    final String path;                       // without the leading slash, e.g. "login.php"
    final Map<String, String> query;
    final Map<String, String> headers;       // names in lower case
    final JsonObject json;                   // empty when the body is not JSON
    final Map<String, Part> parts;           // empty unless multipart
    final boolean badJson;

    Req(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.headers = headers;
        String type = headers.getOrDefault("content-type", "");
        JsonObject parsed = new JsonObject();
        boolean bad = false;
        Map<String, Part> ps = new LinkedHashMap<>();
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            String boundary = attr(type, "boundary");
            if (boundary != null) ps = parseMultipart(body, boundary);
        } else if (body.length > 0) {
            try {
                JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) parsed = e.getAsJsonObject();
                else bad = true;
            } catch (RuntimeException e) {
                bad = true;
            }
        }
        this.json = parsed;
        this.parts = ps;
        this.badJson = bad;
    }

    /** The token of an "Authorization: Bearer <token>" header, or null. */
    String bearer() {
        String h = headers.get("authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String t = h.substring(7).trim();
        return t.isEmpty() ? null : t;
    }

    // ── query parameters ───────────────────────────────────────────
    String q(String name) {
        String v = query.get(name);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    int qInt(String name, int def) {
        try {
            String v = q(name);
            return v == null ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ── JSON body fields ───────────────────────────────────────────
    private JsonElement field(String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    /** Trimmed string value, or null when absent or blank. */
    String str(String key) {
        JsonElement e = field(key);
        if (e == null || !e.isJsonPrimitive()) return null;
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    Integer optInt(String key) {
        JsonElement e = field(key);
        try {
            return e == null || !e.isJsonPrimitive() ? null : (int) e.getAsDouble();
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    boolean bool(String key) {
        JsonElement e = field(key);
        if (e == null || !e.isJsonPrimitive()) return false;
        String s = e.getAsString();
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    JsonArray arr(String key) {
        JsonElement e = field(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A JSON array of scalars as strings (null entries become ""). */
    List<String> strings(String key) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : arr(key)) out.add(e.isJsonPrimitive() ? e.getAsString() : "");
        return out;
    }

    // ── multipart ──────────────────────────────────────────────────
    private static Map<String, Part> parseMultipart(byte[] body, String boundary) {
        Map<String, Part> out = new LinkedHashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, blank, start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            Part p = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    p.name = attr(line, "name");
                    p.filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring("content-type:".length()).trim();
                }
            }
            int dataEnd = Math.max(headerEnd + 4, next - 2);     // drop the CRLF before the delimiter
            p.data = Arrays.copyOfRange(body, headerEnd + 4, dataEnd);
            if (p.name != null) out.put(p.name, p);
            pos = next;
        }
        return out;
    }

    /** Value of key=value or key="value" inside a header line. */
    private static String attr(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
