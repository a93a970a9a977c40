// Stand-in for the app's PHP backend, for tests and local runs: contacts (list, add, import),
// groups, templates (list, create, the provider's review via sync) and campaigns (list, detail,
// create and send).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class CatalogApi {

    private static final String[] RECIPIENT_STATES = {"pending", "sent", "delivered", "read", "failed"};
    private static final String[] CAMPAIGN_STATES = {"draft", "scheduled", "sending", "completed", "failed"};

    private final Store st;

    CatalogApi(Store st) { this.st = st; }

    // ── contacts ───────────────────────────────────────────────────

    /** GET contacts.php: by q (name, phone, email) and group_id, sorted by name, paged. */
    Reply contacts(Req r) {
        String q = r.q("q");
        Integer groupId = r.q("group_id") == null ? null : r.qInt("group_id", 0);
        List<Store.Contact> picked = new ArrayList<>();
        for (Store.Contact c : st.contacts) {
            if (groupId != null && !c.groupIds.contains(groupId)) continue;
            if (q != null && !InboxApi.matches(c, q)
                    && !(c.email != null && c.email.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))))
                continue;
            picked.add(c);
        }
        picked.sort(Comparator.comparing((Store.Contact c) -> c.name.toLowerCase(Locale.ROOT)).thenComparingInt(c -> c.id));
        Reply reply = Reply.ok(null);
        JsonArray list = new JsonArray();
        for (Store.Contact c : reply.page(picked, r.qInt("page", 1), r.qInt("limit", 20))) list.add(Store.contactJson(c));
        return reply.with("contacts", list);
    }

    /**
     * POST contacts.php. {name, phone, group_id?} adds one contact; {action:"import",
     * contacts:[{name, phone}], group_id?} adds many, skipping numbers already held.
     */
    Reply addContacts(Req r) {
        Integer groupId = r.optInt("group_id");
        if (groupId != null && Store.byId(st.groups, groupId) == null) return Reply.fail(404, "Group not found");
        if (!"import".equals(r.str("action"))) {
            String phone = Store.digits(r.str("phone"));
            if (phone.isEmpty()) return Reply.fail(400, "Phone number is required");
            if (st.contactByPhone(phone) != null) return Reply.fail(400, "A contact with phone " + phone + " already exists");
            Store.Contact c = st.addContact(r.str("name"), phone);
            if (groupId != null) c.groupIds.add(groupId);
            return Reply.ok("Contact added").with("contact_id", c.id);
        }
        JsonArray rows = r.arr("contacts");
        if (rows.size() == 0) return Reply.fail(400, "No contacts to import");
        int added = 0, skipped = 0;
        for (JsonElement e : rows) {
            JsonObject row = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String phone = Store.digits(text(row, "phone"));
            if (phone.isEmpty() || st.contactByPhone(phone) != null) { skipped++; continue; }
            Store.Contact c = st.addContact(text(row, "name"), phone);
            if (groupId != null) c.groupIds.add(groupId);
            added++;
        }
        return Reply.ok("Imported " + added + " contact" + (added == 1 ? "" : "s") + ", skipped " + skipped)
                .with("added", added).with("skipped", skipped);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    // ── groups ─────────────────────────────────────────────────────

    /** GET groupsn.php: every group with its member_count. */
    Reply groups() {
        JsonArray list = new JsonArray();
        for (Store.Group g : st.groups) {
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("name", g.name);
            o.addProperty("description", g.description);
            o.addProperty("member_count", st.memberCount(g.id));
            o.addProperty("created_at", g.createdAt);
            list.add(o);
        }
        return Reply.ok(null).with("count", list.size()).with("groups", list);
    }

    /** POST groupsn.php {action:"create", name, description?}. */
    Reply groupAction(Req r) {
        if (!"create".equals(r.str("action"))) return Reply.fail(400, "Unknown action: " + r.str("action"));
        String name = r.str("name");
        if (name == null) return Reply.fail(400, "Group name is required");
        for (Store.Group g : st.groups)
            if (g.name.equalsIgnoreCase(name)) return Reply.fail(400, "A group named '" + name + "' already exists");
        Store.Group g = new Store.Group();
        g.id = Store.nextId(st.groups);
        g.name = name;
        g.description = r.str("description");
        g.createdAt = Store.now();
        st.groups.add(g);
        return Reply.ok("Group '" + name + "' created").with("group_id", g.id);
    }

    // ── templates ──────────────────────────────────────────────────

    /** GET templates.php: all templates, or those with the given status. */
    Reply templates(Req r) {
        String status = r.q("status");
        JsonArray list = new JsonArray();
        for (Store.Template t : st.templates)
            if (status == null || status.equalsIgnoreCase(t.status)) list.add(Store.templateJson(t));
        return Reply.ok(null).with("count", list.size()).with("templates", list);
    }

    /** POST create-templaten.php: stored PENDING until a sync approves it. */
    Reply createTemplate(Req r) {
        String name = r.str("name");
        String category = r.str("category") == null ? "MARKETING" : r.str("category").toUpperCase(Locale.ROOT);
        String body = r.str("body");
        if (name == null) return Reply.fail(400, "Template name is required");
        for (Store.Template t : st.templates)
            if (t.name.equalsIgnoreCase(name)) return Reply.fail(400, "A template named '" + name + "' already exists");
        if (body == null) {
            if (!"AUTHENTICATION".equals(category)) return Reply.fail(400, "Template body is required");
            body = "{{1}} is your verification code.";
        }
        Store.Template t = new Store.Template();
        t.id = Store.nextId(st.templates);
        t.name = name;
        t.category = category;
        t.language = r.str("language") == null ? "en" : r.str("language");
        t.status = "PENDING";
        t.headerText = r.str("header_text");
        t.body = body;
        t.footer = r.str("footer");
        t.charge = st.rates.getOrDefault(category, st.rates.getOrDefault("MARKETING", 0.0));
        t.createdAt = Store.now();
        st.templates.add(t);
        return Reply.ok("Template '" + name + "' submitted for review").with("template_id", t.id);
    }

    /** POST sync-templatesn.php: the provider's review; every PENDING template becomes APPROVED. */
    Reply syncTemplates() {
        int updated = 0;
        for (Store.Template t : st.templates) {
            if ("PENDING".equals(t.status)) {
                // Every PENDING template becomes APPROVED on each sync, whereas WhatsApp's
                // template review can also reject a template or leave it pending.
                t.status = "APPROVED";
                t.metaId = "stub-tpl-" + t.id;
                updated++;
            }
        }
        return Reply.ok(updated + " template" + (updated == 1 ? "" : "s") + " approved")
                .with("synced", 0).with("updated", updated).with("not_available", 0)
                .with("total", st.templates.size());
    }

    // ── campaigns ──────────────────────────────────────────────────

    /** GET campaigns.php?id=N: one campaign with its recipients and their status counts. */
    Reply campaign(int id) {
        Store.Campaign c = Store.byId(st.campaigns, id);
        if (c == null) return Reply.fail(404, "Campaign not found");
        JsonObject counts = new JsonObject();
        for (String s : RECIPIENT_STATES) counts.addProperty(s, c.count(s));
        JsonArray list = new JsonArray();
        for (Store.Recipient rc : c.recipients) {
            JsonObject o = new JsonObject();
            o.addProperty("contact_id", rc.contactId);
            o.addProperty("name", rc.name);
            o.addProperty("phone", rc.phone);
            o.addProperty("status", rc.status);
            o.addProperty("sent_at", rc.sentAt);
            o.addProperty("delivered_at", rc.deliveredAt);
            o.addProperty("error", rc.error);
            list.add(o);
        }
        return Reply.ok(null).with("campaign", Store.campaignJson(c)).with("recipient_status", counts)
                .with("recipients", list);
    }

    /** GET campaigns.php: newest first, by status and q (name), paged, with a summary of all campaigns. */
    Reply campaigns(Req r) {
        String status = r.q("status"), q = r.q("q");
        List<Store.Campaign> picked = new ArrayList<>();
        for (Store.Campaign c : st.campaigns) {
            if (status != null && !status.equalsIgnoreCase(c.status)) continue;
            if (q != null && !c.name.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) continue;
            picked.add(c);
        }
        Collections.reverse(picked);
        Reply reply = Reply.ok(null);
        JsonArray list = new JsonArray();
        for (Store.Campaign c : reply.page(picked, r.qInt("page", 1), r.qInt("limit", 20))) list.add(Store.campaignJson(c));

        int recipients = 0, sent = 0, delivered = 0, failed = 0, recent = 0;
        String weekAgo = LocalDateTime.now().minusDays(7).format(Store.TS);
        for (Store.Campaign c : st.campaigns) {
            recipients += c.recipients.size();
            sent += c.count("sent", "delivered", "read");
            delivered += c.count("delivered", "read");
            failed += c.count("failed");
            if (c.createdAt.compareTo(weekAgo) >= 0) recent++;
        }
        int attempted = sent + failed;
        JsonObject s = new JsonObject();
        s.addProperty("total_recipients", recipients);
        s.addProperty("total_campaigns", st.campaigns.size());
        s.addProperty("new_last_7d", recent);
        s.addProperty("total_sent", sent);
        s.addProperty("total_failed", failed);
        s.addProperty("total_delivered", delivered);
        s.addProperty("failed_rate", attempted == 0 ? 0 : Math.round(failed * 1000.0 / attempted) / 10.0);
        s.addProperty("delivered_rate", attempted == 0 ? 0 : Math.round(delivered * 1000.0 / attempted) / 10.0);
        for (String state : CAMPAIGN_STATES) {
            int n = 0;
            for (Store.Campaign c : st.campaigns) if (state.equals(c.status)) n++;
            s.addProperty(state, n);
        }
        return reply.with("campaigns", list).with("summary", s);
    }

    /**
     * POST create-campaign.php: recipients from contact_ids, all_contacts, group_id and phones
     * (without repeats). Sent at once unless scheduled_at lies in the future.
     */
    Reply createCampaign(Req r) {
        String name = r.str("name");
        Integer templateId = r.optInt("template_id");
        Store.Template t = templateId == null ? null : Store.byId(st.templates, templateId);
        List<String> vars = r.strings("variables");
        if (name == null) return Reply.fail(400, "Campaign name is required");
        if (t == null) return Reply.fail(404, "Template not found");
        if (!"APPROVED".equals(t.status)) return Reply.fail(400, "Template '" + t.name + "' is " + t.status + ", not APPROVED");
        if (vars.size() < t.variablesCount())
            return Reply.fail(400, "Template '" + t.name + "' needs " + t.variablesCount() + " variable(s), got " + vars.size());

        Set<String> phones = new LinkedHashSet<>();            // digits, in first-seen order
        for (JsonElement e : r.arr("contact_ids")) {
            Store.Contact c = e.isJsonPrimitive() ? Store.byId(st.contacts, e.getAsInt()) : null;
            if (c != null) phones.add(c.phone);
        }
        if (r.bool("all_contacts")) for (Store.Contact c : st.contacts) phones.add(c.phone);
        Integer groupId = r.optInt("group_id");
        if (groupId != null) {
            if (Store.byId(st.groups, groupId) == null) return Reply.fail(404, "Group not found");
            for (Store.Contact c : st.contacts) if (c.groupIds.contains(groupId)) phones.add(c.phone);
        }
        for (String p : r.strings("phones")) if (!Store.digits(p).isEmpty()) phones.add(Store.digits(p));
        if (phones.isEmpty()) return Reply.fail(400, "No recipients: choose contacts, a group, all contacts or phones");

        double cost = Store.round2(phones.size() * t.charge);
        if (st.balance + 1e-9 < cost)
            return Reply.fail(400, "Insufficient wallet balance: need " + cost + ", have " + st.balance);
        LocalDateTime when = null;
        String scheduled = r.str("scheduled_at");
        if (scheduled != null) {
            when = parseTime(scheduled);
            if (when == null) return Reply.fail(400, "scheduled_at must look like yyyy-MM-dd HH:mm[:ss]");
        }
        boolean later = when != null && when.isAfter(LocalDateTime.now());

        Store.Campaign c = new Store.Campaign();
        c.id = Store.nextId(st.campaigns);
        c.name = name;
        c.templateId = t.id;
        c.templateName = t.name;
        c.category = t.category;
        c.message = Store.fill(t.body, vars);
        c.tags = "";
        c.createdAt = Store.now();
        c.scheduledAt = when == null ? null : when.format(Store.TS);
        for (String p : phones) {
            Store.Contact contact = st.ensureContact(p, null);
            Store.Recipient rc = new Store.Recipient();
            rc.contactId = contact.id;
            rc.name = contact.name;
            rc.phone = contact.phone;
            rc.status = "pending";
            c.recipients.add(rc);
        }
        st.campaigns.add(c);
        if (later) {
            c.status = "scheduled";
        } else {
            st.debit(cost);
            c.startedAt = Store.now();
            for (Store.Recipient rc : c.recipients) {
                Store.Message m = st.addMessage(Store.byId(st.contacts, rc.contactId), "OUTGOING", "template", c.message, "campaign");
                m.templateName = t.name;
                m.charge = t.charge;
                m.campaignId = c.id;
                // Every recipient is marked delivered as soon as its message is created, with the
                // delivery time equal to the send time; WhatsApp reports delivery later, and a
                // send can still fail.
                m.status = "delivered";
                m.deliveredAt = m.sentAt;
                rc.status = "delivered";
                rc.sentAt = m.sentAt;
                rc.deliveredAt = m.deliveredAt;
            }
            c.completedAt = Store.now();
            c.status = "completed";
        }
        String msg = later ? "Campaign scheduled for " + c.scheduledAt
                : "Campaign sent to " + phones.size() + " recipient" + (phones.size() == 1 ? "" : "s");
        return Reply.ok(msg).with("campaign_id", c.id).with("recipients", phones.size())
                .with("estimated_cost", cost).with("balance", st.balance);
    }

    private static LocalDateTime parseTime(String s) {
        String v = s.trim().replace('T', ' ');
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return LocalDateTime.parse(v, DateTimeFormatter.ofPattern(f));
            } catch (DateTimeParseException ignored) {
                // try the next form
            }
        }
        return null;
    }
}
