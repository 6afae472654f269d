package nkmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * Forgot password (OTP), the profile, the login and transaction passwords, the recharge settings,
 * the price list, complaints and feedback.
 * Part of the replacement server (a stand-in, see README).
 */
class Profile {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The price list's segments, in the reply's keys. */
    private static final String[] SEGMENTS = {"mobileprepaid", "dth", "dthactivation", "landline", "gas",
            "electricity", "insurance", "mobilepostpaid", "moneytransfer"};

    static void register(Server s) {
        // Step 0: the mobile number; an OTP is made and kept on the user. Sending the SMS is the
        // phone network's job, so the text that would be sent is printed.
        s.add("UFPASS", r -> {
            JsonObject u = r.db.user(r.f("fno"));
            JsonObject fp = new JsonObject();
            if (u == null) {
                fp.addProperty("status", "0");
            } else {
                String otp = String.format("%06d", RANDOM.nextInt(1000000));
                u.addProperty("otp", otp);
                u.addProperty("otp_checked", "0");
                System.out.println("SMS to " + Db.s(u, "mobile1") + ": Dear User Your NKM Recharge OTP is " + otp
                        + ". Do not share it with anyone.");
                fp.addProperty("status", "1");
                fp.addProperty("dealerId", Db.s(u, "id"));
            }
            JsonObject reply = new JsonObject();
            reply.add("forgotpassword", fp);
            return reply.toString();
        });

        // step1 checks the OTP (TXTO); step2 sets the new password (NPASS, confirmed by RPASS)
        // once the OTP was checked, and uses the OTP up.
        s.add("Fchng", r -> {
            JsonObject u = r.db.find("users", "id", r.f("DEID"));
            JsonObject cp = new JsonObject();
            cp.addProperty("status", "0");
            if (u == null || Db.s(u, "otp").isEmpty()) {
                cp.addProperty("success", "Please Request A New OTP..!");
            } else if ("step1".equals(r.f("STP"))) {
                if (Db.s(u, "otp").equals(r.f("TXTO"))) {
                    u.addProperty("otp_checked", "1");
                    cp.addProperty("status", "1");
                    cp.addProperty("success", "OTP Verified..!");
                    cp.addProperty("dealerId", Db.s(u, "id"));
                    cp.addProperty("utype", Db.s(u, "usertype"));
                } else {
                    cp.addProperty("success", "Invalid OTP..!");
                }
            } else if ("step2".equals(r.f("STP")) && "1".equals(Db.s(u, "otp_checked"))
                    && r.f("utype").equals(Db.s(u, "usertype"))) {
                if (r.f("NPASS").isEmpty() || !r.f("NPASS").equals(r.f("RPASS"))) {
                    cp.addProperty("success", "Confirm Password Does Not Match..!");
                } else {
                    u.addProperty("password", r.f("NPASS"));
                    u.remove("otp");
                    u.remove("otp_checked");
                    cp.addProperty("status", "1");
                    cp.addProperty("success", "Password Changed Successfully..!");
                }
            } else {
                cp.addProperty("success", "Please Verify The OTP First..!");
            }
            JsonObject reply = new JsonObject();
            reply.add("changepassword", cp);
            return reply.toString();
        });

        s.add("uprof", r -> {
            JsonObject u = r.user();
            JsonObject user = new JsonObject();
            for (String key : new String[]{"firm_name", "contact_person_first_name", "mobile1", "address1"}) {
                user.addProperty(key, Db.s(u, key));
            }
            JsonObject reply = new JsonObject();
            reply.add("user", user);
            return reply.toString();
        });

        s.add("chps", r -> changePassword(r, "password", "Password"));
        s.add("chpstr", r -> changePassword(r, "trans_password", "Transaction Password"));

        // The recharge settings: saved once the transaction password (chop) is checked.
        s.add("ckchpts", r -> {
            JsonObject u = r.user();
            JsonObject user = new JsonObject();
            user.addProperty("id", Db.s(u, "id"));
            if (Db.s(u, "trans_password").equals(r.f("chop"))) {
                u.addProperty("use_trans_pass", r.f("use_trans_pass"));
                u.addProperty("use_id_conf", r.f("use_id_conf"));
                user.addProperty("message", "Settings saved successfully..!");
            } else {
                user.addProperty("message", "Invalid Transaction Password..!");
            }
            JsonObject reply = new JsonObject();
            reply.add("user", user);
            return reply.toString();
        });

        // The price list: the seed's products grouped by segment, with the discount of the
        // user's type.
        s.add("plist", r -> {
            JsonObject u = r.user();
            JsonObject prices = r.db.state.getAsJsonObject("price_list");
            JsonObject reply = new JsonObject();
            reply.addProperty("effective_from", Db.s(prices, "effective_from"));
            for (String segment : SEGMENTS) {
                reply.add(segment, new JsonArray());
            }
            for (JsonElement e : prices.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("name", Db.s(p, "name"));
                row.addProperty("discountType", Db.s(p, "discountType"));
                row.addProperty("discount_dealer", Db.s(p.getAsJsonObject("discount"), Db.s(u, "usertype")));
                reply.getAsJsonArray(Db.s(p, "segment")).add(row);
            }
            return reply.toString();
        });

        s.add("compl", r -> record(r, "complains", "Your Complain Registered Successfully..!"));
        s.add("feed", r -> record(r, "feedbacks", "Thank You For Your Feedback..!"));

        s.add("complist", r -> {
            JsonObject u = r.user();
            JsonArray list = new JsonArray();
            for (JsonObject c : r.db.where("complains", "user_id", Db.s(u, "id"))) {
                JsonObject row = c.deepCopy();
                row.remove("id");
                row.remove("user_id");
                list.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.add("complains", list);
            return reply.toString();
        });
    }

    /** Sets a password of the logged-in user after checking the old one (chop); plain text reply. */
    private static String changePassword(Req r, String key, String what) {
        JsonObject u = r.user();
        if (!Db.s(u, key).equals(r.f("chop"))) {
            return "Old " + what + " Does Not Match..!";
        }
        u.addProperty(key, r.f("chnp"));
        return what + " Changed Successfully..!";
    }

    /** Records a complaint or feedback of the logged-in user; plain text reply. */
    private static String record(Req r, String list, String done) {
        JsonObject u = r.user();
        if (r.f("subject").isEmpty() || r.f("description").isEmpty()) {
            return "Please Fill All The Fields..!";
        }
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Db.s(u, "id"));
        row.addProperty("subject", r.f("subject"));
        row.addProperty("description", r.f("description"));
        if (list.equals("complains")) {
            row.addProperty("reply", "");
            row.addProperty("status", "p");
            row.addProperty("request_date", Db.now());
            row.addProperty("close_date", "");
        } else {
            row.addProperty("created_at", Db.now());
        }
        r.db.insert(list, row);
        return done;
    }
}
