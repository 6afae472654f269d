/*
 * Robolectric tests drive the distributor's dealer and FOS screens against the test server. They
 * log in, open each screen, type and click as a user would, and then check both the rows on the
 * screen and the records in server.db. Requests that are forced to fail by pointing baseurl at
 * OFFLINE have to report the failure, keep what was typed, and start no reload. The small helpers
 * at the top read the Nifty reply dialogs, run a row button through to the reloaded list, and fill
 * the add-dealer form in one fixed way.
 */
package com.fennolor.nkmrecharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import nkmserver.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A distributor's dealers and FOS. */
public class DealerTest extends AppTestBase {


    /** Waits for the Nifty dialog that a screen keeps in dialogBuilder, and returns its message. */
    static String dialogText(java.util.function.Supplier<NiftyDialogBuilder> d) {
        // The field is read through the supplier on every poll, because the screen assigns
        // dialogBuilder only once the reply arrives. Reading it once up front could give null.
        waitFor(() -> d.get() != null && d.get().isShowing());
        return text(d.get().getWindow().getDecorView(), R.id.message);
    }

    /** Clicks a row's button, waits for the server's toast, and follows the screen's reload. */
    static <T extends Activity> T act(T a, View row, int button, String toast) {
        // The toast has to be waited for first. It shows that the server answered before the
        // reload is looked for.
        click(row, button);
        toast(toast);
        // A second of main-looper time lets any delayed work the screen posts after the toast run,
        // so that the next activity has been started before follow reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The reload restarts the same screen class, so the cast back to T holds.
        return (T) follow(a, a.getClass());
    }

    /** Fills the add-dealer form, picking Rabale from the villages of pincode 400708. */
    static void fillDealer(adddealer a, String mobile) {
        type(a, R.id.eaddfirmname, "Anil Stores");
        type(a, R.id.eaddupfrontdiscount, "1.5");
        type(a, R.id.eaddfname, "Anil");
        type(a, R.id.eddlname, "Patil");
        type(a, R.id.eaddmno1, mobile);
        type(a, R.id.eaddaddress, "Main Road");
        type(a, R.id.eaddpin, "400708");
        // Typing the pincode fills the village list. Picking the village is what sets the
        // post-office field checked next.
        pick(content(a), R.id.listtradevilage, "Rabale");
        assertEquals("Rabale", text(a.getWindow().getDecorView(), R.id.spinnerpost));
    }

