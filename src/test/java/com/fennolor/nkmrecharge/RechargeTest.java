/*
 * Exercises the recharge and bill-payment screens reached from the dashboard, plus the status,
 * history, hold, reversal, heavy-refresh and statement reports. The checks run against the fake
 * server's database in AppTestBase. The static helpers wait for the dashboard's operator download
 * and for the two RechargeMain tabs. They also read, tap or touch outside the latest dialog, write
 * the transaction-password settings and fill a recharge form. Most tests make one call that
 * succeeds and check the balances and stored rows. They then point the screen's baseurl at OFFLINE
 * and check that the failure shows REQFAIL while the form keeps what was typed. dashboard() must
 * run before any screen is opened so the operators are cached.
 */
package com.fennolor.nkmrecharge;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.nkmrecharge.mdl.DatabaseHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import nkmserver.Db;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharges and bill payments from the dashboard, and their reports. */
public class RechargeTest extends AppTestBase {

    /** Logs in and waits for the dashboard's download of the chosen wallet's operators. */
    static MainActivity dashboard(String mobile, String pass) {
        MainActivity m = login(mobile, pass);
        // getAllState() stays null until the dashboard has saved the downloaded operators locally,
        // and the recharge forms read their operators from there.
        waitFor(() -> new DatabaseHandler(m).getAllState() != null);
        return m;
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog was ever shown or the latest one is closed. Tests use an empty
        // result to prove that a failed request put up no dialog.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    static void waitForDialog(String text) {
        waitFor(() -> dialogText().contains(text));
    }

    static View fragment(RechargeMain rm, Class<?> cls) {
        // RechargeMain holds two fragments, a mobilerecharges tab and a dthrecharges tab. Waiting
        // for both lets either tab be looked up by class.
        waitFor(() -> rm.getSupportFragmentManager().getFragments().size() == 2);
        for (Fragment f : rm.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(cls);
    }

    /** Taps the view that shows the text, in the latest dialog. */
    static void tapInDialog(String text) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // Fails with the missing text as the message rather than a NullPointerException on the
        // click.
        assertTrue(text, v != null);
        v.performClick();
    }

