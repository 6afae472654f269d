package nkmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DTH activation (the filter options, the search by region, duration and box, the popular list,
 * the confirmation of a product, the activation request and the user's requests) and the sign-up
 * (inquiry) with the upload of its id proof.
 * Part of the replacement server (a stand-in, see README).
 */
class Activations {

    static void register(Server s) {
        // The filter options of a company: all regions and durations, and the company's boxes.
        s.add("addth", r -> {
            JsonObject reply = new JsonObject();
            reply.add("regions", r.db.list("dth_regions"));
            reply.add("durations", r.db.list("dth_durations"));
            JsonArray boxes = new JsonArray();
            r.db.where("dth_boxes", "company", r.rest).forEach(boxes::add);
            reply.add("boxes", boxes);
            return reply.toString();
        });

        // A company's products whose region, duration and box are among the ids sent (comma lists;
        // an empty list does not filter).
        s.add("dsearch", r -> {
            r.user();
            JsonArray products = new JsonArray();
            for (JsonObject p : r.db.where("dth_products", "company_id", r.f("dcomp"))) {
                if (among(p, "region_id", r.f("dreg")) && among(p, "duration_id", r.f("dduration"))
                        && among(p, "box_id", r.f("dbox"))) {
                    products.add(product(r.db, p));
                }
            }
            return products(products);
        });

        s.add("dsearchpopular", r -> {
            r.user();
            JsonArray products = new JsonArray();
            for (JsonObject p : r.db.where("dth_products", "popular", "1")) {
                products.add(product(r.db, p));
            }
            return products(products);
        });

        // Confirms the product that the user's activation request will be for.
        s.add("dconfproduct", r -> {
            JsonObject u = r.user();
            if (!"Confirm".equals(r.f("dconfm")) || r.db.find("dth_products", "id", r.f("dproid")) == null) {
                return "Invalid Product..!";
            }
            u.addProperty("dth_confirmed", r.f("dproid"));
            return "Product confirmed successfully";
        });

        s.add("actcreate", r -> {
            JsonObject u = r.user();
            String message;
            JsonObject act = new JsonObject();
            act.addProperty("id", "0");
            if (r.f("dproid").isEmpty() || !r.f("dproid").equals(Db.s(u, "dth_confirmed"))) {
                message = "Please Confirm The Product First..!";
            } else if (r.f("actfn").isEmpty() || r.f("actln").isEmpty() || r.f("actadd").isEmpty()
                    || r.f("actvilpostid").isEmpty() || r.f("actmno1").length() < 10) {
                message = "Please Fill All The Details..!";
            } else if (!r.f("actdob").matches("\\d{4}-\\d{2}-\\d{2}")
                    || LocalDate.parse(r.f("actdob")).isAfter(LocalDate.now().minusYears(18))) {
                message = "Customer Must Be 18 Years Old..!";
            } else {
                for (String[] k : new String[][]{{"acttype", "customer_type"}, {"acttit", "title"},
                        {"actfn", "first_name"}, {"actln", "last_name"}, {"actadd", "address"},
                        {"actzid", "zone_id"}, {"actsid", "state_id"}, {"actdisid", "district_id"},
                        {"actvilpostid", "village_post_id"}, {"actpinid", "pincode_id"},
                        {"actmno1", "mobile1"}, {"actmno2", "mobile2"}, {"actdob", "dob"}, {"dproid", "product_id"}}) {
                    act.addProperty(k[1], r.f(k[0]));
                }
                act.addProperty("user_id", Db.s(u, "id"));
                act.addProperty("status", "f");
                act.addProperty("vc_id", "");
                act.addProperty("created_at", Db.now());
                r.db.insert("dth_activations", act);
                u.remove("dth_confirmed");
                message = "Activation Request Generated Successfully..!";
            }
            JsonObject reply = new JsonObject();
            JsonObject uu = new JsonObject();
            uu.addProperty("id", Db.s(act, "id"));
            uu.addProperty("message", message);
            reply.add("uu", uu);
            return reply.toString();
        });

        // The user's activation requests, newest first.
        s.add("myact", r -> {
            JsonObject u = r.user();
            JsonArray list = new JsonArray();
            List<JsonObject> acts = r.db.where("dth_activations", "user_id", Db.s(u, "id"));
            for (int i = acts.size() - 1; i >= 0; i--) {
                JsonObject a = acts.get(i);
                JsonObject p = product(r.db, r.db.find("dth_products", "id", Db.s(a, "product_id")));
                JsonObject row = new JsonObject();
                for (String k : new String[]{"status", "vc_id", "first_name", "last_name", "created_at"}) {
                    row.addProperty(k, Db.s(a, k));
                }
                for (String k : new String[]{"wallet_type", "price", "product_name", "cname"}) {
                    row.addProperty(k, Db.s(p, k));
                }
                list.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.add("activationslist", list);
            return reply.toString();
        });

        // A dealer's sign-up, refused where the mobile number is already a user's or an inquiry's.
        s.add("inqact", r -> {
            JsonObject user = new JsonObject();
            String mobile = r.f("actmno1");
            if (mobile.length() < 10) {
                user.addProperty("id", "0");
                user.addProperty("message", "Enter Valid Mobile No..!");
            } else if (r.db.user(mobile) != null || r.db.find("inquiries", "mobile1", mobile) != null) {
                user.addProperty("id", "0");
                user.addProperty("message", "This Mobile Number is Already Registered..!");
            } else {
                JsonObject inq = new JsonObject();
                for (String[] k : new String[][]{{"customer_type", "customer_type"}, {"firm_name", "firm_name"},
                        {"actfn", "first_name"}, {"last_name", "last_name"}, {"actmno1", "mobile1"},
                        {"actmno2", "mobile2"}, {"email", "email"}, {"pan", "pan"}, {"address1", "address1"},
                        {"actzid", "zone"}, {"actsid", "state"}, {"actdisid", "district"},
                        {"actvilpostid", "village_post_id"}, {"actpinid", "pincode_id"}, {"gstin", "gstin"},
                        {"status", "status"}}) {
                    inq.addProperty(k[1], r.f(k[0]));
                }
                inq.add("documents", new JsonArray());
                r.db.insert("inquiries", inq);
                user.addProperty("id", Db.s(inq, "id"));
                user.addProperty("message", "Inquiry Submitted Successfully..!");
            }
            JsonObject reply = new JsonObject();
            reply.add("user", user);
            return reply.toString();
        });

        // The upload of an inquiry's document (multipart: inqid, docname and the file docfile),
        // kept with the inquiry.
        s.add("inqdoc", r -> {
            Map<String, String[]> parts = multipart(r);
            JsonObject inq = r.db.find("inquiries", "id", text(parts, "inqid"));
            String[] file = parts.get("docfile");
            if (inq == null) {
                return "Invalid Inquiry..!";
            }
            if (file == null || file[0].isEmpty()) {
                return "Please Choose Image..!";
            }
            JsonObject doc = new JsonObject();
            doc.addProperty("docname", text(parts, "docname"));
            doc.addProperty("filename", file[1]);
            doc.addProperty("content_type", file[2]);
            doc.addProperty("data", Base64.getEncoder().encodeToString(file[0].getBytes(StandardCharsets.ISO_8859_1)));
            inq.getAsJsonArray("documents").add(doc);
            return text(parts, "docname") + " Uploaded Successfully..!";
        });
    }

    private static boolean among(JsonObject p, String key, String ids) {
        return ids.isEmpty() || Arrays.asList(ids.split(",")).contains(Db.s(p, key));
    }

    /** A product as the app reads it, with its company's and box's names. */
    private static JsonObject product(Db db, JsonObject p) {
        JsonObject row = new JsonObject();
        for (String k : new String[]{"id", "product_name", "description", "price", "final_dealer_price",
                "wallet_type", "month", "logo"}) {
            row.addProperty(k, Db.s(p, k));
        }
        row.addProperty("cname", Db.s(db.find("dth_companies", "id", Db.s(p, "company_id")), "brand_name"));
        row.addProperty("bname", Db.s(db.find("dth_boxes", "id", Db.s(p, "box_id")), "type"));
        return row;
    }

    private static String products(JsonArray products) {
        JsonObject reply = new JsonObject();
        reply.add("products", products);
        return reply.toString();
    }

    /** The parts of a multipart form: name -> {content (bytes as ISO-8859-1), filename, type}. */
    private static Map<String, String[]> multipart(Req r) {
        Map<String, String[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
        if (!b.find()) {
            return parts;
        }
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            Matcher type = Pattern.compile("(?i)Content-Type: *([^\r\n]*)").matcher(part.substring(0, head));
            parts.put(name.group(1), new String[]{part.substring(head + 4, part.length() - 2),
                    file.find() ? file.group(1) : "", type.find() ? type.group(1) : ""});
        }
        return parts;
    }

    private static String text(Map<String, String[]> parts, String name) {
        String[] p = parts.get(name);
        return p == null ? "" : new String(p[0].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
