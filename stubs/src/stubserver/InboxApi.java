// Stand-in for the app's PHP backend, for tests and local runs: notifications, conversations,
// message threads, sending (text, media, template) and inbound.php, which plays WhatsApp
// delivering a customer's message.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class InboxApi {

    private final Store st;

    InboxApi(Store st) { this.st = st; }

    // ── notifications ──────────────────────────────────────────────

    /** GET notifications.php: one entry per contact with unread incoming messages, newest first. */
    Reply notifications() {
        Map<Integer, List<Store.Message>> unread = new LinkedHashMap<>();
        for (Store.Message m : newestFirst(st.messages))
            if (m.unread()) unread.computeIfAbsent(m.contactId, k -> new ArrayList<>()).add(m);
        JsonArray list = new JsonArray();
        for (List<Store.Message> ms : unread.values()) {
            Store.Message newest = ms.get(0);
            Store.Contact c = Store.byId(st.contacts, newest.contactId);
            JsonObject n = new JsonObject();
            n.addProperty("id", newest.id);
            n.addProperty("contact_id", c.id);
            n.addProperty("name", c.name);
            n.addProperty("phone", c.phone);
            n.addProperty("message", newest.text);
            n.addProperty("time", newest.createdAt);
            n.addProperty("unread_count", ms.size());
            n.addProperty("avatar", Store.initial(c.name));
            list.add(n);
        }
        return Reply.ok(null).with("notifications", list).with("count", list.size());
    }

    /** POST notifications.php {contact_id} or {all:true}: marks incoming messages read. */
    Reply markRead(Req r) {
        Integer contactId = r.optInt("contact_id");
        boolean all = r.bool("all");
        if (!all && contactId == null) return Reply.fail(400, "Send contact_id or all:true");
        if (!all && Store.byId(st.contacts, contactId) == null) return Reply.fail(404, "Contact not found");
        int n = 0;
        String now = Store.now();
        for (Store.Message m : st.messages) {
            if (m.unread() && (all || m.contactId == contactId)) {
                m.readAt = now;
                m.status = "read";
                n++;
            }
        }
        return Reply.ok(n + " message" + (n == 1 ? "" : "s") + " marked as read");
    }

    // ── conversations and threads ──────────────────────────────────

    /** GET conversations.php: one row per contact with messages, newest conversation first. */
    Reply conversations(Req r) {
        String q = r.q("q"), date = r.q("date"), source = r.q("source");
        boolean unreadOnly = r.qInt("unread", 0) == 1;
        Map<Integer, List<Store.Message>> byContact = new LinkedHashMap<>();
        for (Store.Message m : newestFirst(st.messages))
            byContact.computeIfAbsent(m.contactId, k -> new ArrayList<>()).add(m);

        List<JsonObject> rows = new ArrayList<>();
        for (List<Store.Message> ms : byContact.values()) {
            Store.Contact c = Store.byId(st.contacts, ms.get(0).contactId);
            int unread = 0;
            boolean onDate = date == null, fromSource = source == null;
            for (Store.Message m : ms) {
                if (m.unread()) unread++;
                if (date != null && m.createdAt.startsWith(date)) onDate = true;
                if (source != null && source.equalsIgnoreCase(m.source)) fromSource = true;
            }
            if (q != null && !matches(c, q)) continue;
            if ((unreadOnly && unread == 0) || !onDate || !fromSource) continue;
            Store.Message last = ms.get(0);
            JsonObject o = new JsonObject();
            o.addProperty("contact_id", c.id);
            o.addProperty("name", c.name);
            o.addProperty("phone", c.phone);
            o.addProperty("avatar", Store.initial(c.name));
            o.addProperty("last_message", last.text);
            o.addProperty("last_time", last.createdAt);
            o.addProperty("last_direction", last.direction);
            o.addProperty("last_status", last.status);
            o.addProperty("unread_count", unread);
            o.addProperty("total_messages", ms.size());
            rows.add(o);
        }
        Reply reply = Reply.ok(null);
        JsonArray list = new JsonArray();
        reply.page(rows, r.qInt("page", 1), r.qInt("limit", 20)).forEach(list::add);
        return reply.with("conversations", list);
    }

    /**
     * GET messages.php. With phone: that thread, page 1 holding the newest `limit` messages, each
     * page listed oldest to newest. Without phone: every message, newest first. Both filter by
     * direction (ALL/INCOMING/OUTGOING), date (yyyy-MM-dd) and source (campaign/direct).
     */
    Reply messages(Req r) {
        String phone = r.q("phone");
        String direction = r.q("direction") == null ? "ALL" : r.q("direction").toUpperCase(Locale.ROOT);
        String date = r.q("date"), source = r.q("source");
        Store.Contact c = phone == null ? null : st.contactByPhone(Store.digits(phone));
        List<Store.Message> picked = new ArrayList<>();
        for (Store.Message m : newestFirst(st.messages)) {
            if (phone != null && (c == null || m.contactId != c.id)) continue;
            if (!"ALL".equals(direction) && !direction.equals(m.direction)) continue;
            if (date != null && !m.createdAt.startsWith(date)) continue;
            if (source != null && !source.equalsIgnoreCase(m.source)) continue;
            picked.add(m);
        }
        Reply reply = Reply.ok(null);
        List<Store.Message> page = new ArrayList<>(reply.page(picked, r.qInt("page", 1), r.qInt("limit", 30)));
        if (phone != null) Collections.reverse(page);
        JsonArray list = new JsonArray();
        for (Store.Message m : page) list.add(st.messageJson(m));
        return reply.with("messages", list);
    }

    // ── sending ────────────────────────────────────────────────────

    /** POST send-text.php {phone, message}: an OUTGOING text, status sent, source direct. */
    Reply sendText(Req r) {
        String phone = Store.digits(r.str("phone")), text = r.str("message");
        if (phone.isEmpty()) return Reply.fail(400, "Phone number is required");
        if (text == null) return Reply.fail(400, "Message text is required");
        Store.Message m = st.addMessage(st.ensureContact(phone, null), "OUTGOING", "text", text, "direct");
        return Reply.ok("Message sent").with("message_id", m.id);
    }

    /** POST send-media.php (multipart: file, phone, message): stores the file and an OUTGOING media message. */
    Reply sendMedia(Req r) {
        Req.Part file = r.parts.get("file"), phonePart = r.parts.get("phone"), captionPart = r.parts.get("message");
        String phone = Store.digits(phonePart == null ? null : phonePart.text());
        if (phone.isEmpty()) return Reply.fail(400, "Phone number is required");
        if (file == null || file.filename == null || file.data.length == 0)
            return Reply.fail(400, "A non-empty file part named 'file' is required");
        String contentType = file.contentType == null ? "application/octet-stream" : file.contentType;
        String kind = contentType.toLowerCase(Locale.ROOT).split("/")[0];
        String type = kind.equals("image") || kind.equals("video") || kind.equals("audio") ? kind : "document";
        String tag = "[" + Character.toUpperCase(type.charAt(0)) + type.substring(1) + "]";
        String caption = captionPart == null ? "" : captionPart.text().trim();

        Store.Message m = st.addMessage(st.ensureContact(phone, null), "OUTGOING", type,
                caption.isEmpty() ? tag : tag + " " + caption, "direct");
        String safeName = file.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        Store.Upload up = new Store.Upload();
        up.bytes = file.data;
        up.contentType = contentType;
        m.fileName = file.filename;
        m.mediaUrl = "uploads/" + m.id + "_" + safeName;
        st.uploads.put(m.mediaUrl, up);
        return Reply.ok("Media sent").with("message_id", m.id).with("media_url", m.mediaUrl);
    }

    /** POST send-message.php {template_id, phone, body_params}: a paid OUTGOING template message. */
    Reply sendTemplate(Req r) {
        String phone = Store.digits(r.str("phone"));
        Integer templateId = r.optInt("template_id");
        Store.Template t = templateId == null ? null : Store.byId(st.templates, templateId);
        List<String> params = r.strings("body_params");
        if (phone.isEmpty()) return Reply.fail(400, "Phone number is required");
        if (t == null) return Reply.fail(404, "Template not found");
        if (!"APPROVED".equals(t.status))
            return Reply.fail(400, "Template '" + t.name + "' is " + t.status + ", not APPROVED");
        if (params.size() < t.variablesCount())
            return Reply.fail(400, "Template '" + t.name + "' needs " + t.variablesCount()
                    + " variable(s), got " + params.size());
        if (!st.debit(t.charge))
            return Reply.fail(400, "Insufficient wallet balance: need " + t.charge + ", have " + st.balance);
        Store.Message m = st.addMessage(st.ensureContact(phone, null), "OUTGOING", "template",
                Store.fill(t.body, params), "direct");
        m.templateName = t.name;
        m.charge = t.charge;
        return Reply.ok("Template message sent").with("message_id", m.id)
                .with("estimated_cost", t.charge).with("balance", st.balance);
    }

    /** POST inbound.php {phone, message, name?}: a customer's message arrives, unread. */
    Reply inbound(Req r) {
        String phone = Store.digits(r.str("phone")), text = r.str("message");
        if (phone.isEmpty()) return Reply.fail(400, "Phone number is required");
        if (text == null) return Reply.fail(400, "Message text is required");
        Store.Contact c = st.ensureContact(phone, r.str("name"));
        Store.Message m = st.addMessage(c, "INCOMING", "text", text, "direct");
        return Reply.ok("Message received").with("message_id", m.id).with("contact_id", c.id);
    }

    // ── helpers ────────────────────────────────────────────────────
    static boolean matches(Store.Contact c, String q) {
        String needle = q.toLowerCase(Locale.ROOT);
        return (c.name != null && c.name.toLowerCase(Locale.ROOT).contains(needle))
                || c.phone.contains(needle)
                || (!Store.digits(q).isEmpty() && c.phone.contains(Store.digits(q)));
    }

    private static List<Store.Message> newestFirst(List<Store.Message> all) {
        List<Store.Message> copy = new ArrayList<>(all);
        Collections.reverse(copy);   // messages are appended in id (and time) order
        return copy;
    }
}
