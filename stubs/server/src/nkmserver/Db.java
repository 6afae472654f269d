package nkmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The server's state: the seed's JSON tree, changed in memory as requests come in.
 * Part of the replacement server (a stand-in, see README).
 */
public class Db {
    private final Path seed;
    public JsonObject state;

    Db(Path seed) throws IOException {
        this.seed = seed;
        reset();
    }

    /** Loads the seed again, dropping every change. */
    public synchronized void reset() throws IOException {
        state = JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A top-level list of the state, made empty where the seed has none. */
    public JsonArray list(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    /** The rows of a list whose key has the value. */
    public List<JsonObject> where(String list, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list(list)) {
            if (value.equals(s(e.getAsJsonObject(), key))) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    public JsonObject find(String list, String key, String value) {
        List<JsonObject> rows = where(list, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public JsonObject user(String mobile) {
        return mobile.isEmpty() ? null : find("users", "mobile1", mobile);
    }

    /** Adds a row to a list under the next free "id" and returns it. */
    public JsonObject insert(String list, JsonObject row) {
        int max = 0;
        for (JsonElement e : list(list)) {
            max = Math.max(max, Integer.parseInt(s(e.getAsJsonObject(), "id")));
        }
        row.addProperty("id", String.valueOf(max + 1));
        list(list).add(row);
        return row;
    }

    public static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    public static BigDecimal num(JsonObject o, String key) {
        String v = s(o, key);
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    /** An amount as the app shows it: two decimals at most, no trailing zeros. */
    public static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** The user's field that holds a wallet: "express", or else the normal one. */
    static String balanceKey(String wallet) {
        return "express".equals(wallet) ? "exbalance" : "balance";
    }

    /**
     * Changes a user's wallet by the amount and writes the row of the "ledger" that the account
     * statement lists. Every change of a wallet goes through here.
     */
    void move(JsonObject u, String wallet, BigDecimal change, String particulars) {
        BigDecimal before = num(u, balanceKey(wallet)), after = before.add(change);
        u.addProperty(balanceKey(wallet), money(after));
        JsonObject e = new JsonObject();
        e.addProperty("user_id", s(u, "id"));
        e.addProperty("wallet_type", wallet);
        e.addProperty("particulars", particulars);
        e.addProperty("openingBalance", money(before));
        e.addProperty("amount_credit", money(change.max(BigDecimal.ZERO)));
        e.addProperty("amount_debit", money(change.negate().max(BigDecimal.ZERO)));
        e.addProperty("closing_balance", money(after));
        e.addProperty("created_at", now());
        insert("ledger", e);
    }

    public static String now() {
        return new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(new Date());
    }
}
