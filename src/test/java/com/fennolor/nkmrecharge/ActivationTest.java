package com.fennolor.nkmrecharge;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 23: the sign-up with its id proof, and DTH activation. */
public class ActivationTest extends AppTestBase {

    /** Taps the row of a list in a picker panel once it shows. */
    private static void pick(Activity a, int list, int row) {
        ListView lv = (ListView) a.findViewById(list);
        // the sign-up opens its picker 200 ms after the lookup
        waitFor(() -> idled(100) && lv.getVisibility() == View.VISIBLE && lv.getChildCount() > row);
        lv.performItemClick(lv.getChildAt(row), row, row);
    }

    private static boolean idled(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return true;
    }

    /** The message of the Nifty dialog showing, after it has shown; taps its first button. */
    private static String dialogOk() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NiftyDialogBuilder && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(R.id.message)).getText().toString();
        d.findViewById(R.id.button1).performClick();
        return message;
    }

    private static View row(ViewGroup list, String text) {
        waitFor(() -> find(list, text) != null);
        return find(list, text);
    }

    private static View find(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
            if (v instanceof ViewGroup && find((ViewGroup) v, text) != null) {
                return v;
            }
        }
        return null;
    }

    private static FragmentsHost openActivationHost() {
        MainActivity m = login(DEALER, DEALER_PASS);
        ((ListView) m.findViewById(R.id.lentries)).performItemClick(null, m.titles.indexOf("DTH Activation"), 0);
        return start(FragmentsHost.class, next(m));
    }

    private static void setDob(dth_activation_activity a, LocalDate d) {
        click(a, R.id.dthdateofbirth);
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        p.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idled(0);
    }

    @Test
    public void aProductFoundByFilterIsActivatedAndListed() {
        FragmentsHost host = openActivationHost();
        row((ViewGroup) host.findViewById(R.id.recycler_viewactcomp), "Tatasky").performClick();
        Intent i = next(host);
        assertEquals("12", i.getStringExtra("compid"));
        adddthProduct f = start(adddthProduct.class, i);
        // North (1) and South (12) checked, North unchecked; a duration checked and unchecked
        ViewGroup regions = (ViewGroup) f.findViewById(R.id.linregion);
        CheckBox north = (CheckBox) row(regions, "North"), south = (CheckBox) row(regions, "South");
        CheckBox months = (CheckBox) row((ViewGroup) f.findViewById(R.id.linduration), "1 - 3");
        north.setChecked(true);
        south.setChecked(true);
        north.setChecked(false);
        months.setChecked(true);
        months.setChecked(false);
        click(f, R.id.adddthfind);
        ListView list = (ListView) f.findViewById(R.id.listfilterproduct);
        View product = row(list, "Tatasky HD South");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("HD", ((TextView) product.findViewById(R.id.fproboxtype)).getText().toString());

        product.findViewById(R.id.bactfilselect).performClick();
        dialogOk();
        i = next(f);
        assertEquals("2", i.getStringExtra("productid"));
        dth_activation_activity a = start(dth_activation_activity.class, i);
        click(a, R.id.spinnercusttype);
        pick(a, R.id.listrestype, 0);
        click(a, R.id.spinnertitle);
        pick(a, R.id.listtitle, 0);
        type(a, R.id.dthfname, "Anil");
        type(a, R.id.dthlname, "Patil");
        type(a, R.id.dthaddress, "Sector 5");
        type(a, R.id.dthpincode, "400708");
        pick(a, R.id.listvillage, 1);
        assertEquals("Rabale", ((EditText) a.findViewById(R.id.Spinnervillage)).getText().toString());
        type(a, R.id.dthmno1, "9000000001");
        // under 18 refused, the field stays empty
        setDob(a, LocalDate.now().minusYears(18).plusDays(1));
        assertEquals("Please Insert Valid Date of Birth..!", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) a.findViewById(R.id.dthdateofbirth)).getText().toString());
        setDob(a, LocalDate.of(1990, 5, 17));
        assertEquals("1990-05-17", ((EditText) a.findViewById(R.id.dthdateofbirth)).getText().toString());
        click(a, R.id.dthactisubmit);
        assertEquals("Activation Request Generated Successfully..!", dialogOk());
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());

        JsonObject act = server.db.list("dth_activations").get(0).getAsJsonObject();
        assertEquals("2", act.get("user_id").getAsString());
        assertEquals("12", act.get("village_post_id").getAsString());
        assertEquals("Residential", act.get("customer_type").getAsString());
        My_Activation_History h = start(My_Activation_History.class);
        RecyclerView acts = (RecyclerView) h.findViewById(R.id.myactlist);
        View r = row(acts, "Anil Patil");
        assertEquals("Tatasky HD South", ((TextView) r.findViewById(R.id.myactproduct)).getText().toString());
        assertEquals("Fresh", ((TextView) r.findViewById(R.id.myactstatus)).getText().toString());
    }

    @Test
    public void aPopularProductIsConfirmedForActivation() {
        FragmentsHost host = openActivationHost();
        View product = row((ViewGroup) host.findViewById(R.id.popprolist), "Dishtv SD Family");
        product.findViewById(R.id.bactselect).performClick();
        dialogOk();
        assertEquals("4", next(host).getStringExtra("productid"));
        assertEquals("4", server.db.user(DEALER).get("dth_confirmed").getAsString());
    }

    private static void fillSignUp(inquiry_activity q, String mobile) {
        type(q, R.id.iqcompname, "Ganesh Mobiles");
        type(q, R.id.iqfnamedealer, "Ganesh");
        type(q, R.id.iqlnamedealer, "More");
        type(q, R.id.iqmno1dealer, mobile);
        type(q, R.id.inqaddress, "Main Road");
        type(q, R.id.iqpindealer, "444602");
        pick(q, R.id.listvillage, 0);
        click(q, R.id.iqbsubmitdealer);
    }

    @Test
    public void aSignUpIsRecordedAndItsIdProofUploaded() throws Exception {
        login_activity l = start(login_activity.class);
        click(l, R.id.binquiry);
        inquiry_activity q = start(inquiry_activity.class, next(l));
        fillSignUp(q, DEALER);
        waitFor(() -> "This Mobile Number is Already Registered..!".equals(ShadowToast.getTextOfLatestToast()));
        fillSignUp(q, "9000000002");
        assertEquals("Upload Your Id Proof.", dialogOk());
        Intent i = next(q);
        assertEquals("Visiting Card", i.getStringExtra("docname"));
        assertEquals(1, server.db.list("inquiries").size());
        JsonObject inq = server.db.find("inquiries", "id", i.getStringExtra("id"));
        assertEquals("Ganesh Mobiles", inq.get("firm_name").getAsString());
        assertEquals("Amravati Camp", server.db.find("villages", "id", inq.get("village_post_id").getAsString()).get("name").getAsString());

        CopyOfUploadActivityInq u = start(CopyOfUploadActivityInq.class, i);
        click(u, R.id.updocupload);
        assertEquals("Please Choose Image..!", ShadowToast.getTextOfLatestToast());
        click(u, R.id.updocchoose);
        Intent pickIntent = shadowOf(u).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/dth.png"));
        Uri picked = Uri.parse("content://com.example.gallery/images/proof.png");
        shadowOf(u.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(image));
        shadowOf(u).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picked));
        click(u, R.id.updocupload);
        assertEquals("Visiting Card Uploaded Successfully..!", dialogOk());
        assertEquals(login_activity.class.getName(), next(u).getComponent().getClassName());
        JsonObject doc = inq.getAsJsonArray("documents").get(0).getAsJsonObject();
        assertEquals("Visiting Card", doc.get("docname").getAsString());
        assertArrayEquals(image, Base64.getDecoder().decode(doc.get("data").getAsString()));
    }
}
