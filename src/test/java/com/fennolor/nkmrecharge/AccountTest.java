/*
 * Drives the app's account screens under Robolectric against the replacement server, then checks
 * toasts, field texts, stored preferences and the records in server.db. Each test walks one flow
 * from a start screen through the screens it opens, using the static helpers below, which chain
 * click and follow. Failures are made by pointing a live screen's baseurl at OFFLINE, or the
 * nkm.baseurl property before a screen starts. The test then expects REQFAIL and the typed input
 * still in place, restores the URL and repeats the step so that it succeeds.
 */
package com.fennolor.nkmrecharge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import nkmserver.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password, profile, passwords, settings, price list, complaints, feedback. */
public class AccountTest extends AppTestBase {

    /** Clicks a view of a and starts the screen that it opens, which must be cls. */
    static <T extends Activity> T open(Activity a, int id, Class<T> cls) {
        // follow waits for the intent that the click started, asserts that it targets cls, and
        // starts that screen with the same intent.
        click(a, id);
        return follow(a, cls);
    }

    static SharedPreferences prefs(String name) {
        // Mode 0 is Context.MODE_PRIVATE. The tests use this to read what a screen saved in the
        // named preferences file, such as "nkmrecharge" or "DealerSettingsMobi".
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** Old, new and confirm on ChangePassword or ChangeTransPassword, then Change. */
    static void change(Activity a, String old, String now) {
        // The same new value goes into both the new and the confirm fields, so only the old
        // password decides whether the server accepts the change.
        type(a, R.id.oldpass, old);
        type(a, R.id.newpass, now);
        type(a, R.id.conpass, now);
        click(a, R.id.chchange);
    }

    static String otp() {
        // Reads the OTP that the server stored on the dealer's record, so it only makes sense
        // after askOtp has asked for one.
        return Db.s(server.db.user(DEALER), "otp");
    }

    /** From the login screen's link, the dealer's mobile is sent; the OTP screen then opens. */
    static forgot_passactivity askOtp() {
        // Returns the forgot screen without following it, so each caller chooses how to start the
        // OTP screen: by follow, or with its own ActivityController.
        forgot_passactivity f = open(start(login_activity.class), R.id.bforgot, forgot_passactivity.class);
        type(f, R.id.eforgotmnodealer, DEALER);
        click(f, R.id.bfsubmitdealer);
        return f;
    }

    /** A GSM SMS-DELIVER PDU from 1234567890 with the text in the 7-bit alphabet. */
    static byte[] pdu(String text) {
        // Fixed header bytes; the last one is the number of characters in the text, cast to a
        // byte.
        byte[] head = {0, 4, 10, (byte) 0x81, 0x21, 0x43, 0x65, (byte) 0x87, 0x09, 0, 0,
                0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0, (byte) text.length()};
        // The user data needs 7 bits per character, rounded up to whole bytes: "See you at 5" has
        // 12 characters, so 84 bits and (84 + 7) / 8 = 11 bytes. copyOf zero-fills those bytes,
        // which lets the loop OR bits into them.
        byte[] pdu = java.util.Arrays.copyOf(head, head.length + (text.length() * 7 + 7) / 8);
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit i * 7 of the user data; at is the byte that holds that
            // bit, counted from the start of the whole PDU.
            int bit = i * 7, at = head.length + bit / 8;
            // The byte cast keeps only the bits that land in this byte. For i = 2, bit is 14, so
            // at is the second data byte and the shift is 6; only the character's two low bits
            // fit, at the top of that byte.
            pdu[at] |= (byte) (text.charAt(i) << (bit % 8));
            // A shift of 0 or 1 leaves all 7 bits inside one byte; from 2 up, some bits spill
            // over. In the i = 2 example, char >> 2 puts the remaining 5 bits into the next byte.
            if (bit % 8 > 1) {
                pdu[at + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        return pdu;
    }

    @Test
    public void aForgottenPasswordIsResetWithTheTypedOtpAndThenLogsIn() {
        // The OTP screen is started from the intent of the first successful request; the URL is
        // kept so it can be restored after each forced failure.
        forgot_passactivity fp = askOtp();
        forgot_otp_receive o = follow(fp, forgot_otp_receive.class);
        String url = fp.baseurl;
        // each step's request fails once: that is said, and nothing earlier is taken for its reply
        fp.baseurl = OFFLINE;
        type(fp, R.id.eforgotmnodealer, DEALER);
        click(fp, R.id.bfsubmitdealer);
        toast(REQFAIL);
        // After the failed request the typed mobile number is still in the field.
        assertEquals(DEALER, text(fp, R.id.eforgotmnodealer));
        // Swaps the first digit between 0 and 1 and keeps the rest, so the code has the right
        // length but is wrong: "4821" becomes "0821", and "0821" becomes "1821".
        type(o, R.id.eotpnum, (otp().startsWith("0") ? "1" : "0") + otp().substring(1));
        click(o, R.id.bfotpreset);
        toast("Please Enter Valid OTP..!");
        o.baseurl = OFFLINE;
        // The correct OTP, but sent offline: the expected toast is REQFAIL, not the invalid-OTP
        // message.
        type(o, R.id.eotpnum, otp());
        click(o, R.id.bfotpreset);
        toast(REQFAIL);
        // The correct OTP is still in the field, so the click on the next line resubmits it and
        // opens the new-password screen.
        o.baseurl = url;
        ForgotChangePassword f = open(o, R.id.bfotpreset, ForgotChangePassword.class);
        type(f, R.id.fnewpass, "1234");
        type(f, R.id.fconpass, "1234");
        click(f, R.id.fchchange);
        // Read at once, without waitFor, so this refusal must be shown synchronously by the click
        // itself.
        assertEquals("Please Change Password. Dont use  1234 to update password..!", ShadowToast.getTextOfLatestToast());
        f.baseurl = OFFLINE;
        type(f, R.id.fnewpass, "new@123");
        type(f, R.id.fconpass, "new@123");
        click(f, R.id.fchchange);
        toast(REQFAIL);
        // After the failure the typed password stays, and the next click resubmits it unchanged.
        assertEquals("new@123", text(f, R.id.fnewpass));
        f.baseurl = url;
        click(f, R.id.fchchange);
        toast("Password Changed Successfully..!");
        // Advances the main looper's clock by 3 seconds, so that a delayed step can start
        // login_activity; without this, follow would time out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        follow(f, login_activity.class);
        // Logging in with the new password shows that the server stored it.
        login(DEALER, "new@123");
    }

    @Test
    public void theOtpIsReadFromTheDeliveredSms() {
        // A controller is built here instead of calling start, so the test can later pause, stop
        // and destroy the screen.
        ActivityController<forgot_otp_receive> c = Robolectric.buildActivity(forgot_otp_receive.class, next(askOtp())).setup();
        forgot_otp_receive o = c.get();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The "3gpp" format tells the platform how to parse the pdus extra.
        sms.putExtra("format", "3gpp");
        // another, short message is let be
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(sms).putExtra("pdus", new Object[]{pdu("See you at 5")}));
        // The sms intent now carries the OTP message. The short message sent first must not have
        // filled the field, since the field is later expected to hold exactly the OTP.
        sms.putExtra("pdus", new Object[]{pdu("Dear User Your NKM Recharge OTP is " + otp() + ". Do not share it.")});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Reading the OTP moves on to ForgotChangePassword with no click, and the server marks
        // otp_checked as "1".
        follow(o, ForgotChangePassword.class);
        assertEquals(otp(), text(o, R.id.eotpnum));
        assertEquals("1", Db.s(server.db.user(DEALER), "otp_checked"));
        c.pause().stop().destroy();
        // After destroy, no receiver may be left registered for this action.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("SmsMessage.intent.MAIN")));
    }

    @Test
    public void theProfileShowsTheServersDataAndThePasswordChanges() {
        MainActivity m = login(DEALER, DEALER_PASS);
        // A plain login leaves no password stored in the "nkmrecharge" preferences; this is
        // checked again after the change.
        assertNull(prefs("nkmrecharge").getString("password", null));
        // offline restores nkm.baseurl, so the next open of My Profile loads normally.
        offline(() -> open(m, "My Profile", myprofileacnt.class));
        toast(REQFAIL);
        myprofileacnt p = open(m, "My Profile", myprofileacnt.class);
        // Waits for the address, then compares all five fields joined with spaces against the
        // seed's dealer.
        waitFor(() -> text(p, R.id.tdealeraddress).length() > 0);
        assertEquals("9876500002 Suresh Mobiles Suresh 9876500002 4 Station Road, Rabale", String.join(" ",
                text(p, R.id.tdealerid), text(p, R.id.tdealerfirmname), text(p, R.id.tdealername),
                text(p, R.id.tdealermno1), text(p, R.id.tdealeraddress)));
        ChangePassword c = open(p, R.id.dealerchangepass, ChangePassword.class);
        change(c, "wrong", "new@123");
        toast("Old Password Does Not Match..!");
        // A wrong old password leaves the server's stored password as it was.
        assertEquals(DEALER_PASS, Db.s(server.db.user(DEALER), "password"));
        String url = c.baseurl;
        c.baseurl = OFFLINE;
        change(c, DEALER_PASS, "new@123");
        toast(REQFAIL);
        c.baseurl = url;
        change(c, DEALER_PASS, "new@123");
        toast("Password Changed Successfully..!");
        assertNull(prefs("nkmrecharge").getString("password", null));
        login(DEALER, "new@123");
    }

    @Test
    public void theNewTransactionPasswordIsKeptForRechargesAndTheSettingsSave() {
        // Needs the transaction-password flow, so this test starts from RechargeTest.dashboard,
        // not a plain login.
        MainActivity m = RechargeTest.dashboard(DEALER, DEALER_PASS);
        myprofileacnt p = open(m, "My Profile", myprofileacnt.class);
        ChangeTransPassword t = open(p, R.id.dealerchangetrpass, ChangeTransPassword.class);
        String url = t.baseurl;
        t.baseurl = OFFLINE;
        change(t, "2233", "5566");
        toast(REQFAIL);
        t.baseurl = url;
        change(t, "2233", "5566");
        toast("Transaction Password Changed Successfully..!");
        // The new transaction password is also saved locally, where the recharge below relies on
        // it.
        assertEquals("5566", prefs("DealerSettingsMobi").getString("transaction_password", null));
        dealer_setting d = open(p, R.id.dealersetting, dealer_setting.class);
        click(d, R.id.radiosetno);
        // The old value 2233 is now refused, which shows the settings check uses the changed
        // password.
        type(d, R.id.settingtranspass, "2233");
        click(d, R.id.bsetsave);
        toast("Invalid Transaction Password..!");
        d.baseurl = OFFLINE;
        type(d, R.id.settingtranspass, "5566");
        click(d, R.id.bsetsave);
        toast(REQFAIL);
        d.baseurl = url;
        // The field still holds 5566 from the failed attempt, so this click resubmits it.
        click(d, R.id.bsetsave);
        toast("Your Settings Saved..!");
        assertEquals("no", prefs("DealerSettingsMobi").getString("use_trans_password", null));
        assertEquals("5566", prefs("DealerSettingsMobi").getString("transaction_password", null));
        // The same choice reaches the server's record as use_trans_pass.
        assertEquals("no", Db.s(server.db.user(DEALER), "use_trans_pass"));
        // a recharge with the password field hidden now sends the new transaction password
        View v = RechargeTest.fragment(open(m, "Prepaid And DTH Recharge", RechargeMain.class), dthrecharges.class);
        type(v, R.id.mmobnum, "1234567890");
        type(v, R.id.econfmno, "1234567890");
        pick(v, R.id.listmob, "Tata Sky");
        type(v, R.id.mamnt, "300");
        // No transaction password is typed, yet the recharge succeeds and the balance becomes
        // 1700.
        v.findViewById(R.id.bmrecsubmit).performClick();
        RechargeTest.waitForDialog("Recharge Successful: Rs 300 to 1234567890");
        assertEquals("1700", Db.s(server.db.user(DEALER), "balance"));
    }

    /**
     * Builds one entry per row as "product discount type;", such as "Airtel Prepaid 3(%);".
     * getView is called with a null convertView, so each row is inflated fresh from the adapter.
     */
    static String rows(ListView lv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            s.append(text(v, R.id.plprod)).append(' ').append(text(v, R.id.pldisc)).append(text(v, R.id.pldisctype)).append(';');
        }
        return s.toString();
    }

    @Test
    public void thePriceListPagesThroughItsSegments() {
        login(DEALER, DEALER_PASS);
        pricelist p = start(pricelist.class);
        ListView lv = (ListView) p.findViewById(R.id.listpricelist);
        // The adapter is only set once the price list has loaded.
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("Mobile Prepaid", text(p, R.id.textsegment));
        assertEquals("Airtel Prepaid 3(%);Jio Prepaid 2(%);", rows(lv));
        click(p, R.id.dlnext);
        assertEquals("DTH Tata Play 3.5(%);", text(p, R.id.textsegment) + " " + rows(lv));
        // From segment index 1 (DTH), 8 more steps reach index 9 (DTH Activation); one step back,
        // index 8 (Payment Transfer) has no rows, so only a trailing space follows its name.
        for (int i = 0; i < 8; i++) {
            click(p, R.id.dlnext);
        }
        assertEquals("DTH Activation Dish TV HD Box 100(Rs);", text(p, R.id.textsegment) + " " + rows(lv));
        click(p, R.id.dlprev);
        assertEquals("Payment Transfer ", text(p, R.id.textsegment) + " " + rows(lv));
        // Set before the screen starts, because it loads while being created; the @Before of the
        // next test resets the property.
        System.setProperty("nkm.baseurl", OFFLINE);
        start(pricelist.class);
        toast(REQFAIL);
    }

    @Test
    public void aComplaintAndFeedbackAreRecordedAndTheComplaintIsListed() {
        MainActivity m = login(DEALER, DEALER_PASS);
        Complain_Status e = offline(() -> open(m, "Complain Status", Complain_Status.class));
        toast(REQFAIL);
        // When the load fails, the complaint text view stays hidden, so the screen does not report
        // that there are no complaints.
        assertEquals(View.GONE, e.findViewById(R.id.complaintext).getVisibility());
        complain c = open(m, "Complain", complain.class);
        // Clicking the spinner field shows a picker list in the content view, where pick taps the
        // row.
        click(c, R.id.spinnercomplain);
        pick(content(c), R.id.listcompl, "Wrong Recharge");
        type(c, R.id.complaindesc, "Sent to a wrong number");
        click(c, R.id.bsubmitcomplain);
        toast("Your Complain Registered Successfully..!");
        // a second one whose request fails: that is said and the typed text stays
        c.baseurl = OFFLINE;
        // The subject is typed straight into the spinner field instead of picked, because only the
        // failed request matters here.
        type(c, R.id.spinnercomplain, "Wrong Recharge");
        type(c, R.id.complaindesc, "Sent twice");
        click(c, R.id.bsubmitcomplain);
        toast(REQFAIL);
        assertEquals("Sent twice", text(c, R.id.complaindesc));
        feedback f = open(m, "Feedback", feedback.class);
        click(f, R.id.feedbacksubject);
        pick(content(f), R.id.listfeed, "Suggestion");
        type(f, R.id.feedbackdesc, "Add a dark theme");
        click(f, R.id.bsubmitfeed);
        toast("Thank You For Your Feedback..!");
        // The first feedback stored is the successful one; the offline one below must not add a
        // row that replaces it.
        assertEquals("Suggestion", Db.s(server.db.list("feedbacks").get(0).getAsJsonObject(), "subject"));
        f.baseurl = OFFLINE;
        type(f, R.id.feedbacksubject, "Suggestion");
        type(f, R.id.feedbackdesc, "Add a light theme");
        click(f, R.id.bsubmitfeed);
        toast(REQFAIL);
        assertEquals("Add a light theme", text(f, R.id.feedbackdesc));
        Complain_Status s = open(m, "Complain Status", Complain_Status.class);
        // Exactly one complaint is listed: the one sent offline was never recorded.
        View h = row(s, R.id.complainlists, 1, 0);
        assertEquals("Wrong Recharge Sent to a wrong number Pending", text(h, R.id.comsub) + " "
                + text(h, R.id.comdesc) + " " + text(h, R.id.comstatus));
    }
}
