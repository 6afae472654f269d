package nkmserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One request: the path after the endpoint's name, the form fields, and the raw body.
 * Part of the replacement server (a stand-in, see README).
 */
public class Req {
    public final Db db;
    public final String rest;
    public final byte[] body;
    public final String contentType;
    public final Map<String, String> form;

    Req(Db db, String rest, byte[] body, String contentType) {
        this.db = db;
        this.rest = rest;
        this.body = body;
        this.contentType = contentType;
        this.form = contentType.startsWith("multipart/") ? new java.util.HashMap<>()
                : Server.parseForm(new String(body, StandardCharsets.UTF_8));
    }

    /** A form field, "" where it was not sent. */
    public String f(String name) {
        String v = form.get(name);
        return v == null ? "" : v;
    }

    /**
     * The logged-in user that the session fields name: chdid is the user's mobile, and utype, devid
     * and tkn, where sent, must match the user's type and the device and token of the last login.
     */
    public JsonObject user() {
        JsonObject u = db.user(f("chdid"));
        if (u == null || !u.has("token")) {
            throw new Server.Refused("Invalid session, please login again..!");
        }
        if ((form.containsKey("utype") && !f("utype").equals(Db.s(u, "usertype")))
                || (form.containsKey("devid") && !f("devid").equals(Db.s(u, "devid")))
                || (form.containsKey("tkn") && !f("tkn").equals(Db.s(u, "token")))) {
            throw new Server.Refused("Invalid session, please login again..!");
        }
        return u;
    }
}
