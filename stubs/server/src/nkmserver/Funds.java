package nkmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Funds, on the replacement server (a stand-in, see README): balance requests and their
 * accept/reject, transfers between a distributor and his dealers or FOS, the banks, and the refill
 * and reversal reports. A refill ("fund_refills": p pending, s accepted, r rejected) credits a
 * user's wallet; a reversal ("fund_reversals") takes money back from it.
 */
class Funds {

    static void register(Server s) {
        s.add("disb", r -> {
            r.user();
            JsonObject reply = new JsonObject();
            reply.add("banks", r.db.list("banks"));
            return reply.toString();
        });

        // A balance request: recorded as pending for the user's distributor (or the admin) to accept.
        s.add("refcreate", r -> {
            JsonObject u = r.user();
            BigDecimal amount = amount(r.f("refamntref"));
            if (amount == null) {
                return "Please Enter Valid Amount..!";
            }
            String disc = Db.s(u, "upfront_discount").isEmpty() ? "0" : Db.s(u, "upfront_discount");
            JsonObject row = refill(u, r.f("refpaym"), r.f("refwallet"), amount,
                    isNormal(r) ? amount.add(amount.multiply(new BigDecimal(disc)).movePointLeft(2)) : amount, "p");
            row.addProperty("bank", r.f("refbid"));
            row.addProperty("branch", r.f("refbranch"));
            row.addProperty("trans_cheque_no", r.f("reftrano"));
            row.addProperty("remark", r.f("refre"));
            r.db.insert("fund_refills", row);
            return "Your Fund Request Has Been Sent Successfully..!";
        });

        s.add("frrefill", r -> refills(r, r.db.where("fund_refills", "user_id", Db.s(r.user(), "id"))));
        s.add("frreversal", r -> reversals(r, r.db.where("fund_reversals", "user_id", Db.s(r.user(), "id"))));
        s.add("dlfund", r -> refills(r, ofChildren(r, "fund_refills", "dealer")));
        s.add("dlfundrev", r -> reversals(r, ofChildren(r, "fund_reversals", "dealer")));

        s.add("getdlreq", r -> {
            List<JsonObject> pending = new ArrayList<>();
            for (JsonObject f : ofChildren(r, "fund_refills", "dealer")) {
                if ("p".equals(Db.s(f, "status"))) {
                    pending.add(f);
                }
            }
            return refills(r, pending);
        });

        // Accept credits the dealer's wallet with amount_refill and debits the distributor's; reject
        // only marks the request.
        s.add("refacp", r -> {
            JsonObject u = r.user();
            JsonObject f = r.db.find("fund_refills", "id", r.rest);
            JsonObject dealer = f == null ? null : Dealers.child(r, Db.s(f, "user_id"), "dealer");
            if (dealer == null || !"p".equals(Db.s(f, "status"))) {
                return "Invalid Fund Request..!";
            }
            if (!Db.s(u, "trans_password").equals(r.f("logpass"))) {
                return "Invalid Transaction Password..!";
            }
            f.addProperty("remarks_by_distributor", r.f("remarks_by_distributor"));
            if (!"Accept".equalsIgnoreCase(r.f("action"))) {
                f.addProperty("status", "r");
                return "Fund Request Rejected..!";
            }
            BigDecimal amount = amount(r.f("amount_refill"));
            if (amount == null) {
                return "Please Enter Valid Amount..!";
            }
            String wallet = "express".equalsIgnoreCase(Db.s(f, "wallet_type")) ? "express" : "normal";
            if (!move(r.db, u, dealer, wallet, amount)) {
                return "Insufficient Balance..!";
            }
            f.addProperty("amount_refill", Db.money(amount));
            f.addProperty("status", "s");
            return "Fund Request Accepted Successfully..!";
        });

        s.add("getdl", r -> children(r, "dealer"));
        s.add("getfos", r -> children(r, "fos"));

        // Add fund to a dealer: in the normal wallet he gets the refill amount (what was received
        // plus his upfront discount), in the express wallet the amount received.
        s.add("refadd", r -> transfer(r, "dealer", r.f("refdlid"),
                isNormal(r) ? r.f("refamntref") : r.f("refamntdepo"), r.f("refamntdepo"), true));
        s.add("refwth", r -> transfer(r, "dealer", r.f("refdlid"), r.f("refamntdepo"), r.f("refamntdepo"), false));
        s.add("refaddfos", r -> transfer(r, "fos", r.f("reffid"), r.f("refamntref"), r.f("refamntref"), true));
        s.add("refwdfos", r -> transfer(r, "fos", r.f("reffid"), r.f("refamntref"), r.f("refamntref"), false));
    }

