/*
 * Covers dealer sign-up with its id-proof upload, and DTH activation through either a filtered or
 * a popular product, under Robolectric against the replacement server. The tests drive each screen
 * with AppTestBase's helpers, and answer NiftyDialogBuilder dialogs with dialogOk. For each step
 * they first force a failure through baseurl or the nkm.baseurl property, then check that REQFAIL
 * is shown and that nothing is opened or lost. They then redo the step online and check the
 * records in server.db and the lists that show them.
 */
package com.fennolor.nkmrecharge;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The sign-up with its id proof, and DTH activation. */
public class ActivationTest extends AppTestBase {


    private static boolean idled(long ms) {
        // Runs main-looper tasks due within ms of simulated time. It returns true so it can also
        // be used inside a condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return true;
    }

    /** The message of the Nifty dialog showing, after it has shown; taps its first button. */
    private static String dialogOk() {
        // Waits until the newest dialog is a Nifty dialog and is showing. A failure reply may come
        // as a second dialog after the confirmation, which is why callers can call this twice in a
        // row.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NiftyDialogBuilder && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(R.id.message)).getText().toString();
        d.findViewById(R.id.button1).performClick();
        return message;
    }

    private static void setDob(dth_activation_activity a, LocalDate d) {
        click(a, R.id.dthdateofbirth);
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, hence getMonthValue() - 1; May is passed as 4.
        p.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date handler's results reach the field before the caller reads it.
        idled(0);
    }

