// Stand-in for the app's PHP backend, for tests and local runs: a JSON answer (HTTP status plus
// body with success/message), and the pagination helper shared by the list endpoints.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class Reply {

    final int status;
    final JsonObject body = new JsonObject();

    private Reply(int status, boolean success, String message) {
        this.status = status;
        body.addProperty("success", success);
        if (message != null) body.addProperty("message", message);
    }

    static Reply ok(String message) { return new Reply(200, true, message); }

    static Reply fail(int status, String message) { return new Reply(status, false, message); }

    /** Adds a field; values are strings, numbers, booleans or JSON elements. */
    Reply with(String key, Object value) {
        if (value == null || value instanceof JsonElement) body.add(key, (JsonElement) value);
        else if (value instanceof Number) body.addProperty(key, (Number) value);
        else if (value instanceof Boolean) body.addProperty(key, (Boolean) value);
        else body.addProperty(key, value.toString());
        return this;
    }

    /**
     * Cuts one page out of a full list and adds the "pagination" object (page, limit, total,
     * total_pages). A page below 1 reads as 1, a limit below 1 as 20.
     */
    <T> List<T> page(List<T> all, int page, int limit) {
        if (page < 1) page = 1;
        if (limit < 1) limit = 20;
        int total = all.size();
        JsonObject p = new JsonObject();
        p.addProperty("page", page);
        p.addProperty("limit", limit);
        p.addProperty("total", total);
        p.addProperty("total_pages", (total + limit - 1) / limit);
        body.add("pagination", p);
        long from = Math.min((long) (page - 1) * limit, total);
        return all.subList((int) from, (int) Math.min(from + limit, total));
    }
}
