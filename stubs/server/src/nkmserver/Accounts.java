package nkmserver;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * The start-up check, login and the balances.
 * Part of the replacement server (a stand-in, see README).
 */
class Accounts {

    static void register(Server s) {
        s.add("wupdate", r -> {
            JsonObject user = new JsonObject();
            user.addProperty("construct", Db.s(r.db.state, "construct"));
            JsonObject reply = new JsonObject();
            reply.add("user", user);
            return reply.toString();
        });

        s.add("login", r -> {
            JsonObject u = r.db.user(r.f("chdid"));
            JsonObject user = new JsonObject();
            if (u == null || !Db.s(u, "password").equals(r.f("logpass"))) {
                user.addProperty("status", "0");
                user.addProperty("message", "Invalid Mobile Number Or Password..!");
            } else if ("1".equals(Db.s(u, "blocked"))) {
                user.addProperty("status", "0");
                user.addProperty("message", "Your Account Has Been Blocked Please Contact To Admin..!");
            } else {
                u.addProperty("token", UUID.randomUUID().toString());
                u.addProperty("devid", r.f("devid"));
                user.addProperty("status", "1");
                for (String key : new String[]{"mobile1", "usertype", "token", "name", "allow_fos",
                        "adminallow_fos", "allow_utilitybill"}) {
                    user.addProperty(key, Db.s(u, key));
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("user", user);
            return reply.toString();
        });

        s.add("cont", r -> {
            JsonObject u = r.user();
            JsonObject reply = new JsonObject();
            reply.addProperty("notification", Db.s(r.db.state, "notification"));
            reply.addProperty("blocked", Db.s(u, "blocked"));
            reply.addProperty("balance", Db.money(Db.num(u, "balance")));
            reply.addProperty("exbalance", Db.money(Db.num(u, "exbalance")));
            return reply.toString();
        });

        // The villages and post offices of a pincode, for the sign-up and dealer forms.
        s.add("vilsea", r -> {
            com.google.gson.JsonArray villages = new com.google.gson.JsonArray();
            for (JsonObject v : r.db.where("villages", "pincode", r.f("vilpin"))) {
                villages.add(v);
            }
            JsonObject reply = new JsonObject();
            reply.add("village_posts", villages);
            return reply.toString();
        });
    }
}
