package nkmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * The recharges: the download of operators, products and states (both wallets'), the recharge itself
 * (transaction password, wallet, deduction, record), offers, DTH customer info, the default state,
 * status search, history, held recharges, reversal requests, heavy refresh and the statement.
 * Recharges are kept in "recharges" (status s/p/f/r/a; hold "1" while held), wallet movements in
 * "ledger", one row per change with the wallet's closing balance.
 * Part of the replacement server (a stand-in, see README).
 */
class Recharges {

    static void register(Server s) {
        s.add("rechdata", r -> {
            r.user();
            JsonObject reply = new JsonObject();
            reply.add("operators", r.db.list("operators"));
            reply.add("products", r.db.list("products"));
            reply.add("states", r.db.list("states"));
            return reply.toString();
        });

        s.add("rechc", r -> {
            JsonObject u = r.user();
            JsonObject p = r.db.find("products", "id", r.f("rechdisid"));
            String wallet = r.f("refwallet");
            if (!Db.s(u, "trans_password").equals(r.f("logpass"))) {
                return result("failed", "Invalid Transaction Password..!");
            }
            if (p == null || !Db.s(p, "company_id").equals(r.f("rechcmpid")) || !Db.s(p, "wallet_type").equals(wallet)
                    || !Db.s(p, "segment").equalsIgnoreCase(r.f("segm")) || r.f("rechvc").isEmpty()) {
                return result("failed", "Invalid Recharge Details..!");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.f("rechamnt"));
            } catch (NumberFormatException e) {
                amount = BigDecimal.ZERO;
            }
            if (amount.signum() <= 0) {
                return result("failed", "Please Enter Valid Amount..!");
            }
            if (amount.compareTo(Db.num(u, Db.balanceKey(wallet))) > 0) {
                return result("failed", "Insufficient Balance In Your Wallet..!");
            }
            JsonObject rc = new JsonObject();
            rc.addProperty("user_id", Db.s(u, "id"));
            for (String[] k : new String[][]{{"vc_id", "rechvc"}, {"mobile", "rechm"}, {"company_id", "rechcmpid"},
                    {"product_id", "rechdisid"}, {"segment", "segm"}, {"wallet_type", "refwallet"}, {"remark", "remark"},
                    {"remark2", "remark2"}, {"lat", "lat"}, {"longi", "longi"}}) {
                rc.addProperty(k[0], r.f(k[1]));
            }
            rc.addProperty("product", Db.s(p, "name"));
            rc.addProperty("amount", Db.money(amount));
            rc.addProperty("status", "s");
            rc.addProperty("created_at", Db.now());
            r.db.insert("recharges", rc);
            rc.addProperty("transaction_id", "TXN" + (1000 + Integer.parseInt(Db.s(rc, "id"))));
            r.db.move(u, wallet, amount.negate(), "Recharge of " + Db.s(p, "name") + " to " + r.f("rechvc")
                    + ", Txn Id " + Db.s(rc, "transaction_id"));
            return result("success", "Recharge Successful: Rs " + Db.money(amount) + " to " + r.f("rechvc")
                    + ", Txn Id " + Db.s(rc, "transaction_id") + "..!");
        });

        // The operator's plans; the number is in the path but the plans are the operator's.
        s.add("roff", r -> {
            r.user();
            JsonObject reply = new JsonObject();
            reply.add("records", rows(r.db, "offers", "company_id", r.rest.split("/")[0]));
            return reply.toString();
        });

        s.add("rechcinfo", r -> {
            String[] path = r.rest.split("/", 2);
            JsonObject c = null;
            for (JsonObject o : r.db.where("dth_customers", "company_id", path[0])) {
                if (path.length > 1 && path[1].equals(Db.s(o, "vc_id"))) {
                    c = o.deepCopy();
                }
            }
            if (c == null) {
                c = new JsonObject();
            }
            c.addProperty("message", c.has("vc_id") ? "Customer details found." : "Customer details not found.");
            JsonObject reply = new JsonObject();
            reply.add("customer", c);
            return reply.toString();
        });

        // The default state: that of the operator of the user's last electricity recharge.
        s.add("rechcstateid", r -> {
            JsonObject u = r.user(), state = null;
            for (JsonObject rc : r.db.where("recharges", "user_id", Db.s(u, "id"))) {
                JsonObject op = r.db.find("operators", "id", Db.s(rc, "company_id"));
                if ("Electricity".equalsIgnoreCase(Db.s(rc, "segment")) && op != null) {
                    state = r.db.find("states", "id", Db.s(op, "state_id"));
                }
            }
            return result(state == null ? "" : Db.s(state, "id"), state == null ? "" : Db.s(state, "name"));
        });

        s.add("repo", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject rc : mine(r)) {
                if (!r.f("rechvc").isEmpty() && (r.f("rechvc").equals(Db.s(rc, "vc_id")) || r.f("rechvc").equals(Db.s(rc, "mobile")))) {
                    list.add(pick(rc, "transaction_id", "product", "amount", "created_at", "wallet_type", "status"));
                }
            }
            return listReply("recharges", list);
        });

        s.add("udash", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject rc : mine(r)) {
                list.add(pick(rc, "vc_id", "product", "amount", "created_at", "wallet_type", "status"));
            }
            return listReply("recharges", list);
        });

        s.add("rchold", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject rc : mine(r)) {
                if ("1".equals(Db.s(rc, "hold"))) {
                    JsonObject o = pick(rc, "id", "vc_id", "amount", "created_at", "wallet_type");
                    o.addProperty("product_name", Db.s(rc, "product"));
                    list.add(o);
                }
            }
            return listReply("recharges", list);
        });

        s.add("rcact", r -> held(r, true));
        s.add("rccnl", r -> held(r, false));

        s.add("reve_stat", r -> {
            JsonObject u = r.user();
            JsonArray list = new JsonArray();
            for (JsonObject rv : r.db.where("reversals", "user_id", Db.s(u, "id"))) {
                JsonObject rc = r.db.find("recharges", "id", Db.s(rv, "recharge_id"));
                JsonObject o = pick(rc, "vc_id", "wallet_type", "product", "amount");
                o.add("request_date", rv.get("request_date"));
                o.add("status", rv.get("status"));
                list.add(o);
            }
            return listReply("reversal_status", list);
        });

        s.add("rechref", r -> {
            JsonObject u = r.user();
            JsonObject op = r.db.find("operators", "id", r.f("rechcmpid"));
            if (!Db.s(u, "trans_password").equals(r.f("logpass"))) {
                return result("failed", "Invalid Transaction Password..!");
            }
            if (op == null || !"DTH".equals(Db.s(op, "segment")) || r.f("rechvc").isEmpty()) {
                return result("failed", "Invalid Company Or VC ID..!");
            }
            JsonObject hr = new JsonObject();
            hr.addProperty("user_id", Db.s(u, "id"));
            hr.addProperty("company_id", Db.s(op, "id"));
            hr.addProperty("vc_id", r.f("rechvc"));
            hr.addProperty("created_at", Db.now());
            r.db.insert("heavy_refreshes", hr);
            return result("success", "Heavy Refresh Request Sent For " + Db.s(op, "brand_name") + " VC ID " + r.f("rechvc") + "..!");
        });

        // The statement of a wallet between two dates (yyyy-MM-dd): the opening and closing
        // balances are worked back from the wallet's balance now through the ledger's later rows.
        s.add("frac", r -> {
            JsonObject u = r.user();
            String wallet = r.f("refwallet");
            LocalDate from = LocalDate.parse(r.f("date_from")), to = LocalDate.parse(r.f("date_to"));
            BigDecimal now = Db.num(u, Db.balanceKey(wallet)), sinceFrom = BigDecimal.ZERO, afterTo = BigDecimal.ZERO;
            BigDecimal credit = BigDecimal.ZERO, debit = BigDecimal.ZERO;
            JsonArray account = new JsonArray();
            for (JsonObject e : r.db.where("ledger", "user_id", Db.s(u, "id"))) {
                LocalDate d = LocalDate.parse(Db.s(e, "created_at").substring(0, 10), DateTimeFormatter.ofPattern("dd-MM-yyyy"));
                BigDecimal change = Db.num(e, "amount_credit").subtract(Db.num(e, "amount_debit"));
                if (!wallet.equals(Db.s(e, "wallet_type")) || d.isBefore(from)) {
                    continue;
                }
                sinceFrom = sinceFrom.add(change);
                if (d.isAfter(to)) {
                    afterTo = afterTo.add(change);
                } else {
                    credit = credit.add(Db.num(e, "amount_credit"));
                    debit = debit.add(Db.num(e, "amount_debit"));
                    account.add(e);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("openingBalanceHead", Db.money(now.subtract(sinceFrom)));
            reply.addProperty("closingBalanceHead", Db.money(now.subtract(afterTo)));
            reply.addProperty("creditAmount", Db.money(credit));
            reply.addProperty("debitAmount", Db.money(debit));
            reply.add("account", account);
            return reply.toString();
        });
    }

    /** Accepts a held recharge (it goes through) or cancels it (rejected, the amount refunded). */
    private static String held(Req r, boolean accept) {
        JsonObject u = r.user();
        JsonObject rc = r.db.find("recharges", "id", r.rest);
        if (rc == null || !Db.s(rc, "user_id").equals(Db.s(u, "id")) || !"1".equals(Db.s(rc, "hold"))) {
            return result("failed", "Recharge Not Found On Hold..!");
        }
        rc.addProperty("hold", "0");
        rc.addProperty("status", accept ? "s" : "r");
        if (accept) {
            return result("success", "Recharge Accepted: Txn Id " + Db.s(rc, "transaction_id") + "..!");
        }
        r.db.move(u, Db.s(rc, "wallet_type"), Db.num(rc, "amount"), "Refund of cancelled recharge, Txn Id " + Db.s(rc, "transaction_id"));
        return result("success", "Recharge Cancelled, Rs " + Db.s(rc, "amount") + " Refunded..!");
    }

    /** The logged-in user's recharges, newest first. */
    private static java.util.List<JsonObject> mine(Req r) {
        java.util.List<JsonObject> list = r.db.where("recharges", "user_id", Db.s(r.user(), "id"));
        java.util.Collections.reverse(list);
        return list;
    }

    private static JsonArray rows(Db db, String list, String key, String value) {
        JsonArray a = new JsonArray();
        db.where(list, key, value).forEach(a::add);
        return a;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject p = new JsonObject();
        for (String k : keys) {
            p.addProperty(k, Db.s(o, k));
        }
        return p;
    }

    private static String listReply(String key, JsonArray list) {
        JsonObject reply = new JsonObject();
        reply.add(key, list);
        return reply.toString();
    }

    static String result(String status, String message) {
        JsonObject rc = new JsonObject();
        rc.addProperty("status", status);
        rc.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("recharge", rc);
        return reply.toString();
    }
}
