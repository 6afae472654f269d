package nkmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A user's dealers and FOS: list, add, edit, block/unblock (the user's "blocked" field, which login
 * checks), the FOS's balance-transfer permission, and the dealer visits recorded at a location.
 * Part of the replacement server (a stand-in, see README).
 */
class Dealers {
    static final String REGISTERED = "This Mobile Number is Already Registered..!";
    static final Random RANDOM = new Random();

    static void register(Server s) {
        s.add("mydl", r -> {
            JsonArray dealers = new JsonArray();
            for (JsonObject d : children(r, r.user(), "dealer")) {
                JsonObject o = copy(d, "id", "firm_name", "contact_person_first_name", "contact_person_last_name", "mobile1");
                o.addProperty("is_active", active(d));
                o.addProperty("balance", Db.money(Db.num(d, "balance")));
                o.addProperty("express_balance", Db.money(Db.num(d, "exbalance")));
                dealers.add(o);
            }
            JsonObject reply = new JsonObject();
            reply.add("dealers", dealers);
            return reply.toString();
        });

        s.add("myblockdl", r -> block(r, "dealer", "Dealer"));

        s.add("dldtl", r -> {
            JsonObject d = child(r, r.rest, "dealer");
            JsonObject reply = new JsonObject();
            if (d != null) {
                reply.add("dealers", copy(d, "firm_name", "contact_person_first_name", "contact_person_last_name",
                        "upfront_discount", "mobile2", "address1", "pincode", "pincode_id", "village_post_id", "village_post"));
            }
            return reply.toString();
        });

        s.add("dlupdt", r -> {
            JsonObject d = child(r, r.rest, "dealer");
            if (d == null) {
                return "Dealer Not Found..!";
            }
            JsonObject other = r.db.user(r.f("mobile2"));
            if (other != null && other != d) {
                return REGISTERED;
            }
            dealerFields(r, d);
            return "Dealer Updated Successfully..!";
        });

        s.add("adddl", r -> {
            JsonObject u = r.user();
            if (r.db.user(r.f("mobile1")) != null || r.db.user(r.f("mobile2")) != null) {
                return REGISTERED;
            }
            String password = String.format("%06d", RANDOM.nextInt(1000000));
            JsonObject d = newUser(r, u, "dealer", password);
            d.addProperty("allow_utilitybill", "1");
            dealerFields(r, d);
            return "Dealer Added Successfully..! Login details are sent to " + r.f("mobile1") + " by SMS.";
        });

        s.add("dlvisit", r -> {
            JsonObject d = child(r, r.rest, "dealer");
            if (d == null) {
                return "Dealer Not Found..!";
            }
            if (r.f("lat").isEmpty() || r.f("longi").isEmpty()) {
                return "Location Not Found..!";
            }
            JsonObject visit = new JsonObject();
            visit.addProperty("lat", r.f("lat"));
            visit.addProperty("longi", r.f("longi"));
            visit.addProperty("dealer_id", Db.s(d, "id"));
            visit.addProperty("user_id", Db.s(r.user(), "id"));
            visit.addProperty("created_at", Db.now());
            r.db.insert("dealer_visits", visit);
            return "Visit To " + Db.s(d, "firm_name") + " Recorded Successfully..!";
        });

        s.add("myfos", r -> {
            JsonObject u = r.user();
            JsonArray fos = new JsonArray();
            for (JsonObject f : children(r, u, "fos")) {
                JsonObject o = copy(f, "id", "username", "contact_person_title", "contact_person_first_name",
                        "contact_person_last_name", "mobile1", "created_at", "allow_bal_transfer");
                o.addProperty("is_active", active(f));
                fos.add(o);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("allow_fos", Db.s(u, "allow_fos"));
            reply.addProperty("admin_allow_fos", Db.s(u, "adminallow_fos"));
            reply.add("fos_emps", fos);
            return reply.toString();
        });

        s.add("bfos", r -> block(r, "fos", "FOS"));

        s.add("bfostrans", r -> {
            JsonObject f = child(r, r.rest, "fos");
            if (f == null) {
                return "FOS Not Found..!";
            }
            boolean allow = "1".equals(r.f("allow_bal_transfer"));
            f.addProperty("allow_bal_transfer", allow ? "1" : "0");
            return allow ? "Balance Transfer Allowed..!" : "Balance Transfer Disallowed..!";
        });

        s.add("addfos", r -> {
            JsonObject u = r.user();
            if (!"1".equals(Db.s(u, "allow_fos")) || !"1".equals(Db.s(u, "adminallow_fos"))) {
                return "You Are Not Allowed To Add FOS..!";
            }
            if (r.db.user(r.f("mobile1")) != null) {
                return REGISTERED;
            }
            JsonObject f = newUser(r, u, "fos", r.f("password"));
            f.addProperty("allow_utilitybill", "0");
            f.addProperty("allow_bal_transfer", "0");
            f.addProperty("contact_person_title", r.f("title"));
            f.addProperty("contact_person_first_name", r.f("first_name"));
            f.addProperty("contact_person_last_name", r.f("last_name"));
            f.addProperty("username", r.f("username"));
            f.addProperty("name", r.f("first_name") + " " + r.f("last_name"));
            return "FOS Added Successfully..!";
        });
    }

    /** "1" where the user may log in, "0" where blocked. */
    static String active(JsonObject u) {
        return "1".equals(Db.s(u, "blocked")) ? "0" : "1";
    }

    static List<JsonObject> children(Req r, JsonObject parent, String usertype) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : r.db.where("users", "parent_id", Db.s(parent, "id"))) {
            if (usertype.equals(Db.s(c, "usertype"))) {
                rows.add(c);
            }
        }
        return rows;
    }

    /** The logged-in user's dealer or FOS whose id ends the path, or null. */
    static JsonObject child(Req r, String id, String usertype) {
        for (JsonObject c : children(r, r.user(), usertype)) {
            if (Db.s(c, "id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** Blocks ("is_active" 0) or unblocks the user's dealer or FOS whose id ends the path. */
    static String block(Req r, String usertype, String name) {
        JsonObject c = child(r, r.rest, usertype);
        if (c == null) {
            return name + " Not Found..!";
        }
        boolean block = "0".equals(r.f("is_active"));
        c.addProperty("blocked", block ? "1" : "0");
        return name + (block ? " Blocked" : " Unblocked") + " Successfully..!";
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, Db.s(from, k));
        }
        return o;
    }

    /** A new user under the parent, with its wallets empty; the login details go out by SMS. */
    static JsonObject newUser(Req r, JsonObject parent, String usertype, String password) {
        JsonObject n = new JsonObject();
        n.addProperty("mobile1", r.f("mobile1"));
        n.addProperty("password", password);
        n.addProperty("trans_password", String.format("%04d", RANDOM.nextInt(10000)));
        n.addProperty("usertype", usertype);
        n.addProperty("firm_name", "");
        n.addProperty("balance", "0");
        n.addProperty("exbalance", "0");
        n.addProperty("blocked", "0");
        n.addProperty("allow_fos", "0");
        n.addProperty("adminallow_fos", "1");
        n.addProperty("parent_id", Db.s(parent, "id"));
        n.addProperty("created_at", Db.now());
        r.db.insert("users", n);
        System.out.println("SMS to " + r.f("mobile1") + ": login password " + password
                + ", transaction password " + Db.s(n, "trans_password"));
        return n;
    }

    /** The dealer's fields as the add and edit forms send them. */
    static void dealerFields(Req r, JsonObject d) {
        for (String k : new String[]{"firm_name", "upfront_discount", "mobile2", "address1", "pincode", "pincode_id", "village_post_id"}) {
            d.addProperty(k, r.f(k));
        }
        d.addProperty("contact_person_first_name", r.f("first_name"));
        d.addProperty("contact_person_last_name", r.f("last_name"));
        d.addProperty("name", r.f("first_name") + " " + r.f("last_name"));
        JsonObject village = r.db.find("villages", "id", r.f("village_post_id"));
        d.addProperty("village_post", village == null ? "" : Db.s(village, "name"));
    }
}