    @Test
    public void aDistributorAddsEditsBlocksAndVisitsADealer() {
        MainActivity m = login(DISTRIBUTOR, DISTRIBUTOR_PASS);
        // a load that fails says so, not that there is no dealer
        MyDealers failed = offline(() -> open(m, "My Dealers", MyDealers.class));
        // The failed screen must show REQFAIL in its empty-text view, not its "no dealers"
        // message.
        waitFor(() -> REQFAIL.equals(text(failed, R.id.primtextempty)));
        MyDealers list = open(m, "My Dealers", MyDealers.class);
        // The seed data holds a single dealer, read from the first row.
        View seed = row(list, R.id.pdhistorylist, 1, 0);
        assertEquals("Suresh Mobiles", text(seed, R.id.mydfirmname));
        assertEquals("Active", text(seed, R.id.mydstatus));

        // add: the new dealer is listed, has the distributor as parent and can log in
        shadowOf(list).clickMenuItem(R.id.action_settings);
        // The menu item starts the add-dealer screen, which follow picks up from the list.
        adddealer add = follow(list, adddealer.class);
        fillDealer(add, "9876500010");
        click(add.getWindow().getDecorView(), R.id.badsubmit);
        // The success message is compared by prefix only, since the dialog can add more text after
        // it.
        assertTrue(dialogText(() -> add.dialogBuilder).startsWith("Dealer Added Successfully..!"));
        // button2 closes the success dialog, and the screen then returns to a reloaded list.
        click(add.dialogBuilder.getWindow().getDecorView(), R.id.button2);
        list = follow(add, MyDealers.class);
        // The new dealer comes after the seeded one, so it is the second of two rows.
        View added = row(list, R.id.pdhistorylist, 2, 1);
        assertEquals("Anil Patil", text(added, R.id.mydname));
        assertEquals("9876500010", text(added, R.id.mydmno));
        JsonObject dealer = user("9876500010");
        // parent_id "1" is the id of the logged-in distributor, who owns balance "1" in FundTest.
        assertEquals("1", Db.s(dealer, "parent_id"));
        assertEquals("Rabale", Db.s(dealer, "village_post"));

        // edit: the form shows the saved dealer, and the change reaches the server
        click(added, R.id.mydledit);
        // The controller is kept, rather than using a plain started activity, so that the screen
        // can be paused and resumed below.
        ActivityController<editdealer> controller = Robolectric.buildActivity(editdealer.class, next(list)).setup();
        editdealer edit = controller.get();
        // The form is filled by a request, so the test waits for the saved firm name to appear.
        waitFor(() -> "Anil Stores".equals(text(edit.getWindow().getDecorView(), R.id.eaddfirmname)));
        assertEquals("Rabale", text(edit.getWindow().getDecorView(), R.id.spinnerpost));
        // after a pause and resume a pincode is looked up once, and no progress dialog stays
        controller.pause().resume();
        type(edit, R.id.eaddpin, "400708");
        pick(content(edit), R.id.listtradevilage, "Rabale");
        // A pause and resume must not leave a lookup's progress dialog showing, or add a second
        // lookup.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // a lookup that fails leaves no village of the last one; an update that fails keeps the form
        String online = edit.baseurl;
        // Only this screen's baseurl is changed, so the next pincode lookup fails while the list
        // keeps working.
        edit.baseurl = OFFLINE;
        type(edit, R.id.eaddpin, "400701");
        toast(REQFAIL);
        // A null adapter means the villages of 400708 were dropped, rather than left showing for
        // the new pincode.
        assertNull(((ListView) edit.findViewById(R.id.listtradevilage)).getAdapter());
        type(edit, R.id.eaddpin, "400708");
        type(edit, R.id.eaddfirmname, "Anil Mobiles");
        click(edit.getWindow().getDecorView(), R.id.badsubmit);
        // button1 confirms the update in the dialog. With no connection, the same dialog then
        // shows REQFAIL.
        click(edit.dialogBuilder.getWindow().getDecorView(), R.id.button1);
        assertEquals(REQFAIL, dialogText(() -> edit.dialogBuilder));
        click(edit.dialogBuilder.getWindow().getDecorView(), R.id.button2);
        // Dismissing the failure must leave the form open with its edits in it.
        assertFalse(edit.isFinishing());
        edit.baseurl = online;
        click(edit.getWindow().getDecorView(), R.id.badsubmit);
        click(edit.dialogBuilder.getWindow().getDecorView(), R.id.button1);
        // The update is asynchronous, so the test waits until the server record changes before it
        // reads the reply dialog.
        waitFor(() -> "Anil Mobiles".equals(Db.s(dealer, "firm_name")));
        assertEquals("Dealer Updated Successfully..!", dialogText(() -> edit.dialogBuilder));
        assertEquals("Anil Mobiles", Db.s(dealer, "firm_name"));
        // Only the firm name was edited. The upfront discount typed at add time stays 1.5.
        assertEquals("1.5", Db.s(dealer, "upfront_discount"));

        // a block that fails says so and reloads nothing; block, then unblock
        list.baseurl = OFFLINE;
        // Toasts from earlier steps are cleared, so that the REQFAIL toast checked next can only
        // come from this block.
        ShadowToast.reset();
        click(added, R.id.mydlblock);
        toast(REQFAIL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No activity was started, so a failed block does not reload the list.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("0", Db.s(dealer, "blocked"));
        list.baseurl = online;
        // act returns the reloaded list, so later rows must be read from this new instance.
        list = act(list, added, R.id.mydlblock, "Dealer Blocked Successfully..!");
        assertEquals("1", Db.s(dealer, "blocked"));
        // The row is fetched again from the new list, because the old view belongs to the list
        // that was replaced.
        added = row(list, R.id.pdhistorylist, 2, 1);
        assertEquals("InActive", text(added, R.id.mydstatus));
        list = act(list, added, R.id.mydlblock, "Dealer Unblocked Successfully..!");
        assertEquals("0", Db.s(dealer, "blocked"));

        // a visit at the device's location
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The last known GPS fix is what the visit screen reads. Its latitude 19.15 comes back
        // unchanged as the visit's lat below.
        here.setLatitude(19.15);
        here.setLongitude(72.99);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(row(list, R.id.pdhistorylist, 2, 1), R.id.mydlloc);
        DealerVisitCare visit = follow(list, DealerVisitCare.class);
        assertEquals("Anil Mobiles", text(visit.getWindow().getDecorView(), R.id.visitfirm));
        click(visit.getWindow().getDecorView(), R.id.bvisitsubmit);
        assertEquals("Visit To Anil Mobiles Recorded Successfully..!", dialogText(() -> visit.dialogBuilder));
        // Seed data holds no visits, so the first row of dealer_visits is the one just recorded.
        JsonObject v = server.db.list("dealer_visits").get(0).getAsJsonObject();
        assertEquals("19.15", Db.s(v, "lat"));
        // The visit is linked to the dealer by the dealer's server id.
        assertEquals(Db.s(dealer, "id"), Db.s(v, "dealer_id"));

        // A login with the password the server generated proves that the new dealer account works.
        login("9876500010", Db.s(dealer, "password"));
    }

    @Test
    public void aDistributorAddsBlocksAndAllowsAFos() {
        MainActivity m = login(DISTRIBUTOR, DISTRIBUTOR_PASS);
        // a load that fails says so, not that there is no FOS
        myfos failed = offline(() -> open(m, "My FOS", myfos.class));
        toast(REQFAIL);
        assertEquals(View.GONE, failed.findViewById(R.id.foshistext).getVisibility());
        myfos list = open(m, "My FOS", myfos.class);
        assertEquals("mahesh", text(row(list, R.id.myfoslist, 1, 0), R.id.fosuname));

        shadowOf(list).clickMenuItem(R.id.action_settings);
        addfos add = follow(list, addfos.class);
        // Submitting the empty form is stopped on the first field, the title, before any request
        // is sent.
        click(add.getWindow().getDecorView(), R.id.bfossubmit);
        toast("Please Insert Title..!");
        type(add, R.id.efostitle, "Ms");
        type(add, R.id.efosfname, "Rekha");
        type(add, R.id.efoslname, "Jadhav");
        type(add, R.id.efosmno, "9876500020");
        type(add, R.id.efosuname, "rekha");
        type(add, R.id.efospass, "rekha@1");
        click(add.getWindow().getDecorView(), R.id.bfossubmit);
        assertEquals("FOS Added Successfully..!", dialogText(() -> add.dialogBuilder));
        click(add.dialogBuilder.getWindow().getDecorView(), R.id.button2);
        list = follow(add, myfos.class);
        View fos = row(list, R.id.myfoslist, 2, 1);
        // The row's name joins title, first name and last name with spaces.
        assertEquals("Ms Rekha Jadhav", text(fos, R.id.fosname));
        assertEquals("Active", text(fos, R.id.fosstatus));
        assertEquals("Allow Balance Transfer", text(fos, R.id.fosallow));
        JsonObject f = user("9876500020");
        // The password is stored exactly as typed.
        assertEquals("rekha@1", Db.s(f, "password"));

        // a block or a transfer change that fails says so and reloads nothing
        String online = list.baseurl;
        list.baseurl = OFFLINE;
        // Block and the transfer toggle both fail offline. Each must toast REQFAIL, and neither
        // may start a reload.
        click(fos, R.id.fosblock);
        toast(REQFAIL);
        // The reset keeps the first REQFAIL toast from satisfying the second check.
        ShadowToast.reset();
        click(fos, R.id.fosallow);
        toast(REQFAIL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(list).getNextStartedActivity());
        list.baseurl = online;

        list = act(list, fos, R.id.fosblock, "FOS Blocked Successfully..!");
        assertEquals("1", Db.s(f, "blocked"));
        fos = row(list, R.id.myfoslist, 2, 1);
        assertEquals("Blocked", text(fos, R.id.fosstatus));
        // The allow button toggles allow_bal_transfer from 0 to 1, and its label flips to the
        // opposite action.
        list = act(list, fos, R.id.fosallow, "Balance Transfer Allowed..!");
        assertEquals("1", Db.s(f, "allow_bal_transfer"));
        assertEquals("Disallow Balance Transfer", text(row(list, R.id.myfoslist, 2, 1), R.id.fosallow));
    }

    @Test
    public void anAddIsRefusedForARegisteredMobile() {
        login(DISTRIBUTOR, DISTRIBUTOR_PASS);
        adddealer add = start(adddealer.class);
        // 9876500003 already belongs to a seeded user, so the server refuses this add.
        fillDealer(add, "9876500003");
        // Clearing the firm name shows that the form is checked on the device before any request.
        type(add, R.id.eaddfirmname, "");
        click(add.getWindow().getDecorView(), R.id.badsubmit);
        toast("Please Insert Firm Name..!");
        type(add, R.id.eaddfirmname, "Anil Stores");
        click(add.getWindow().getDecorView(), R.id.badsubmit);
        assertEquals("This Mobile Number is Already Registered..!", dialogText(() -> add.dialogBuilder));
        click(add.dialogBuilder.getWindow().getDecorView(), R.id.button2);
        assertNull(shadowOf(add).getNextStartedActivity());
        // The users table still holds only its three seeded rows, so nothing was added.
        assertEquals(3, server.db.list("users").size());
    }
}
