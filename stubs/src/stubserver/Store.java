// Stand-in for the app's PHP backend, for tests and local runs: the whole in-memory state
// (account, wallet, contacts, groups, templates, messages, campaigns, uploads), loaded from the
// seed file, with the lookups and JSON shapes the endpoints share.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern VAR = Pattern.compile("\\{\\{\\s*(\\d+)\\s*\\}\\}");

    static class Entity { int id; }

    static final class User extends Entity { String name, email, phone, role, password; }

    static final class Contact extends Entity {
        String name, phone, email, tags, status = "active", createdAt;
        final Set<Integer> groupIds = new LinkedHashSet<>();
    }

    static final class Group extends Entity { String name, description, createdAt; }

    static final class Template extends Entity {
        String name, language, category, status, headerText, body, footer, metaId, createdAt;
        double charge;

        int variablesCount() { return countVars(body); }
    }

    static final class Message extends Entity {
        int contactId;
        Integer campaignId;
        String direction, type, text, status, source, templateName, mediaUrl, fileName;
        String createdAt, sentAt, deliveredAt, readAt, failedAt;
        double charge;

        boolean unread() { return "INCOMING".equals(direction) && readAt == null; }
    }

    static final class Recipient {
        int contactId;
        String name, phone, status, sentAt, deliveredAt, error;
    }

    static final class Campaign extends Entity {
        int templateId;
        String name, category, templateName, status, message, tags;
        String scheduledAt, startedAt, completedAt, createdAt;
        final List<Recipient> recipients = new ArrayList<>();

        int count(String... statuses) {
            int n = 0;
            for (Recipient r : recipients) for (String s : statuses) if (s.equals(r.status)) n++;
            return n;
        }
    }

    static final class Upload { byte[] bytes; String contentType; }

    // ── state ──────────────────────────────────────────────────────
    int tenantId;
    User user;
    double balance, totalCredited, totalDebited;
    String currency;
    JsonObject whatsapp, subscription;
    JsonArray plans;
    final Map<String, Double> rates = new HashMap<>();
    final Set<String> tokens = new HashSet<>();
    final List<Contact> contacts = new ArrayList<>();
    final List<Group> groups = new ArrayList<>();
    final List<Template> templates = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Campaign> campaigns = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();

    /** Clears everything and loads the first state from the seed file. */
    void load(String seedPath) throws IOException {
        JsonObject s = new JsonParser().parse(
                new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        tokens.clear(); contacts.clear(); groups.clear(); templates.clear();
        messages.clear(); campaigns.clear(); uploads.clear(); rates.clear();

        tenantId = s.get("tenant_id").getAsInt();
        JsonObject u = s.getAsJsonObject("user");
        user = new User();
        user.id = u.get("id").getAsInt();
        user.name = str(u, "name"); user.email = str(u, "email"); user.phone = str(u, "phone");
        user.role = str(u, "role"); user.password = str(u, "password");

        JsonObject w = s.getAsJsonObject("wallet");
        balance = w.get("balance").getAsDouble();
        totalCredited = w.get("total_credited").getAsDouble();
        totalDebited = w.get("total_debited").getAsDouble();
        currency = str(w, "currency");
        whatsapp = s.getAsJsonObject("whatsapp");
        plans = s.getAsJsonArray("plans");
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("template_rates").entrySet())
            rates.put(e.getKey(), e.getValue().getAsDouble());

        JsonObject sub = s.getAsJsonObject("subscription").deepCopy();
        LocalDate start = LocalDate.now().minusDays(sub.remove("started_days_ago").getAsInt());
        sub.addProperty("start_date", start.toString());
        sub.addProperty("end_date", start.plusDays(sub.remove("period_days").getAsInt()).toString());
        subscription = sub;

        for (JsonElement e : s.getAsJsonArray("templates")) {
            JsonObject o = e.getAsJsonObject();
            Template t = new Template();
            t.id = o.get("id").getAsInt();
            t.name = str(o, "name"); t.language = str(o, "language"); t.category = str(o, "category");
            t.status = str(o, "status"); t.headerText = str(o, "header_text"); t.body = str(o, "body");
            t.footer = str(o, "footer"); t.charge = o.get("per_message_charge").getAsDouble();
            t.createdAt = daysAgo(o);
            if ("APPROVED".equals(t.status)) t.metaId = "stub-tpl-" + t.id;
            templates.add(t);
        }
        for (JsonElement e : s.getAsJsonArray("groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group();
            g.id = o.get("id").getAsInt();
            g.name = str(o, "name"); g.description = str(o, "description"); g.createdAt = daysAgo(o);
            groups.add(g);
        }
        for (JsonElement e : s.getAsJsonArray("contacts")) {
            JsonObject o = e.getAsJsonObject();
            Contact c = new Contact();
            c.id = o.get("id").getAsInt();
            c.name = str(o, "name"); c.phone = digits(str(o, "phone")); c.email = str(o, "email");
            c.tags = str(o, "tags"); c.createdAt = daysAgo(o);
            for (JsonElement g : o.getAsJsonArray("group_ids")) c.groupIds.add(g.getAsInt());
            contacts.add(c);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String daysAgo(JsonObject o) {
        JsonElement e = o.get("created_days_ago");
        return LocalDateTime.now().minusDays(e == null ? 0 : e.getAsInt()).format(TS);
    }

    // ── small helpers ──────────────────────────────────────────────
    static String now() { return LocalDateTime.now().format(TS); }

    static String today() { return LocalDate.now().toString(); }

    static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

    static double round2(double v) { return Math.round(v * 100.0) / 100.0; }

    static String initial(String name) {
        return name == null || name.trim().isEmpty() ? "?" : name.trim().substring(0, 1).toUpperCase();
    }

    /** Number of distinct {{n}} variables in a template body. */
    static int countVars(String body) {
        Set<String> seen = new TreeSet<>();
        Matcher m = VAR.matcher(body == null ? "" : body);
        while (m.find()) seen.add(m.group(1));
        return seen.size();
    }

    /** The body with {{n}} replaced by the n-th parameter (1-based); unknown ones stay. */
    static String fill(String body, List<String> params) {
        Matcher m = VAR.matcher(body == null ? "" : body);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int n = Integer.parseInt(m.group(1));
            String v = n >= 1 && n <= params.size() ? params.get(n - 1) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        return m.appendTail(sb).toString();
    }

    static <T extends Entity> int nextId(List<T> list) {
        int max = 0;
        for (T t : list) max = Math.max(max, t.id);
        return max + 1;
    }

    static <T extends Entity> T byId(List<T> list, int id) {
        for (T t : list) if (t.id == id) return t;
        return null;
    }

    // ── contacts and messages ──────────────────────────────────────
    Contact contactByPhone(String phoneDigits) {
        for (Contact c : contacts) if (c.phone.equals(phoneDigits)) return c;
        return null;
    }

    Contact addContact(String name, String phoneDigits) {
        Contact c = new Contact();
        c.id = nextId(contacts);
        c.name = name != null && !name.trim().isEmpty() ? name.trim() : phoneDigits;
        c.phone = phoneDigits;
        c.tags = "";
        c.createdAt = now();
        contacts.add(c);
        return c;
    }

    /** The contact holding this number, created when the number is new. */
    Contact ensureContact(String phoneDigits, String name) {
        Contact c = contactByPhone(phoneDigits);
        return c != null ? c : addContact(name, phoneDigits);
    }

    /** Stores a message: OUTGOING ones as "sent", INCOMING ones as unread "received". */
    Message addMessage(Contact c, String direction, String type, String text, String source) {
        Message m = new Message();
        m.id = messages.isEmpty() ? 1 : messages.get(messages.size() - 1).id + 1;
        m.contactId = c.id;
        m.direction = direction;
        m.type = type;
        m.text = text;
        m.source = source;
        m.createdAt = now();
        boolean out = "OUTGOING".equals(direction);
        m.status = out ? "sent" : "received";
        if (out) m.sentAt = m.createdAt;
        messages.add(m);
        return m;
    }

    /** Takes money from the wallet; false (and nothing taken) when the balance is short. */
    boolean debit(double amount) {
        if (balance + 1e-9 < amount) return false;
        balance = round2(balance - amount);
        totalDebited = round2(totalDebited + amount);
        return true;
    }

    int memberCount(int groupId) {
        int n = 0;
        for (Contact c : contacts) if (c.groupIds.contains(groupId)) n++;
        return n;
    }

    // ── JSON shapes ────────────────────────────────────────────────
    JsonObject messageJson(Message m) {
        Contact c = byId(contacts, m.contactId);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("direction", m.direction);
        o.addProperty("type", m.type);
        o.addProperty("message", m.text);
        o.addProperty("status", m.status);
        o.addProperty("source", m.source);
        o.addProperty("wallet_charge", m.charge);
        o.addProperty("template_name", m.templateName);
        o.addProperty("meta_message_id", "wamid.stub." + m.id);
        o.addProperty("media_url", m.mediaUrl);
        o.addProperty("file_name", m.fileName);
        o.addProperty("campaign_id", m.campaignId);
        o.addProperty("created_at", m.createdAt);
        o.addProperty("sent_at", m.sentAt);
        o.addProperty("delivered_at", m.deliveredAt);
        o.addProperty("read_at", m.readAt);
        o.addProperty("failed_at", m.failedAt);
        JsonObject co = new JsonObject();
        co.addProperty("id", c.id);
        co.addProperty("name", c.name);
        co.addProperty("phone", c.phone);
        o.add("contact", co);
        return o;
    }

    static JsonObject contactJson(Contact c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("phone", c.phone);
        o.addProperty("email", c.email);
        o.addProperty("tags", c.tags);
        o.addProperty("status", c.status);
        o.addProperty("created_at", c.createdAt);
        return o;
    }

    static JsonObject templateJson(Template t) {
        boolean header = t.headerText != null && !t.headerText.isEmpty();
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("language", t.language);
        o.addProperty("category", t.category);
        o.addProperty("status", t.status);
        o.addProperty("header_type", header ? "TEXT" : null);
        o.addProperty("header_text", header ? t.headerText : null);
        o.addProperty("body_text", t.body);
        o.addProperty("footer_text", t.footer);
        o.addProperty("variables_count", t.variablesCount());
        o.addProperty("has_media_header", false);
        o.addProperty("per_message_charge", t.charge);
        o.addProperty("meta_template_id", t.metaId);
        o.addProperty("created_at", t.createdAt);
        return o;
    }

    static JsonObject campaignJson(Campaign c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("category", c.category);
        o.addProperty("template_id", c.templateId);
        o.addProperty("template_name", c.templateName);
        o.addProperty("status", c.status);
        o.addProperty("message", c.message);
        o.addProperty("total_recipients", c.recipients.size());
        o.addProperty("sent_count", c.count("sent", "delivered", "read"));
        o.addProperty("delivered_count", c.count("delivered", "read"));
        o.addProperty("read_count", c.count("read"));
        o.addProperty("failed_count", c.count("failed"));
        o.addProperty("scheduled_at", c.scheduledAt);
        o.addProperty("started_at", c.startedAt);
        o.addProperty("completed_at", c.completedAt);
        o.addProperty("created_at", c.createdAt);
        o.addProperty("tags", c.tags);
        return o;
    }
}
