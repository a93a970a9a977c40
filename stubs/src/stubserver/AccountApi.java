// Stand-in for the app's PHP backend, for tests and local runs: login, change of password,
// the dashboard summary and the plans list.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

final class AccountApi {

    private final Store st;

    AccountApi(Store st) { this.st = st; }

    /** POST login.php {email, password}: a fresh token and the user, or 401. */
    Reply login(Req r) {
        String email = r.str("email"), password = r.str("password");
        if (email == null || password == null) return Reply.fail(401, "Email and password are required");
        if (!email.equalsIgnoreCase(st.user.email) || !password.equals(st.user.password))
            return Reply.fail(401, "Invalid email or password");
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.add(token);
        JsonObject u = new JsonObject();
        u.addProperty("id", st.user.id);
        u.addProperty("name", st.user.name);
        u.addProperty("email", st.user.email);
        u.addProperty("phone", st.user.phone);
        return Reply.ok("Login successful").with("token", token).with("user", u);
    }

    /** POST change-passwordn.php {current_password, new_password, confirm_password?}. */
    Reply changePassword(Req r) {
        String current = r.str("current_password"), next = r.str("new_password");
        String confirm = r.str("confirm_password");
        if (current == null || !current.equals(st.user.password))
            return Reply.fail(400, "Current password is incorrect");
        if (next == null) return Reply.fail(400, "New password is required");
        if (r.json.has("confirm_password") && !next.equals(confirm))
            return Reply.fail(400, "New password and confirmation do not match");
        st.user.password = next;
        return Reply.ok("Password changed");
    }

    /** GET dashboard.php: user, stats, wallet, plan, WhatsApp number. */
    Reply dashboard() {
        JsonObject user = new JsonObject();
        user.addProperty("id", st.user.id);
        user.addProperty("name", st.user.name);
        user.addProperty("email", st.user.email);
        user.addProperty("phone", st.user.phone);
        user.addProperty("role", st.user.role);

        int sent = 0, delivered = 0, read = 0, failed = 0, received = 0;
        double todaySpend = 0;
        Set<Integer> talkedTo = new HashSet<>();
        String today = Store.today();
        for (Store.Message m : st.messages) {
            talkedTo.add(m.contactId);
            if ("INCOMING".equals(m.direction)) { received++; continue; }
            switch (m.status) {
                case "read": read++; delivered++; sent++; break;
                case "delivered": delivered++; sent++; break;
                case "sent": sent++; break;
                case "failed": failed++; break;
                default: break;
            }
            if (m.createdAt.startsWith(today)) todaySpend += m.charge;
        }
        String weekAgo = LocalDateTime.now().minusDays(7).format(Store.TS);
        int newContacts = 0;
        for (Store.Contact c : st.contacts) if (c.createdAt.compareTo(weekAgo) >= 0) newContacts++;
        int approved = 0;
        for (Store.Template t : st.templates) if ("APPROVED".equals(t.status)) approved++;

        JsonObject stats = new JsonObject();
        stats.addProperty("messages_sent", sent);
        stats.addProperty("messages_delivered", delivered);
        stats.addProperty("messages_read", read);
        stats.addProperty("messages_failed", failed);
        stats.addProperty("messages_received", received);
        stats.addProperty("total_conversations", talkedTo.size());
        stats.addProperty("total_contacts", st.contacts.size());
        stats.addProperty("new_contacts_7d", newContacts);
        stats.addProperty("campaigns_total", st.campaigns.size());
        stats.addProperty("templates_approved", approved);
        stats.addProperty("templates_total", st.templates.size());

        JsonObject wallet = new JsonObject();
        wallet.addProperty("balance", st.balance);
        wallet.addProperty("total_credited", st.totalCredited);
        wallet.addProperty("total_debited", st.totalDebited);
        wallet.addProperty("currency", st.currency);
        wallet.addProperty("today_spend", Store.round2(todaySpend));

        JsonObject sub = st.subscription, plan = new JsonObject();
        JsonObject p = planById(sub.get("plan_id").getAsInt());
        plan.add("id", sub.get("plan_id"));
        plan.add("slug", p.get("slug"));
        plan.add("name", p.get("name"));
        for (String k : new String[]{"type", "status", "start_date", "end_date", "billing_cycle", "amount", "meta_billing"})
            plan.add(k, sub.get(k));

        return Reply.ok(null).with("tenant_id", st.tenantId).with("user", user).with("stats", stats)
                .with("wallet", wallet).with("plan", plan).with("whatsapp", st.whatsapp.deepCopy())
                .with("balance", st.balance);
    }

    /** GET plans.php: every plan, and the current one. */
    Reply plans() {
        JsonObject sub = st.subscription, current = new JsonObject();
        current.add("plan_id", sub.get("plan_id"));
        current.add("plan_name", planById(sub.get("plan_id").getAsInt()).get("name"));
        current.add("end_date", sub.get("end_date"));
        current.add("status", sub.get("status"));
        return Reply.ok(null).with("count", st.plans.size()).with("current_plan", current)
                .with("plans", st.plans.deepCopy());
    }

    private JsonObject planById(int id) {
        for (JsonElement e : st.plans)
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return new JsonObject();
    }
}
