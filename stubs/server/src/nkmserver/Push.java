package nkmserver;

import com.google.gson.JsonObject;

/**
 * The push registrations (rows mobile, regid in "registrations"): a logged-in user's mobile with
 * the device's registration id keeps it, an id sent alone (unregistration) removes it. Delivering
 * pushes is Google's job and is not done.
 * Part of the replacement server (a stand-in, see README).
 */
class Push {

    static void register(Server s) {
        s.add("register_gcm", r -> {
            String regid = r.f("regid");
            if (r.f("chdid").isEmpty()) {
                for (JsonObject row : r.db.where("registrations", "regid", regid)) {
                    r.db.list("registrations").remove(row);
                }
                return "Unregistered";
            }
            String mobile = Db.s(r.user(), "mobile1");
            JsonObject row = r.db.find("registrations", "mobile", mobile);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("mobile", mobile);
                r.db.list("registrations").add(row);
            }
            row.addProperty("regid", regid);
            return "Registered";
        });
    }
}