    @Test
    public void aProductFoundByFilterIsActivatedAndListed() {
        FragmentsHost host = open(login(DEALER, DEALER_PASS), "DTH Activation", FragmentsHost.class);
        // Waits until the company list holds 6 rows, then taps the third, whose id "12" is checked
        // next.
        row(host, R.id.recycler_viewactcomp, 6, 2).performClick();
        Intent i = next(host);
        assertEquals("12", i.getStringExtra("compid"));
        // filter options that fail to load are said to have failed
        offline(() -> start(adddthProduct.class, i));
        toast(REQFAIL);
        adddthProduct f = start(adddthProduct.class, i);
        // North (1) and South (12) checked, North unchecked; a duration checked and unchecked
        View regions = f.findViewById(R.id.linregion), durations = f.findViewById(R.id.linduration);
        // The region and duration checkboxes are filled in by a request, so this waits until their
        // labels appear.
        waitFor(() -> find(regions, "South") != null && find(durations, "1 - 3") != null);
        CheckBox north = (CheckBox) find(regions, "North"), south = (CheckBox) find(regions, "South");
        CheckBox months = (CheckBox) find(durations, "1 - 3");
        north.setChecked(true);
        south.setChecked(true);
        north.setChecked(false);
        months.setChecked(true);
        months.setChecked(false);
        // a search that fails shows no list and says so; so does a later confirm that fails
        String online = f.baseurl;
        f.baseurl = OFFLINE;
        click(f, R.id.adddthfind);
        toast(REQFAIL);
        // When the search fails, the product list stays hidden.
        assertEquals(View.GONE, f.findViewById(R.id.listfilterproduct).getVisibility());
        f.baseurl = online;
        click(f, R.id.adddthfind);
        View product = row(f, R.id.listfilterproduct, 1, 0);
        assertEquals("Tatasky HD South", text(product, R.id.fproname));
        assertEquals("HD", ((TextView) product.findViewById(R.id.fproboxtype)).getText().toString());

        product.findViewById(R.id.bactfilselect).performClick();
        // Confirms the selection in the dialog; the server's answer then opens the activation form
        // carrying productid "2".
        dialogOk();
        Intent form = next(f);
        assertEquals("2", form.getStringExtra("productid"));
        f.baseurl = OFFLINE;
        product.findViewById(R.id.bactfilselect).performClick();
        dialogOk();
        // The first dialogOk answers the confirmation; the second returns the failure message, and
        // no screen is opened.
        assertEquals(REQFAIL, dialogOk());
        assertNull(shadowOf(f).getNextStartedActivity());
        dth_activation_activity a = start(dth_activation_activity.class, form);
        click(a, R.id.spinnercusttype);
        pick(content(a), R.id.listrestype, "Residential");
        click(a, R.id.spinnertitle);
        pick(content(a), R.id.listtitle, "Mr.");
        type(a, R.id.dthfname, "Anil");
        type(a, R.id.dthlname, "Patil");
        type(a, R.id.dthaddress, "Sector 5");
        type(a, R.id.dthpincode, "400708");
        pick(content(a), R.id.listvillage, "Rabale");
        // Picking a village puts its name into the Spinnervillage text field.
        assertEquals("Rabale", ((EditText) a.findViewById(R.id.Spinnervillage)).getText().toString());
        // a lookup that fails leaves no village of the last one to pick
        online = a.baseurl;
        a.baseurl = OFFLINE;
        // REQFAIL toasts were already shown earlier, so the reset makes the next wait see only the
        // failed lookup that typing the pin code starts.
        ShadowToast.reset();
        type(a, R.id.dthpincode, "400709");
        toast(REQFAIL);
        // The failed lookup leaves the village list without an adapter, so nothing from 400708 is
        // left to pick.
        assertNull(((ListView) a.findViewById(R.id.listvillage)).getAdapter());
        type(a, R.id.dthpincode, "400708");
        type(a, R.id.dthmno1, "9000000001");
        // under 18 refused, the field stays empty
        setDob(a, LocalDate.now().minusYears(18).plusDays(1));
        assertEquals("Please Insert Valid Date of Birth..!", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) a.findViewById(R.id.dthdateofbirth)).getText().toString());
        setDob(a, LocalDate.of(1990, 5, 17));
        // The field shows the date as year-month-day with zero padding.
        assertEquals("1990-05-17", ((EditText) a.findViewById(R.id.dthdateofbirth)).getText().toString());
        // a submit that fails says so, and the form stays
        click(a, R.id.dthactisubmit);
        assertEquals(REQFAIL, dialogOk());
        assertNull(shadowOf(a).getNextStartedActivity());
        a.baseurl = online;
        click(a, R.id.dthactisubmit);
        assertEquals("Activation Request Generated Successfully..!", dialogOk());
        // Success returns to MainActivity.
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());

        JsonObject act = server.db.list("dth_activations").get(0).getAsJsonObject();
        // The first stored activation carries user_id "2", village "12" and the chosen customer
        // type.
        assertEquals("2", act.get("user_id").getAsString());
        assertEquals("12", act.get("village_post_id").getAsString());
        assertEquals("Residential", act.get("customer_type").getAsString());
        My_Activation_History h = start(My_Activation_History.class);
        View r = row(h, R.id.myactlist, 1, 0);
        assertEquals("Anil Patil", text(r, R.id.myactcustname));
        assertEquals("Tatasky HD South", ((TextView) r.findViewById(R.id.myactproduct)).getText().toString());
        assertEquals("Fresh", ((TextView) r.findViewById(R.id.myactstatus)).getText().toString());
        // a load that fails says so, not that there are no activations
        System.setProperty("nkm.baseurl", OFFLINE);
        // Started while the property points at OFFLINE, so its load fails; the empty-state text
        // then shows REQFAIL instead of saying there are no activations.
        My_Activation_History failed = start(My_Activation_History.class);
        waitFor(() -> REQFAIL.equals(text(failed, R.id.myacttextempty)));
    }

    @Test
    public void aPopularProductIsConfirmedForActivation() {
        MainActivity m = login(DEALER, DEALER_PASS);
        // a load that fails says so, not that there are no popular products
        FragmentsHost failed = offline(() -> open(m, "DTH Activation", FragmentsHost.class));
        waitFor(() -> REQFAIL.equals(text(failed, R.id.poptextempty)));
        FragmentsHost host = open(m, "DTH Activation", FragmentsHost.class);
        View product = row(host, R.id.popprolist, 1, 0);
        product.findViewById(R.id.bactselect).performClick();
        dialogOk();
        assertEquals("4", next(host).getStringExtra("productid"));
        // The confirmation is also recorded on the dealer as dth_confirmed "4".
        assertEquals("4", server.db.user(DEALER).get("dth_confirmed").getAsString());
        // a later confirm that fails opens nothing, and says so
        for (Fragment p : host.getSupportFragmentManager().getFragments()) {
            if (p instanceof PopularProducts) {
                ((PopularProducts) p).baseurl = OFFLINE;
            }
        }
        product.findViewById(R.id.bactselect).performClick();
        dialogOk();
        assertEquals(REQFAIL, dialogOk());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    private static void fillSignUp(inquiry_activity q, String mobile) {
        type(q, R.id.iqcompname, "Ganesh Mobiles");
        type(q, R.id.iqfnamedealer, "Ganesh");
        type(q, R.id.iqlnamedealer, "More");
        type(q, R.id.iqmno1dealer, mobile);
        type(q, R.id.inqaddress, "Main Road");
        type(q, R.id.iqpindealer, "444602");
        // The pin code starts a village lookup, and pick waits until the list shows "Amravati
        // Camp".
        pick(content(q), R.id.listvillage, "Amravati Camp");
    }

    @Test
    public void aSignUpIsRecordedAndItsIdProofUploaded() throws Exception {
        login_activity l = start(login_activity.class);
        click(l, R.id.binquiry);
        inquiry_activity q = start(inquiry_activity.class, next(l));
        fillSignUp(q, DEALER);
        click(q, R.id.iqbsubmitdealer);
        // DEALER is already in the seed, so the first submit is refused.
        waitFor(() -> "This Mobile Number is Already Registered..!".equals(ShadowToast.getTextOfLatestToast()));
        fillSignUp(q, "9000000002");
        // a submit that fails says so and keeps the form; a lookup that fails leaves no village
        String online = q.baseurl;
        q.baseurl = OFFLINE;
        click(q, R.id.iqbsubmitdealer);
        toast(REQFAIL);
        assertEquals("Ganesh Mobiles", text(q, R.id.iqcompname));
        // REQFAIL was just shown by the failed submit; without the reset, the wait below would
        // pass on that old toast.
        ShadowToast.reset();
        type(q, R.id.iqpindealer, "444601");
        toast(REQFAIL);
        assertNull(((ListView) q.findViewById(R.id.listvillage)).getAdapter());
        q.baseurl = online;
        // Filled in again online, so the village lookup succeeds before the submit.
        fillSignUp(q, "9000000002");
        click(q, R.id.iqbsubmitdealer);
        assertEquals("Upload Your Id Proof.", dialogOk());
        Intent i = next(q);
        assertEquals("Visiting Card", i.getStringExtra("docname"));
        // Only the online submit made a record; the offline one added none.
        assertEquals(1, server.db.list("inquiries").size());
        JsonObject inq = server.db.find("inquiries", "id", i.getStringExtra("id"));
        assertEquals("Ganesh Mobiles", inq.get("firm_name").getAsString());
        assertEquals("Amravati Camp", server.db.find("villages", "id", inq.get("village_post_id").getAsString()).get("name").getAsString());

        CopyOfUploadActivityInq u = start(CopyOfUploadActivityInq.class, i);
        click(u, R.id.updocupload);
        // Uploading before choosing an image is refused with a toast.
        assertEquals("Please Choose Image..!", ShadowToast.getTextOfLatestToast());
        click(u, R.id.updocchoose);
        Intent pickIntent = shadowOf(u).getNextStartedActivityForResult().intent;
        // Choosing starts a content picker and waits for its result.
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/dth.png"));
        Uri picked = Uri.parse("content://com.example.gallery/images/proof.png");
        // Lets the content resolver return the image bytes for the picked URI, as if a gallery
        // served them.
        shadowOf(u.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(image));
        shadowOf(u).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picked));
        click(u, R.id.updocupload);
        assertEquals("Visiting Card Uploaded Successfully..!", dialogOk());
        assertEquals(login_activity.class.getName(), next(u).getComponent().getClassName());
        JsonObject doc = inq.getAsJsonArray("documents").get(0).getAsJsonObject();
        assertEquals("Visiting Card", doc.get("docname").getAsString());
        // The server stores the image base64-encoded; decoded, it must equal the file's bytes
        // exactly.
        assertArrayEquals(image, Base64.getDecoder().decode(doc.get("data").getAsString()));
    }
}