    /** Moves money between the logged-in user and one of his dealers or FOS, and records it. */
    private static String transfer(Req r, String type, String childId, String amountText, String received,
                                   boolean add) {
        JsonObject u = r.user();
        JsonObject c = Dealers.child(r, childId, type);
        if (c == null) {
            return "Please Select " + ("fos".equals(type) ? "FOS" : "Dealer") + "..!";
        }
        if ("fos".equals(type) && !"1".equals(Db.s(c, "allow_bal_transfer"))) {
            return "Balance Transfer Is Not Allowed For This FOS..!";
        }
        if (!Db.s(u, "trans_password").equals(r.f("password"))) {
            return "Invalid Transaction Password..!";
        }
        BigDecimal amount = amount(amountText);
        if (amount == null || (add && amount(received) == null)) {
            return "Please Enter Valid Amount..!";
        }
        String wallet = isNormal(r) ? "normal" : "express";
        if (!(add ? move(r.db, u, c, wallet, amount) : move(r.db, c, u, wallet, amount))) {
            return "Insufficient Balance..!";
        }
        if (add) {
            JsonObject row = refill(c, "transfer", r.f("refwallet"), amount(received), amount, "s");
            row.addProperty("remark", r.f("refre"));
            r.db.insert("fund_refills", row);
            return "Fund Added Successfully..!";
        }
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Db.s(c, "id"));
        row.addProperty("amount", Db.money(amount));
        row.addProperty("reason", "Withdrawn by " + Db.s(u, "name"));
        row.addProperty("remark", r.f("refre"));
        row.addProperty("wallet_type", isNormal(r) ? "normal" : "express");
        row.addProperty("created_at", Db.now());
        row.addProperty("status", "s");
        r.db.insert("fund_reversals", row);
        return "Fund Withdrawn Successfully..!";
    }

    private static boolean isNormal(Req r) {
        return !"express".equalsIgnoreCase(r.f("refwallet"));
    }

    /** A positive amount, or null where the text is none. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal a = new BigDecimal(text.trim());
            return a.signum() > 0 ? a : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Debits one wallet and credits the other's same wallet, each in the ledger; false where the payer is short. */
    private static boolean move(Db db, JsonObject from, JsonObject to, String wallet, BigDecimal amount) {
        if (Db.num(from, Db.balanceKey(wallet)).compareTo(amount) < 0) {
            return false;
        }
        db.move(from, wallet, amount.negate(), "Fund transfer to " + Db.s(to, "name"));
        db.move(to, wallet, amount, "Fund transfer from " + Db.s(from, "name"));
        return true;
    }

    private static JsonObject refill(JsonObject u, String mode, String wallet, BigDecimal received,
                                     BigDecimal refill, String status) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Db.s(u, "id"));
        row.addProperty("payment_mode", mode);
        row.addProperty("wallet_type", "express".equalsIgnoreCase(wallet) ? "express" : "normal");
        row.addProperty("amount_received", Db.money(received));
        row.addProperty("amount_refill", Db.money(refill));
        row.addProperty("request_datetime", Db.now());
        row.addProperty("status", status);
        return row;
    }

    /** The rows of a list that belong to the logged-in user's dealers (or FOS). */
    private static List<JsonObject> ofChildren(Req r, String list, String type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : r.db.list(list)) {
            if (Dealers.child(r, Db.s(e.getAsJsonObject(), "user_id"), type) != null) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    private static String children(Req r, String type) {
        JsonArray dealers = new JsonArray();
        for (JsonObject c : Dealers.children(r, r.user(), type)) {
            JsonObject d = new JsonObject();
            d.addProperty("id", Db.s(c, "id"));
            d.addProperty("firm_name", Db.s(c, "firm_name").isEmpty() ? Db.s(c, "name") : Db.s(c, "firm_name"));
            d.addProperty("mobile1", Db.s(c, "mobile1"));
            d.addProperty("balance", Db.money(Db.num(c, "balance")));
            d.addProperty("express_balance", Db.money(Db.num(c, "exbalance")));
            d.addProperty("upfront_discount", Db.s(c, "upfront_discount").isEmpty() ? "0" : Db.s(c, "upfront_discount"));
            dealers.add(d);
        }
        JsonObject reply = new JsonObject();
        reply.add("dealers", dealers);
        return reply.toString();
    }

    /** Rows with the user's firm and mobile added, newest first, under "refills". */
    private static String listed(Req r, List<JsonObject> rows, String[] keys) {
        JsonArray out = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i);
            JsonObject u = r.db.find("users", "id", Db.s(row, "user_id"));
            JsonObject o = new JsonObject();
            for (String k : keys) {
                o.addProperty(k, Db.s(row, k));
            }
            o.addProperty("firm_name", u == null ? "" : Db.s(u, "firm_name"));
            o.addProperty("mobile1", u == null ? "" : Db.s(u, "mobile1"));
            o.addProperty("upfront_discount", u == null || Db.s(u, "upfront_discount").isEmpty()
                    ? "0" : Db.s(u, "upfront_discount"));
            out.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("refills", out);
        return reply.toString();
    }

    private static String refills(Req r, List<JsonObject> rows) {
        return listed(r, rows, new String[]{"id", "trans_cheque_no", "bank", "branch", "request_datetime",
                "amount_refill", "amount_received", "payment_mode", "wallet_type", "status"});
    }

    private static String reversals(Req r, List<JsonObject> rows) {
        return listed(r, rows, new String[]{"amount", "reason", "remark", "wallet_type", "created_at", "status"});
    }
}
