/*
 * Robolectric tests of the fund flows: balance requests, adding and withdrawing funds for dealers
 * and FOS, accepting or rejecting dealer requests, and the refill and reversal reports. Each test
 * logs in, drives a screen, and then checks the reply dialog, the rows the screen shows and the
 * balances and rows in server.db. Seeded balances are 10000 for the distributor (id 1), 2000 for
 * the dealer (id 2) and 1000 for the FOS (id 3). Failure paths set a screen's baseurl, or the
 * nkm.baseurl system property that screens read when created, to OFFLINE, and then restore it.
 */
package com.fennolor.nkmrecharge;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nkmserver.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Balance requests, transfers to and from dealers and FOS, and the fund reports. */
public class FundTest extends AppTestBase {

    /**
     * Submits a form and returns the message of the reply dialog, once the screen has finished
     * with the reply (its progress dialogs, such as the list's reload, are gone).
     */
    private static String submit(View root, int buttonId) {
        // Dialogs from earlier submits are forgotten, so that an old reply dialog cannot end the
        // wait.
        ShadowDialog.reset();
        click(root, buttonId);
        // The wait ends only when no progress dialog is showing and a Nifty dialog has appeared. A
        // reply that starts a reload keeps waiting until the reload's progress dialog is gone.
        waitFor(() -> {
            boolean replied = false;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
                replied |= d instanceof NiftyDialogBuilder;
            }
            return replied;
        });
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof NiftyDialogBuilder) {
                // The first Nifty dialog shown since the reset is the reply, and its message is
                // trimmed of surrounding whitespace.
                return ((TextView) d.findViewById(R.id.message)).getText().toString().trim();
            }
        }
        return null;
    }

    /** The rows that a report screen lists, laid out and read as text. */
    private static String report(Activity a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.pdhistorylist);
        waitFor(() -> rv.getAdapter() != null);
        // Robolectric does not lay out views by itself. Measuring the list at 1080 by 4000 px
        // creates its row children, so that texts can read them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // The empty-text view is appended, so a list with no rows reads as the empty message
        // alone. With rows, it adds whatever that view holds.
        return texts(rv) + ((TextView) a.findViewById(R.id.primtextempty)).getText();
    }

    /** Submits a form whose request fails: the user is told, and what he typed stays. */
    private static void submitFails(View root, int amountId, String amount) {
        ShadowToast.reset();
        click(root, R.id.addsubmit);
        toast("Request Failed, Please Try Again..!");
        // Every caller types 1122 as the transaction password. Both fields are joined so that one
        // assert shows both, for example "1000|1122".
        assertEquals(amount + "|1122", text(root, amountId) + "|" + text(root, R.id.addtranspass));
    }

    /** Runs the picker panel's slide to its end, as the frames drawn on a screen would. */
    private static SlidingUpPanelLayout.PanelState slide(View root) {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) root.findViewById(R.id.sliding_layoutprimpaymode);
        // Sixty steps of 16 ms, about one second of frames. Each step calls computeScroll so the
        // panel's settling animation moves forward and reaches its resting state.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
        return panel.getPanelState();
    }

    /** Presses back, root holding the focus. */
    private static void back(Activity a, View root) {
        // Focus is moved to root first, so the back key is dispatched from the view that holds the
        // panel.
        root.requestFocus();
        // A down and then an up event are sent, as a real key press would be.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static JsonObject userById(String id) {
        return server.db.find("users", "id", id);
    }

    private static String bal(String id, String wallet) {
        return Db.s(userById(id), wallet);
    }

    @Test
    public void aBalanceRequestIsRecordedPendingAndListedInTheOwnReports() {
        SendFundReq s = open(login(DEALER, DEALER_PASS), "Balance Request", SendFundReq.class);
        View root = content(s);
        // For a dealer the bank is a typed text field, visible from the start. A distributor picks
        // the bank from a list instead.
        assertEquals(View.VISIBLE, s.findViewById(R.id.bankname).getVisibility());
        click(root, R.id.spinnerpaymodedealer);
        pick(root, R.id.listprimpaymode, "Cheque");
        type(root, R.id.bankname, "Axis Bank");
        type(root, R.id.branchnamedealer, "Airoli");
        type(root, R.id.echeckdddealer, "445566");
        type(root, R.id.primamnthrefill, "500");
        // Only this screen's baseurl goes offline, so the form's earlier loading is not affected.
        s.baseurl = OFFLINE; // a failed post is told and keeps the form
        click(root, R.id.primreqadddealer);
        toast(REQFAIL);
        assertEquals("500", text(root, R.id.primamnthrefill));
        // The property holds the server's real base url, so this restores the screen.
        s.baseurl = System.getProperty("nkm.baseurl");
        assertEquals("Your Fund Request Has Been Sent Successfully..!", submit(root, R.id.primreqadddealer));
        JsonObject f = server.db.find("fund_refills", "id", "2");
        // Row 2 follows the single seeded refill. 500 received becomes a 510 refill, 2% more at
        // the dealer's seeded discount, in the normal wallet with status p.
        assertEquals("2|cheque|Axis Bank|Airoli|445566|normal|500|510|p", String.join("|", Db.s(f, "user_id"),
                Db.s(f, "payment_mode"), Db.s(f, "bank"), Db.s(f, "branch"), Db.s(f, "trans_cheque_no"),
                Db.s(f, "wallet_type"), Db.s(f, "amount_received"), Db.s(f, "amount_refill"), Db.s(f, "status")));

        String refills = report(open(login(DEALER, DEALER_PASS), "Fund Refill Report", FundRefillReport.class));
        // The new cheque request is listed first, ahead of the seeded NEFT one of 1000 and 1020.
        assertTrue(refills, refills.startsWith("cheque|500|510|normal|Processing|"));
        assertTrue(refills, refills.contains("neft|1000|1020|normal|Processing|01-06-2024 10:30 AM|"));
        String reversals = report(open(login(DEALER, DEALER_PASS), "Fund Reversal Report", FundRefillRevReport.class));
        assertTrue(reversals, reversals.startsWith("150|Duplicate refill|Sent twice|normal|Accepted|28-05-2024 04:15 PM|"));

        // a distributor picks the bank from the server's list; NEFT sends no branch
        server.db.list("banks").add(JsonParser.parseString("{\"bank_name\":\"Cash Desk\"}"));
        server.db.list("banks").add(JsonParser.parseString("{\"bank_name\":\"Petty Cash\",\"account_no\":\"\"}"));
        s = open(login(DISTRIBUTOR, DISTRIBUTOR_PASS), "Balance Request", SendFundReq.class);
        View droot = content(s);
        waitFor(() -> droot.findViewById(R.id.SpinnerPrimbankname).getVisibility() == View.VISIBLE);
        click(droot, R.id.spinnerpaymodedealer);
        pick(droot, R.id.listprimpaymode, "NEFT");
        // radiopmn selects the express wallet, which is recorded as wallet_type express.
        click(droot, R.id.radiopmn);
        click(droot, R.id.SpinnerPrimbankname);
        ListView banks = (ListView) droot.findViewById(R.id.listprimbank);
        assertEquals("State Bank of India|(30012345678)|", texts(banks.getAdapter().getView(1, null, banks)));
        // Rows 2 and 3 are the added banks. Each is checked inflated fresh and also built on row
        // 1's view, which shows an account number, so a reused view must hide it again.
        for (int i = 2; i < 4; i++) { // no account number: the name alone, in a new or a reused row
            assertEquals(View.GONE, banks.getAdapter().getView(i, null, banks).findViewById(R.id.subacno).getVisibility());
            View reused = banks.getAdapter().getView(i, banks.getAdapter().getView(1, null, banks), banks);
            assertEquals(View.GONE, reused.findViewById(R.id.subacno).getVisibility());
        }
        pick(droot, R.id.listprimbank, "State Bank of India");
        type(droot, R.id.echeckdddealer, "UTR9");
        type(droot, R.id.primamnthrefill, "2500");
        submit(droot, R.id.primreqadddealer);
        f = server.db.find("fund_refills", "id", "3");
        // Refill row 3 belongs to the distributor (user 1). The amount refilled is 2500 as typed,
        // and the branch reads as null because NEFT sends none.
        assertEquals("1|neft|State Bank of India|null|express|2500", String.join("|", Db.s(f, "user_id"),
                Db.s(f, "payment_mode"), Db.s(f, "bank"), Db.s(f, "branch"), Db.s(f, "wallet_type"),
                Db.s(f, "amount_refill")));
    }

    @Test
    public void addAndWithdrawFundOfADealerMoveBothBalances() {
        FragmentsHost h = open(login(DISTRIBUTOR, DISTRIBUTOR_PASS), "Add / Withdraw Dealer Fund", FragmentsHost.class);
        // The host shows two fragments, one to add and one to withdraw. Both must exist before
        // they are sorted by type below.
        waitFor(() -> h.getSupportFragmentManager().getFragments().size() == 2);
        AddFund af = null;
        WithdrawFund wf = null;
        for (Fragment fr : h.getSupportFragmentManager().getFragments()) {
            if (fr instanceof AddFund) {
                af = (AddFund) fr;
            } else {
                wf = (WithdrawFund) fr;
            }
        }
        View add = af.getView(), wth = wf.getView();
        // no refill before a dealer is chosen, nor for an amount that is no number
        type(add, R.id.addamntrec, "1000");
        // No dealer is chosen yet, so no refill is computed.
        assertEquals("", text(add, R.id.addamntref));
        click(add, R.id.adddealer);
        pick(add, R.id.listprimpaymode, "9876500002");
        assertEquals("Suresh Mobiles [9876500002]", ((TextView) add.findViewById(R.id.adddealer)).getText().toString());
        // 2000 is the dealer's seeded normal balance.
        assertEquals("2000", ((TextView) add.findViewById(R.id.addavailablebalance)).getText().toString());
        type(add, R.id.addamntrec, ".");
        // "." parses as no number, so the refill field is cleared instead of showing an error.
        assertEquals("", text(add, R.id.addamntref));
        type(add, R.id.addamntrec, "1000");
        // 1000 at the seeded 2% gives 1000 * 1.02 = 1020.0.
        assertEquals("1020.0", ((TextView) add.findViewById(R.id.addamntref)).getText().toString());
        type(add, R.id.addtranspass, "1122");
        af.baseurl = OFFLINE;
        submitFails(add, R.id.addamntrec, "1000");
        // The withdraw fragment's baseurl was never changed, so copying it restores the add
        // fragment.
        af.baseurl = wf.baseurl;
        // The discount changes on the server only. The next pick must load it again.
        userById("2").addProperty("upfront_discount", "5");
        assertEquals("Fund Added Successfully..!", submit(add, R.id.addsubmit));
        // The distributor pays the refill, not the amount received: 10000 − 1020 = 8980, while the
        // dealer gets 2000 + 1020 = 3020.
        assertEquals("8980", bal("1", "balance"));
        assertEquals("3020", bal("2", "balance"));
        // an amount typed before the dealer is picked gets his discount, now 5%, not the last one
        type(add, R.id.addamntrec, "100");
        click(add, R.id.adddealer);
        pick(add, R.id.listprimpaymode, "9876500002");
        // The pick reloads the dealer, and 100 typed earlier is recomputed at 5%: 100 * 1.05 =
        // 105.0.
        assertEquals("105.0", text(add, R.id.addamntref));
        JsonObject f = server.db.find("fund_refills", "id", "2");
        // Refill row 2 is the transfer just made, recorded with status s.
        assertEquals("2|1000|1020|s", Db.s(f, "user_id") + "|" + Db.s(f, "amount_received") + "|"
                + Db.s(f, "amount_refill") + "|" + Db.s(f, "status"));

        // radiopmn selects the express wallet, so the withdrawal moves exbalance, where the dealer
        // has 500.
        click(wth, R.id.radiopmn);
        click(wth, R.id.adddealer);
        pick(wth, R.id.listprimpaymode, "9876500002");
        assertEquals("500", ((TextView) wth.findViewById(R.id.addavailablebalance)).getText().toString());
        type(wth, R.id.addamntrec, "200");
        type(wth, R.id.addtranspass, "1122");
        wf.baseurl = OFFLINE;
        submitFails(wth, R.id.addamntrec, "200");
        wf.baseurl = af.baseurl;
        assertEquals("Fund Withdrawn Successfully..!", submit(wth, R.id.addsubmit));
        // 200 moves from the dealer's exbalance (500 → 300) to the distributor's, which ends at
        // 5200.
        assertEquals("5200", bal("1", "exbalance"));
        assertEquals("300", bal("2", "exbalance"));
        // Reversal row 2 follows the single seeded reversal, the 150 one in the reports.
        f = server.db.find("fund_reversals", "id", "2");
        assertEquals("2|200|express|s", Db.s(f, "user_id") + "|" + Db.s(f, "amount") + "|"
                + Db.s(f, "wallet_type") + "|" + Db.s(f, "status"));

        // back hides an open picker panel (0dp high, it rests as COLLAPSED); with none open it closes
        for (View v : new View[]{add, wth}) {
            click(v, R.id.adddealer);
            // Opening the picker slides its panel to ANCHORED.
            assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED, slide(v));
            back(h, v);
            // Back collapses the open panel and is consumed, so the host stays open.
            assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, slide(v));
            assertFalse(h.isFinishing());
        }
        back(h, wth);
        // With no panel open, back goes to the activity and finishes it.
        assertTrue(h.isFinishing());
    }

    @Test
    public void aDealerRequestIsAcceptedWithTheMoneyOrRejectedWithoutIt() throws Exception {
        // The database is reset on each pass, so both Accept and Reject start from the same
        // pending seeded request.
        for (String action : new String[]{"Accept", "Reject"}) {
            server.db.reset();
            DealerFundReq list = open(login(DISTRIBUTOR, DISTRIBUTOR_PASS), "Dealer Fund Requests", DealerFundReq.class);
            String rows = report(list);
            assertTrue(rows, rows.startsWith("Suresh Mobiles|1|1020|9876500002|normal|"));
            RecyclerView rv = (RecyclerView) list.findViewById(R.id.pdhistorylist);
            // Clicking the first row starts the detail screen. Its intent is taken with next and
            // started directly.
            rv.getChildAt(0).performClick();
            Intent i = next(list);
            DetailDealerFundReq d = start(DetailDealerFundReq.class, i);
            View root = content(d);
            // The detail screen shows 1020.0, the refill amount of the seeded request.
            assertEquals("1020.0", ((TextView) root.findViewById(R.id.prdeamntreceived)).getText().toString());
            type(root, R.id.prdtranspass, "1122");
            d.baseurl = OFFLINE; // no reply: the user is told and stays on the filled form
            assertEquals(REQFAIL, submit(root, R.id.prdaccept));
            // button1 closes the failure dialog. No screen is started, and the typed password
            // stays.
            d.dialogBuilder.findViewById(R.id.button1).performClick();
            assertNull(shadowOf(d).getNextStartedActivity());
            assertEquals("1122", text(root, R.id.prdtranspass));
            d.baseurl = System.getProperty("nkm.baseurl");
            String msg = submit(root, action.equals("Accept") ? R.id.prdaccept : R.id.prdreject);
            JsonObject f = server.db.find("fund_refills", "id", "1");
            if (action.equals("Accept")) {
                assertEquals("Fund Request Accepted Successfully..!", msg);
                assertEquals("s", Db.s(f, "status"));
                // Accepting moves the 1020 refill: 10000 − 1020 = 8980 for the distributor and
                // 2000 + 1020 = 3020 for the dealer, as a direct add does.
                assertEquals("8980", bal("1", "balance"));
                assertEquals("3020", bal("2", "balance"));
            } else {
                assertEquals("Fund Request Rejected..!", msg);
                assertEquals("r", Db.s(f, "status"));
                // Rejecting sets status r and moves no money.
                assertEquals("10000", bal("1", "balance"));
                assertEquals("2000", bal("2", "balance"));
            }
            d.dialogBuilder.findViewById(R.id.button1).performClick();
            // Closing the reply returns to the requests list, which is then empty because the only
            // request has been settled.
            assertEquals(DealerFundReq.class.getName(), next(d).getComponent().getClassName());
            assertEquals("You dont't have any fund req from dealers.", report(start(DealerFundReq.class)));
        }
    }

    @Test
    public void theDealerReportsListTheDealersRefillsAndReversals() {
        String refills = report(open(login(DISTRIBUTOR, DISTRIBUTOR_PASS), "Dealer Fund Report", DealerFundRefillReport.class));
        assertTrue(refills, refills.startsWith("Suresh Mobiles [9876500002]|neft|1000|1020|normal|Processing|"));
        String reversals = report(open(login(DISTRIBUTOR, DISTRIBUTOR_PASS), "Dealer Fund Reversal", DealerFundRefillRevReport.class));
        assertTrue(reversals, reversals.startsWith("150|Suresh Mobiles [9876500002]|Duplicate refill|Sent twice|"));
        // the dealer has no dealers of his own
        assertEquals("Sorry Your Dealer Fund Refill History Is Empty",
                report(open(login(DEALER, DEALER_PASS), "Dealer Fund Report", DealerFundRefillReport.class)));
    }


    @Test
    public void theFundScreensSayWhenTheirRequestFailedAndLeaveNoDialogWhenClosed() {
        MainActivity m = login(DISTRIBUTOR, DISTRIBUTOR_PASS);
        // The screens read this property when they are created, so every screen opened from here
        // on fails its first request.
        System.setProperty("nkm.baseurl", OFFLINE);
        open(m, "Balance Request", SendFundReq.class);
        toast(REQFAIL);
        String[] titles = {"Fund Refill Report", "Fund Reversal Report", "Dealer Fund Requests", "Dealer Fund Report", "Dealer Fund Reversal"};
        Class<?>[] screens = {FundRefillReport.class, FundRefillRevReport.class, DealerFundReq.class,
                DealerFundRefillReport.class, DealerFundRefillRevReport.class};
        for (int i = 0; i < titles.length; i++) {
            Activity a = open(m, titles[i], screens[i].asSubclass(Activity.class));
            // Each report screen shows REQFAIL in its empty-text view, not its "no rows" message.
            waitFor(() -> REQFAIL.equals(text(a, R.id.primtextempty)));
        }

        // closed while its request runs: the progress dialog goes with the screen
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is held instead of run, so the report's request is still pending while
        // the screen is closed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        int pos = m.titles.indexOf("Dealer Fund Report");
        // The menu entry for the report is clicked at its position in m.titles, and the resulting
        // intent is used to build the screen by hand.
        m.lentries.performItemClick(null, pos, pos);
        ActivityController<DealerFundRefillReport> c = Robolectric.buildActivity(DealerFundRefillReport.class, next(m)).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Destroying the screen must dismiss its progress dialog, or the dialog would outlive the
        // activity.
        c.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // The held requests then run after the destroy. The finished request still writes REQFAIL
        // into the destroyed screen's view.
        held.forEach(Runnable::run);
        waitFor(() -> REQFAIL.equals(text(c.get(), R.id.primtextempty)));
    }

    @Test
    public void addAndWithdrawFundOfAFosMoveBothBalances() {
        MainActivity m = login(DISTRIBUTOR, DISTRIBUTOR_PASS);
        AddFosFund af = open(m, "Add Fund To FOS", AddFosFund.class);
        View add = content(af);
        click(add, R.id.adddealer);
        pick(add, R.id.listprimpaymode, "9876500003");
        // 1000 is the FOS's seeded balance.
        assertEquals("1000", ((TextView) add.findViewById(R.id.addavailablebalance)).getText().toString());
        // FOS transfers take the amount in addamntref directly, with no discount: 10000 − 300 =
        // 9700 and 1000 + 300 = 1300.
        type(add, R.id.addamntref, "300");
        type(add, R.id.addtranspass, "1122");
        af.baseurl = OFFLINE;
        submitFails(add, R.id.addamntref, "300");
        af.baseurl = System.getProperty("nkm.baseurl");
        assertEquals("Fund Added Successfully..!", submit(add, R.id.addsubmit));
        assertEquals("9700", bal("1", "balance"));
        assertEquals("1300", bal("3", "balance"));

        WithdrawFosFund wf = open(m, "Withdraw Fund From FOS", WithdrawFosFund.class);
        View wth = content(wf);
        click(wth, R.id.adddealer);
        pick(wth, R.id.listprimpaymode, "9876500003");
        type(wth, R.id.addamntref, "100");
        type(wth, R.id.addtranspass, "1122");
        wf.baseurl = OFFLINE;
        submitFails(wth, R.id.addamntref, "100");
        wf.baseurl = af.baseurl;
        assertEquals("Fund Withdrawn Successfully..!", submit(wth, R.id.addsubmit));
        // Withdrawing 100 moves it back: 9700 + 100 = 9800 for the distributor and 1300 − 100 =
        // 1200 for the FOS.
        assertEquals("9800", bal("1", "balance"));
        assertEquals("1200", bal("3", "balance"));
    }

    @Test
    public void aTransferIsRefusedForAWrongPasswordAShortBalanceOrAFosWithoutTransfers() {
        View add = content(open(login(DISTRIBUTOR, DISTRIBUTOR_PASS), "Add Fund To FOS", AddFosFund.class));
        // Each case gives amount, password, allow_bal_transfer and the expected reply. 10001 is
        // one more than the distributor's 10000.
        String[][] cases = {{"300", "9999", "1", "Invalid Transaction Password..!"},
                {"10001", "1122", "1", "Insufficient Balance..!"},
                {"300", "1122", "0", "Balance Transfer Is Not Allowed For This FOS..!"}};
        for (String[] c : cases) {
            // The FOS's transfer flag is set on the server before each attempt. Only the third
            // case turns transfers off.
            userById("3").addProperty("allow_bal_transfer", c[2]);
            click(add, R.id.adddealer);
            pick(add, R.id.listprimpaymode, "9876500003");
            type(add, R.id.addamntref, c[0]);
            type(add, R.id.addtranspass, c[1]);
            assertEquals(c[3], submit(add, R.id.addsubmit));
            // After every refusal both balances are unchanged.
            assertEquals("10000", bal("1", "balance"));
            assertEquals("1000", bal("3", "balance"));
        }
        // No refused transfer leaves a refill row for the FOS.
        assertEquals(0, server.db.where("fund_refills", "user_id", "3").size());
    }

    @Test
    public void aTransferScreenWhoseListFailsToLoadSaysSoAndListsNoOne() {
        MainActivity m = login(DISTRIBUTOR, DISTRIBUTOR_PASS);
        // a reply that is no list: the user has since logged in elsewhere
        user(DISTRIBUTOR).addProperty("token", "elsewhere");
        ShadowToast.reset();
        Activity add = open(m, "Add Fund To FOS", AddFosFund.class);
        toast("Request Failed, Please Try Again..!");
        // A null adapter means no FOS are offered after the failure.
        assertNull(((ListView) add.findViewById(R.id.listprimpaymode)).getAdapter());
        // no connection
        System.setProperty("nkm.baseurl", OFFLINE);
        ShadowToast.reset();
        FragmentsHost h = open(m, "Add / Withdraw Dealer Fund", FragmentsHost.class);
        // Both fragments load their own list, so two failure toasts are expected.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        toast("Request Failed, Please Try Again..!");
        for (Fragment fr : h.getSupportFragmentManager().getFragments()) {
            // Neither fragment offers any dealer after the failure.
            assertNull(((ListView) fr.getView().findViewById(R.id.listprimpaymode)).getAdapter());
        }
        ShadowToast.reset();
        add = open(m, "Add Fund To FOS", AddFosFund.class);
        toast("Request Failed, Please Try Again..!");
        assertNull(((ListView) add.findViewById(R.id.listprimpaymode)).getAdapter());
        ShadowToast.reset();
        // The withdraw screen fails the same way as the add screen.
        Activity wth = open(m, "Withdraw Fund From FOS", WithdrawFosFund.class);
        toast("Request Failed, Please Try Again..!");
        assertNull(((ListView) wth.findViewById(R.id.listprimpaymode)).getAdapter());
    }
}
