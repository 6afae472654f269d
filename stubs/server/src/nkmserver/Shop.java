package nkmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * The shop: products paged and sorted (hot deals, a subcategory, a search), one product's details,
 * favourites, the cart, orders paid from the normal wallet, the shipping address and invoices.
 * Images and invoices are addressed on this server; an image that it does not hold fails to load.
 * Part of the replacement server (a stand-in, see README).
 */
class Shop {
    static final int PAGE_SIZE = 8;

    static void register(Server s) {
        s.add("allhpop", r -> page(s, r, p -> "1".equals(Db.s(p, "hot"))));
        s.add("allpop", r -> page(s, r, p -> r.f("subid").isEmpty() || r.f("subid").equals(Db.s(p, "subcat_id"))));
        s.add("srpop", r -> {
            String q = r.f("psearch").trim().toLowerCase();
            return page(s, r, p -> !q.isEmpty() && (Db.s(p, "name") + " " + Db.s(p, "brand_name") + " " + Db.s(p, "product_code")
                    + " " + Db.s(r.db.find("shop_subcategories", "id", Db.s(p, "subcat_id")), "name")).toLowerCase().contains(q));
        });

        s.add("pdetail", r -> detail(s, r, "true".equals(r.f("lgd")) ? r.user() : null));
        s.add("cartdetails", r -> detail(s, r, r.user()));

        s.add("afav", r -> {
            JsonObject u = r.user();
            if (r.db.find("shop_products", "id", r.f("rechdisid")) == null) {
                return "Product not found.";
            }
            JsonObject fav = userRow(r.db, "shop_favourites", u, r.f("rechdisid"));
            if (fav != null) {
                r.db.list("shop_favourites").remove(fav);
                return "Removed from favourites.";
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", Db.s(u, "id"));
            row.addProperty("product_id", r.f("rechdisid"));
            r.db.insert("shop_favourites", row);
            return "Added to favourites.";
        });

        s.add("favpro", r -> {
            JsonObject u = r.user();
            JsonArray products = new JsonArray();
            for (JsonObject fav : r.db.where("shop_favourites", "user_id", Db.s(u, "id"))) {
                JsonObject p = r.db.find("shop_products", "id", Db.s(fav, "product_id"));
                if (p != null) {
                    products.add(card(s, r.db, p, u));
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("products", products);
            return reply.toString();
        });

        s.add("adct", r -> {
            JsonObject u = r.user();
            JsonObject p = r.db.find("shop_products", "id", r.f("rechdisid"));
            if (p == null || !"1".equals(Db.s(p, "available"))) {
                return "Product not available.";
            }
            if (userRow(r.db, "shop_cart", u, Db.s(p, "id")) != null) {
                return "Already in your cart.";
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", Db.s(u, "id"));
            row.addProperty("product_id", Db.s(p, "id"));
            row.addProperty("quantity", Db.s(p, "min_order"));
            r.db.insert("shop_cart", row);
            return "Added to cart.";
        });

        s.add("myct", r -> {
            JsonObject u = r.user();
            JsonArray products = new JsonArray();
            for (JsonObject row : r.db.where("shop_cart", "user_id", Db.s(u, "id"))) {
                JsonObject p = r.db.find("shop_products", "id", Db.s(row, "product_id"));
                JsonObject c = new JsonObject();
                c.addProperty("cartid", Db.s(row, "id"));
                c.addProperty("quantity", Db.s(row, "quantity"));
                for (String key : new String[]{"id", "name", "brand_name", "price", "dl_price", "product_code"}) {
                    c.addProperty(key, Db.s(p, key));
                }
                c.addProperty("image", image(s, Db.s(p, "image")));
                products.add(c);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("upcommission", Db.s(r.db.state, "shop_commission"));
            reply.add("products", products);
            return reply.toString();
        });

        s.add("rmct", r -> {
            JsonObject u = r.user();
            JsonObject row = r.db.find("shop_cart", "id", r.f("ctid"));
            if (row == null || !Db.s(row, "user_id").equals(Db.s(u, "id"))) {
                return "Item not found in your cart.";
            }
            r.db.list("shop_cart").remove(row);
            return "Removed from cart.";
        });

        // An order: the quantity within the product's limits and bundle, the total (unit price by
        // quantity plus the commission) matching the one the app shows, and the normal wallet
        // holding it; the wallet is charged, the order recorded as pending, the cart item dropped.
        s.add("strns", r -> {
            JsonObject u = r.user();
            JsonObject p = r.db.find("shop_products", "id", r.f("rechdisid"));
            String message;
            if (p == null || !"1".equals(Db.s(p, "available"))) {
                message = "Product not available.";
            } else {
                int qty = r.f("qnt").matches("\\d{1,6}") ? Integer.parseInt(r.f("qnt")) : 0;
                int min = Integer.parseInt(Db.s(p, "min_order")), max = Integer.parseInt(Db.s(p, "max_order"));
                BigDecimal total = unitPrice(p).multiply(BigDecimal.valueOf(qty))
                        .multiply(BigDecimal.valueOf(100).add(Db.num(r.db.state, "shop_commission")))
                        .divide(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP);
                if (qty < min || qty > max || (qty - min) % Integer.parseInt(Db.s(p, "bundle_size")) != 0) {
                    message = "Quantity must be from " + min + " to " + max + " in bundles of " + Db.s(p, "bundle_size") + ".";
                } else if (!r.f("stotl").matches("\\d+(\\.\\d+)?") || new BigDecimal(r.f("stotl")).compareTo(total) != 0) {
                    message = "The amount does not match the order, please try again.";
                } else if (Db.num(u, "balance").compareTo(total) < 0) {
                    message = "Insufficient balance in your wallet.";
                } else {
                    r.db.move(u, "normal", total.negate(), "Order of " + Db.s(p, "name"));
                    JsonObject order = new JsonObject();
                    order.addProperty("user_id", Db.s(u, "id"));
                    order.addProperty("product_id", Db.s(p, "id"));
                    order.addProperty("quantity", String.valueOf(qty));
                    order.addProperty("price", unitPrice(p).toPlainString());
                    order.addProperty("amount", total.toPlainString());
                    order.addProperty("status", "f");
                    order.addProperty("created_at", Db.now());
                    order.addProperty("delivered_date", "");
                    order.addProperty("lat", r.f("lat"));
                    order.addProperty("longi", r.f("longi"));
                    r.db.insert("shop_orders", order);
                    JsonObject row = userRow(r.db, "shop_cart", u, Db.s(p, "id"));
                    if (row != null) {
                        r.db.list("shop_cart").remove(row);
                    }
                    return reply("success", "Your order has been placed. " + total.toPlainString() + " paid from your wallet.");
                }
            }
            return reply("failure", message);
        });

        s.add("dadd", r -> {
            JsonObject u = r.user();
            JsonObject a = r.db.find("shop_addresses", "user_id", Db.s(u, "id"));
            JsonObject v = a == null ? null : r.db.find("villages", "id", Db.s(a, "village_id"));
            JsonObject user = new JsonObject();
            user.addProperty("address1", a == null ? "" : Db.s(a, "address1"));
            user.addProperty("village_post_id", v == null ? "" : Db.s(v, "id"));
            for (String[] key : new String[][]{{"villageName", "name"}, {"pincode", "pincode"}, {"pincode_id", "pincode_id"},
                    {"district", "district"}, {"state", "state"}}) {
                user.addProperty(key[0], v == null ? "" : Db.s(v, key[1]));
            }
            JsonObject reply = new JsonObject();
            reply.add("user", user);
            return reply.toString();
        });

        s.add("apor", r -> {
            JsonObject u = r.user();
            List<JsonObject> rows = r.db.where("shop_orders", "user_id", Db.s(u, "id"));
            rows.sort(Comparator.comparingInt((JsonObject o) -> Integer.parseInt(Db.s(o, "id"))).reversed());
            JsonArray orders = new JsonArray();
            for (JsonObject o : rows) {
                JsonObject p = r.db.find("shop_products", "id", Db.s(o, "product_id"));
                JsonObject row = new JsonObject();
                row.addProperty("product_id", Db.s(o, "product_id"));
                row.addProperty("productname", Db.s(p, "name"));
                row.addProperty("brand_name", Db.s(p, "brand_name"));
                row.addProperty("product_code", Db.s(p, "product_code"));
                row.addProperty("image", image(s, Db.s(p, "image")));
                for (String key : new String[]{"status", "created_at", "delivered_date", "price", "quantity"}) {
                    row.addProperty(key, Db.s(o, key));
                }
                row.addProperty("dl_billingamnt", Db.s(o, "amount"));
                boolean delivered = "d".equals(Db.s(o, "status"));
                row.addProperty("invoice", delivered ? base(s) + "/invoice/" + Db.s(o, "id") : "");
                row.addProperty("invoice_image", delivered ? "invoice_" + Db.s(o, "id") + ".txt" : "");
                orders.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.add("orders", orders);
            return reply.toString();
        });

        // The invoice of a delivered order, as plain text (the app downloads it by its address).
        s.add("invoice", r -> {
            JsonObject o = r.db.find("shop_orders", "id", r.rest);
            if (o == null || !"d".equals(Db.s(o, "status"))) {
                return "Invoice not found";
            }
            JsonObject p = r.db.find("shop_products", "id", Db.s(o, "product_id"));
            JsonObject u = r.db.find("users", "id", Db.s(o, "user_id"));
            return "Invoice " + Db.s(o, "id") + "\nBilled to: " + Db.s(u, "firm_name") + " (" + Db.s(u, "mobile1") + ")\n"
                    + Db.s(p, "name") + " (" + Db.s(p, "product_code") + ") x " + Db.s(o, "quantity") + " @ " + Db.s(o, "price")
                    + "\nAmount: " + Db.s(o, "amount") + "\nOrdered: " + Db.s(o, "created_at")
                    + "\nDelivered: " + Db.s(o, "delivered_date") + "\n";
        });
    }

    static String reply(String status, String message) {
        JsonObject user = new JsonObject();
        user.addProperty("name", status);
        user.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("user", user);
        return reply.toString();
    }

    /** One page (the number after the endpoint's name) of the products that match, sorted as asked. */
    static String page(Server s, Req r, Predicate<JsonObject> match) {
        JsonObject u = "true".equals(r.f("lgd")) ? r.user() : null;
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement e : r.db.list("shop_products")) {
            if (match.test(e.getAsJsonObject())) {
                products.add(e.getAsJsonObject());
            }
        }
        Comparator<JsonObject> newest = Comparator.comparingInt((JsonObject p) -> Integer.parseInt(Db.s(p, "id"))).reversed();
        switch (r.f("sopt")) {
            case "Popularity":
                products.sort(Comparator.comparingInt((JsonObject p) -> sold(r.db, p)).reversed().thenComparing(newest));
                break;
            case "Price Low to High":
                products.sort(Comparator.comparing((JsonObject p) -> Db.num(p, "price")).thenComparing(newest));
                break;
            case "Price High to Low":
                products.sort(Comparator.comparing((JsonObject p) -> Db.num(p, "price")).reversed().thenComparing(newest));
                break;
            default:
                products.sort(newest);
        }
        int page = r.rest.matches("\\d{1,6}") ? Integer.parseInt(r.rest) : 1;
        int limit = Math.max(1, (products.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(products.size(), page * PAGE_SIZE); i++) {
            items.add(card(s, r.db, products.get(i), u));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("page", String.valueOf(page));
        reply.addProperty("page_limit", String.valueOf(limit));
        reply.add("products", items);
        return reply.toString();
    }

    /** A product as the lists show it; favprod tells whether it is the user's favourite. */
    static JsonObject card(Server s, Db db, JsonObject p, JsonObject u) {
        JsonObject c = new JsonObject();
        for (String key : new String[]{"id", "name", "brand_name", "product_code", "short_description", "price", "dl_price",
                "company_id"}) {
            c.addProperty(key, Db.s(p, key));
        }
        c.addProperty("subcatAssign", Db.s(p, "subcat_id"));
        c.addProperty("image", image(s, Db.s(p, "image")));
        JsonArray images = new JsonArray();
        JsonObject img = new JsonObject();
        img.addProperty("image", image(s, Db.s(p, "image")));
        images.add(img);
        c.add("images", images);
        c.addProperty("favprod", u != null && userRow(db, "shop_favourites", u, Db.s(p, "id")) != null ? "yes" : "no");
        return c;
    }

    /** One product's details with the user's wallet, the commission and the quantity in the cart. */
    static String detail(Server s, Req r, JsonObject u) {
        JsonObject p = r.db.find("shop_products", "id", r.f("rechdisid"));
        JsonArray products = new JsonArray();
        if (p != null) {
            JsonObject d = new JsonObject();
            for (String key : new String[]{"id", "name", "brand_name", "short_description", "price", "product_code",
                    "min_order", "max_order", "bundle_size"}) {
                d.addProperty(key, Db.s(p, key));
            }
            d.addProperty("image", image(s, Db.s(p, "image")));
            d.addProperty("dl_price", u == null ? "" : Db.s(p, "dl_price"));
            d.addProperty("product_available", Db.s(p, "available"));
            JsonObject row = u == null ? null : userRow(r.db, "shop_cart", u, Db.s(p, "id"));
            d.addProperty("quantity", row == null ? "" : Db.s(row, "quantity"));
            products.add(d);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("balance", u == null ? "" : Db.money(Db.num(u, "balance")));
        reply.addProperty("upcommission", Db.s(r.db.state, "shop_commission"));
        reply.add("products", products);
        return reply.toString();
    }

    static BigDecimal unitPrice(JsonObject p) {
        return Db.num(p, "dl_price").signum() > 0 ? Db.num(p, "dl_price") : Db.num(p, "price");
    }

    static int sold(Db db, JsonObject p) {
        int n = 0;
        for (JsonObject o : db.where("shop_orders", "product_id", Db.s(p, "id"))) {
            n += Integer.parseInt(Db.s(o, "quantity"));
        }
        return n;
    }

    /** The user's row for a product in a per-user list (favourites, cart), or null. */
    static JsonObject userRow(Db db, String list, JsonObject u, String productId) {
        for (JsonObject row : db.where(list, "user_id", Db.s(u, "id"))) {
            if (productId.equals(Db.s(row, "product_id"))) {
                return row;
            }
        }
        return null;
    }

    static String base(Server s) {
        return "http://127.0.0.1:" + s.port();
    }

    /** An image file's address on this server ("" where the product has none). */
    static String image(Server s, String file) {
        return file.isEmpty() ? "" : base(s) + "/img/" + file;
    }
}