    /** Touches outside the latest dialog, a recharge's wait dialog, which must stay. */
    static void touchOutside() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An ACTION_OUTSIDE touch at (0,0) stands for a tap outside the dialog. The assertion
        // after it requires the wait dialog of a running recharge not to close.
        d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(d.isShowing());
    }


    static void settings(String usePassword, String savedPassword) {
        // Writes the two keys the forms read from "DealerSettingsMobi". commit() writes at once,
        // so a screen opened afterwards sees the values. With "no", the form hides its password
        // field and sends the saved password instead.
        RuntimeEnvironment.getApplication().getSharedPreferences("DealerSettingsMobi", 0).edit()
                .putString("use_trans_password", usePassword).putString("transaction_password", savedPassword).commit();
    }

    /** Fills a recharge form for an operator with one product and submits it. */
    static void submitBill(View v, String operator, String number, String amount, String pass) {
        // The operator is picked before the number and amount are typed. This keeps the same order
        // a user follows on the form.
        pick(v, R.id.listmob, operator);
        type(v, R.id.mmobnum, number);
        type(v, R.id.econfmno, number);
        type(v, R.id.mamnt, amount);
        type(v, R.id.mtranspass, pass);
        v.findViewById(R.id.bmrecsubmit).performClick();
    }

    static JsonObject lastRecharge() {
        // The server appends recharges, so the last element is the one the latest submit created.
        return server.db.list("recharges").get(server.db.list("recharges").size() - 1).getAsJsonObject();
    }

    @Test
    public void prepaidRechargeWithABrowsedPlanLowersTheBalance() {
        RechargeMain rm = open(dashboard(DISTRIBUTOR, DISTRIBUTOR_PASS), "Prepaid And DTH Recharge", RechargeMain.class);
        View v = fragment(rm, mobilerecharges.class);
        pick(v, R.id.listmob, "Vodafone");
        ((android.widget.RadioGroup) v.findViewById(R.id.rgrpdprodu)).getChildAt(1).performClick();
        type(v, R.id.mmobnum, "9822000033");
        type(v, R.id.econfmno, "9822000033");
        v.findViewById(R.id.tbrowseplan).performClick();
        waitFor(() -> v.findViewById(R.id.listViewPlans).getVisibility() == View.VISIBLE);
        ListView plans = (ListView) v.findViewById(R.id.listViewPlans);
        // Row 1 of the browsed plans is a 399 plan. Tapping its price must copy 399 into the
        // amount field.
        View plan = plans.getAdapter().getView(1, null, plans);
        plan.findViewById(R.id.linrs).performClick();
        assertEquals("399", ((TextView) v.findViewById(R.id.mamnt)).getText().toString());
        type(v, R.id.mtranspass, "1122");
        v.findViewById(R.id.bmrecsubmit).performClick();
        waitForDialog("Recharge Successful: Rs 399 to 9822000033");
        // The dashboard balance must fall from 10000 to 10000 − 399 = 9601, and the server balance
        // must match.
        waitFor(() -> "9601".equals(((TextView) rm.findViewById(R.id.tmainbal)).getText().toString()));
        assertEquals("9601", Db.s(user(DISTRIBUTOR), "balance"));
        JsonObject rc = lastRecharge();
        assertEquals("Vodafone Special|s|Mobile Prepaid", Db.s(rc, "product") + "|" + Db.s(rc, "status") + "|" + Db.s(rc, "segment"));
        tapInDialog("OK");
        // Only the mobilerecharges tab is taken offline, so the next submit fails and the DTH tab
        // is left as it was.
        for (Fragment f : rm.getSupportFragmentManager().getFragments()) if (f instanceof mobilerecharges) ((mobilerecharges) f).baseurl = OFFLINE;
        submitBill(v, "Airtel", "9822000077", "149", "1122");
        // Touching outside the wait dialog must not cancel the request before REQFAIL arrives.
        touchOutside();
        waitForDialog(REQFAIL);
        // After the failure the form still holds the number, so the user can retry without
        // retyping it.
        assertEquals("9822000077", text(v, R.id.mmobnum));
    }

    @Test
    public void withExpressChosenGasPaysFromExpressAndThePrepaidTabStillFindsItsProducts() {
        MainActivity m = dashboard(DISTRIBUTOR, DISTRIBUTOR_PASS);
        ((android.widget.RadioButton) m.findViewById(R.id.rwexpress)).performClick();
        rechargesmobselected g = open(m, "Gas", rechargesmobselected.class);
        View gas = content(g);
        type(gas, R.id.esendnum, "9822000044");
        submitBill(gas, "Mahanagar Gas", "210000123456", "250", "1122");
        waitForDialog("Recharge Successful: Rs 250 to 210000123456");
        // 250 has left the express wallet, leaving 4750.
        assertEquals("4750", Db.s(user(DISTRIBUTOR), "exbalance"));
        tapInDialog("OK");
        g.baseurl = OFFLINE;
        type(gas, R.id.esendnum, "9822000044");
        submitBill(gas, "Mahanagar Gas", "210000123456", "250", "1122");
        touchOutside();
        waitForDialog(REQFAIL);
        assertEquals("210000123456", text(gas, R.id.mmobnum));
        View v = fragment(open(m, "Prepaid And DTH Recharge", RechargeMain.class), mobilerecharges.class);
        // The prepaid tab must still find Airtel's products after the wallet switch.
        submitBill(v, "Airtel", "9822000077", "149", "1122");
        waitForDialog("Recharge Successful: Rs 149 to 9822000077");
        // The prepaid recharge was charged to the normal wallet: 10000 − 149 = 9851, with
        // exbalance unchanged at 4750 and the row's wallet_type "normal".
        assertEquals("9851|4750", Db.s(user(DISTRIBUTOR), "balance") + "|" + Db.s(user(DISTRIBUTOR), "exbalance"));
        assertEquals("Airtel Topup|normal", Db.s(lastRecharge(), "product") + "|" + Db.s(lastRecharge(), "wallet_type"));
    }

    @Test
    public void dthRechargeShowsTheCustomerAndSendsTheSavedPassword() {
        settings("no", "1122");
        RechargeMain rm = open(dashboard(DISTRIBUTOR, DISTRIBUTOR_PASS), "Prepaid And DTH Recharge", RechargeMain.class);
        View v = fragment(rm, dthrecharges.class);
        // With use_trans_password "no", the form hides the password field, and the saved 1122 is
        // sent for the recharge.
        assertEquals(View.GONE, v.findViewById(R.id.mtranspass).getVisibility());
        type(v, R.id.mmobnum, "1234567890");
        type(v, R.id.econfmno, "1234567890");
        pick(v, R.id.listmob, "Tata Sky");
        v.findViewById(R.id.imcustinfo2).performClick();
        // The customer lookup's dialog shows the name, registered mobile and plan joined by "|" as
        // texts() reads them.
        waitForDialog("Anil Patil|9822000001|Family HD");
        tapInDialog("Close");
        type(v, R.id.mamnt, "300");
        v.findViewById(R.id.bmrecsubmit).performClick();
        waitForDialog("Recharge Successful: Rs 300 to 1234567890");
        // 10000 − 300 = 9700 is the expected distributor balance after the DTH recharge.
        waitFor(() -> "9700".equals(((TextView) rm.findViewById(R.id.tmainbal)).getText().toString()));
        assertEquals("Tata Sky Recharge|DTH", Db.s(lastRecharge(), "product") + "|" + Db.s(lastRecharge(), "segment"));
        tapInDialog("OK");
        for (Fragment f : rm.getSupportFragmentManager().getFragments()) if (f instanceof dthrecharges) ((dthrecharges) f).baseurl = OFFLINE;
        type(v, R.id.mmobnum, "1234567890");
        type(v, R.id.econfmno, "1234567890");
        pick(v, R.id.listmob, "Tata Sky");
        v.findViewById(R.id.imcustinfo2).performClick();
        toast("Customer details not found..!");
        // An offline lookup only toasts. dialogText() being empty shows that the earlier
        // customer's dialog is not shown again.
        waitFor(() -> dialogText().isEmpty());
        type(v, R.id.mamnt, "300");
        v.findViewById(R.id.bmrecsubmit).performClick();
        touchOutside();
        waitForDialog(REQFAIL);
        // The failed submit keeps both the VC number and the amount typed.
        assertEquals("1234567890|300", text(v, R.id.mmobnum) + "|" + text(v, R.id.mamnt));
    }

    @Test
    public void electricityBillIsPaidForTheChosenStatesOperator() {
        // Adds a second product for company 10 in Electricity that needs an account number
        // (account_req '1'). This makes Gujarat's Torrent Power offer a product that shows the
        // account field.
        server.db.list("products").add(JsonParser.parseString("{id:'23',company_id:'10',segment:'Electricity',wallet_type:'normal',name:'Torrent Meter',account_req:'1',account:'consumerno'}"));
        rechargesmobselected a = open(dashboard(DISTRIBUTOR, DISTRIBUTOR_PASS), "Electricity", rechargesmobselected.class);
        View v = content(a);
        // The state spinner first shows Maharashtra. The Gujarat pick below narrows the operator
        // list to Torrent Power alone.
        waitFor(() -> "Maharashtra".equals(((TextView) v.findViewById(R.id.spinnerstate)).getText().toString()));
        pick(v, R.id.liststate, "Gujarat");
        ListView ops = (ListView) v.findViewById(R.id.listmob);
        assertEquals(1, ops.getAdapter().getCount());
        assertTrue(texts(ops.getAdapter().getView(0, null, ops)).contains("Torrent Power"));
        pick(v, R.id.listmob, "Torrent Power");
        ((android.widget.RadioGroup) v.findViewById(R.id.rgrpdprodu)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.linacno).getVisibility());
        pick(v, R.id.liststate, "Maharashtra");
        pick(v, R.id.listmob, "MSEDCL");
        assertEquals(View.VISIBLE, v.findViewById(R.id.linacno).getVisibility());
        // MSEDCL needs both an account number and a billing cycle, so both rows show.
        assertEquals(View.VISIBLE, v.findViewById(R.id.lincycle).getVisibility());
        type(v, R.id.accountno, "4521");
        type(v, R.id.cycle, "07");
        type(v, R.id.esendnum, "9822000044");
        submitBill(v, "MSEDCL", "170010009999", "500", "1122");
        waitForDialog("Recharge Successful: Rs 500 to 170010009999");
        JsonObject rc = lastRecharge();
        // The server stores the sender mobile in "mobile", the account number in "remark" and the
        // cycle in "remark2".
        assertEquals("MSEDCL Bill|9822000044|4521|07", Db.s(rc, "product") + "|" + Db.s(rc, "mobile") + "|"
                + Db.s(rc, "remark") + "|" + Db.s(rc, "remark2"));
        // 10000 − 500 = 9500.
        assertEquals("9500", Db.s(user(DISTRIBUTOR), "balance"));
    }

    @Test
    public void aFailedCustomerLookupShowsNoEarlierCustomer() {
        rechargesmobselected a = open(dashboard(DISTRIBUTOR, DISTRIBUTOR_PASS), "DTH", rechargesmobselected.class);
        View v = content(a);
        type(v, R.id.mmobnum, "1234567890");
        pick(v, R.id.listmob, "Tata Sky");
        v.findViewById(R.id.imcustinfo2).performClick();
        waitForDialog("Anil Patil");
        tapInDialog("Close");
        a.baseurl = OFFLINE;
        v.findViewById(R.id.imcustinfo2).performClick();
        toast("Customer details not found..!");
        // The second lookup fails, so a toast appears and no dialog does. The Anil Patil dialog
        // must not reappear with stale details.
        waitFor(() -> dialogText().isEmpty());
    }

    @Test
    public void aWrongTransactionPasswordIsRefused() {
        rechargesmobselected a = open(dashboard(DISTRIBUTOR, DISTRIBUTOR_PASS), "Mobile Prepaid", rechargesmobselected.class);
        View v = content(a);
        pick(v, R.id.listmob, "Jio");
        // The product list opens only after the product spinner is tapped, so that tap must come
        // before the product is picked.
        v.findViewById(R.id.spinnerselectproduct).performClick();
        pick(v, R.id.listprod, "Jio Data");
        type(v, R.id.mmobnum, "9822000055");
        type(v, R.id.econfmno, "9822000055");
        type(v, R.id.mamnt, "100");
        type(v, R.id.mtranspass, "9999");
        v.findViewById(R.id.bmrecsubmit).performClick();
        waitForDialog("Invalid Transaction Password..!");
        assertEquals("10000", Db.s(user(DISTRIBUTOR), "balance"));
        // A wrong password must change nothing: the balance stays at 10000 and no row joins the
        // three recharges already stored.
        assertEquals(3, server.db.list("recharges").size());
    }

    @Test
    public void theChosenWalletPaysAndARechargeOverItsBalanceIsRefused() {
        MainActivity m = dashboard(DEALER, DEALER_PASS);
        ((android.widget.RadioButton) m.findViewById(R.id.rwexpress)).performClick();
        // Waits for the express product list of Mobile Postpaid to be cached, because the form
        // reads it when it opens.
        waitFor(() -> new DatabaseHandler(m).getAllProduct("4", "Mobile Postpaid", "express") != null);
        rechargesmobselected a = open(m, "Mobile Postpaid", rechargesmobselected.class);
        View v = content(a);
        submitBill(v, "Airtel Postpaid", "9822000066", "600", "2233");
        // The dealer's express wallet holds 500, so 600 is refused and the wallet is left
        // untouched.
        waitForDialog("Insufficient Balance In Your Wallet..!");
        tapInDialog("OK");
        assertEquals("500", Db.s(user(DEALER), "exbalance"));
        submitBill(v, "Airtel Postpaid", "9822000066", "400", "2233");
        waitForDialog("Recharge Successful: Rs 400");
        // 500 − 400 = 100 left in express, while the normal wallet stays at 2000.
        assertEquals("100|2000", Db.s(user(DEALER), "exbalance") + "|" + Db.s(user(DEALER), "balance"));
        assertEquals("express", Db.s(lastRecharge(), "wallet_type"));
    }

    @Test
    public void statusSearchFindsTheRechargesOfANumber() {
        RechargeStatus a = open(dashboard(DISTRIBUTOR, DISTRIBUTOR_PASS), "Recharge Status", RechargeStatus.class);
        type(content(a), R.id.chksmno, "9822000011");
        a.findViewById(R.id.chksfind).performClick();
        // texts() joins a row's fields with "|", so the row reads transaction id, product, amount,
        // time, wallet and status.
        assertEquals("TXN1001|Airtel Topup|199|05-01-2026 10:15 AM|normal|Success|", texts(row(a, R.id.recycler_viewbasepackregion, 1, 0)));
        type(content(a), R.id.chksmno, "9999999999");
        a.findViewById(R.id.chksfind).performClick();
        waitFor(() -> "No transactions found for this vc id / mobile no..!".equals(ShadowToast.getTextOfLatestToast()));
        // A reply without a list (another endpoint's) and a search that fails show no rows and say so.
        String base = a.baseurl;
        // Points the search at an endpoint whose reply has no list. That reply must be reported as
        // a failure and must empty the list that the search before it filled.
        a.baseurl = base + "/rechdata";
        a.findViewById(R.id.chksfind).performClick();
        toast(REQFAIL);
        assertEquals(0, rowCount(a, R.id.recycler_viewbasepackregion));
        a.baseurl = base;
        type(content(a), R.id.chksmno, "9822000011");
        a.findViewById(R.id.chksfind).performClick();
        row(a, R.id.recycler_viewbasepackregion, 1, 0);
        a.baseurl = OFFLINE;
        // Clears earlier toasts so the REQFAIL checked next must come from this offline search.
        ShadowToast.reset();
        type(content(a), R.id.chksmno, "1234567890");
        a.findViewById(R.id.chksfind).performClick();
        toast(REQFAIL);
        assertEquals(0, rowCount(a, R.id.recycler_viewbasepackregion));
    }

    @Test
    public void historyListsTheRechargesNewestFirst() {
        MainActivity m = dashboard(DISTRIBUTOR, DISTRIBUTOR_PASS);
        Recharge_History a = open(m, "Recharge History", Recharge_History.class);
        // Three recharges are listed newest first: row 0 is the Tata Sky 350 and row 2 the Airtel
        // 199.
        assertTrue(texts(row(a, R.id.rechargehistorylist, 3, 0)).startsWith("1234567890|Tata Sky Recharge|350|"));
        assertTrue(texts(row(a, R.id.rechargehistorylist, 3, 2)).contains("9822000011|Airtel Topup|199|05-01-2026 10:15 AM|normal|Success|"));
        // A load that fails says so, not that there are no recharges.
        System.setProperty("nkm.baseurl", OFFLINE);
        Recharge_History f = open(m, "Recharge History", Recharge_History.class);
        toast(REQFAIL);
        // The "no recharges" text must stay hidden when the load failed.
        assertEquals(View.GONE, f.findViewById(R.id.histextempty).getVisibility());
    }

    @Test
    public void heldRechargesAreAcceptedOrCancelledWithARefund() {
        // Putting recharge 1 on hold gives two held rows, and recharge 3 is the first row shown.
        server.db.find("recharges", "id", "1").addProperty("hold", "1");
        Recharge_Hold a = open(dashboard(DISTRIBUTOR, DISTRIBUTOR_PASS), "Recharges On Hold", Recharge_Hold.class);
        View held = row(a, R.id.rechargehistorylist, 2, 0);
        assertTrue(texts(held).startsWith("1234567890|3|Tata Sky Recharge|350|"));
        held.findViewById(R.id.bmrecsubmit2).performClick();
        // A refresh from the menu while the accept runs must not leave a progress dialog showing
        // after both finish.
        shadowOf(a).clickMenuItem(R.id.action_settings); // a refresh while the accept runs leaves no progress dialog behind
        waitForDialog("Recharge Accepted: Txn Id TXN1003..!");
        waitFor(() -> !busy());
        tapInDialog("OK");
        waitFor(() -> !busy());
        // A cancel that fails after that accept says so, and so does the reload after it, leaving no rows.
        String base = a.baseurl;
        a.baseurl = OFFLINE;
        row(a, R.id.rechargehistorylist, 1, 0).findViewById(R.id.bmreccancel2).performClick();
        waitForDialog(REQFAIL);
        tapInDialog("OK");
        toast(REQFAIL);
        // A failed cancel is followed by a reload that fails too. That reload must clear the rows
        // instead of keeping stale ones.
        assertEquals(0, rowCount(a, R.id.rechargehistorylist));
        a.baseurl = base;
        shadowOf(a).clickMenuItem(R.id.action_settings);
        row(a, R.id.rechargehistorylist, 1, 0).findViewById(R.id.bmreccancel2).performClick();
        waitForDialog("Recharge Cancelled, Rs 199 Refunded..!");
        tapInDialog("OK");
        // Cancelling the last held recharge leaves the list empty, so the empty text shows.
        waitFor(() -> a.findViewById(R.id.histextempty).getVisibility() == View.VISIBLE);
        assertEquals("s|r", Db.s(server.db.find("recharges", "id", "3"), "status") + "|" + Db.s(server.db.find("recharges", "id", "1"), "status"));
        // Recharge 3 is now "s" and recharge 1 "r". The 199 refund brings the balance to 10000 +
        // 199 = 10199.
        assertEquals("10199", Db.s(user(DISTRIBUTOR), "balance"));
        // An accept that fails after that cancel says so too.
        server.db.find("recharges", "id", "2").addProperty("hold", "1");
        // The refresh picks up recharge 2 as newly held, and the accept for it then fails offline.
        shadowOf(a).clickMenuItem(R.id.action_settings);
        View next = row(a, R.id.rechargehistorylist, 1, 0);
        a.baseurl = OFFLINE;
        next.findViewById(R.id.bmrecsubmit2).performClick();
        waitForDialog(REQFAIL);
    }

    @Test
    public void reversalRequestsShowTheirStatus() {
        MainActivity m = dashboard(DISTRIBUTOR, DISTRIBUTOR_PASS);
        Recharge_Reversal_status_history a = open(m, "Recharge Reversal Status", Recharge_Reversal_status_history.class);
        assertEquals("9822000011|Airtel Topup|199|06-01-2026 11:00 AM|normal|Processing|", texts(row(a, R.id.rechrevstatuslist, 1, 0)));
        System.setProperty("nkm.baseurl", OFFLINE);
        Recharge_Reversal_status_history f = open(m, "Recharge Reversal Status", Recharge_Reversal_status_history.class);
        toast(REQFAIL);
        assertEquals(View.GONE, f.findViewById(R.id.rrstextempty).getVisibility());
    }

    @Test
    public void heavyRefreshSendsTheSavedTransactionPassword() {
        // With "yes" the password field is used, and the request must still carry the saved 1122.
        settings("yes", "1122");
        HeavyRefresh a = open(dashboard(DISTRIBUTOR, DISTRIBUTOR_PASS), "DTH Heavy Refresh", HeavyRefresh.class);
        View v = content(a);
        pick(v, R.id.listmob, "Tata Sky");
        type(v, R.id.svcid, "1234567890");
        v.findViewById(R.id.bmrecsubmit).performClick();
        waitForDialog("Heavy Refresh Request Sent For Tata Sky VC ID 1234567890..!");
        assertEquals("1234567890", Db.s(server.db.list("heavy_refreshes").get(0).getAsJsonObject(), "vc_id"));
        // A request that fails says so, shows nothing of the earlier reply and keeps the form.
        tapInDialog("OK");
        pick(v, R.id.listmob, "Tata Sky");
        type(v, R.id.svcid, "1234567891");
        a.baseurl = OFFLINE;
        v.findViewById(R.id.bmrecsubmit).performClick();
        toast(REQFAIL);
        waitFor(() -> !busy());
        // After the failure no dialog remains from the earlier success, no progress dialog shows
        // and the VC ID field still holds 1234567891.
        assertEquals("|1234567891", dialogText() + "|" + text(v, R.id.svcid));
    }

    @Test
    public void statementShowsTheWalletsMovementsBetweenTwoDates() {
        AccountReport a = open(dashboard(DISTRIBUTOR, DISTRIBUTOR_PASS), "Account Statement", AccountReport.class);
        type(content(a), R.id.acfrom, "2026-01-01");
        type(content(a), R.id.acto, "2026-01-31");
        a.findViewById(R.id.acsubmit).performClick();
        // The January statement has four movements, one being the admin's fund transfer.
        assertTrue(texts(row(a, R.id.pdhistorylist, 4, 0)).contains("Fund received from admin"));
        // Opening 6399 + credit 5000 − debit 1399 = closing 10000. texts() ends each field with
        // "|", so the last one is stripped to match.
        assertEquals("6399|10000|5000|1399", texts(a.findViewById(R.id.acopening)) + texts(a.findViewById(R.id.acclosing))
                + texts(a.findViewById(R.id.accredit)) + texts(a.findViewById(R.id.acdebit)).replace("|", ""));
        // A statement that fails says so and shows nothing of the earlier one.
        a.baseurl = OFFLINE;
        a.findViewById(R.id.acsubmit).performClick();
        toast(REQFAIL);
        assertEquals(0, rowCount(a, R.id.pdhistorylist));
        // After a failed request each of the four summary fields is empty, and texts() gives "|"
        // for each, hence "||||".
        assertEquals("||||", texts(a.findViewById(R.id.acopening)) + texts(a.findViewById(R.id.acclosing))
                + texts(a.findViewById(R.id.accredit)) + texts(a.findViewById(R.id.acdebit)));
    }

    /** The rows that a screen's list holds (none without an adapter). */
    static int rowCount(Activity a, int list) {
        RecyclerView.Adapter<?> ad = ((RecyclerView) a.findViewById(list)).getAdapter();
        // A screen whose list was never filled has no adapter, and that counts as zero rows.
        return ad == null ? 0 : ad.getItemCount();
    }

    /** Whether a progress dialog is showing. */
    static boolean busy() {
        // Checks all shown dialogs, not just the latest, since a progress dialog can sit under a
        // result dialog.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }
}
