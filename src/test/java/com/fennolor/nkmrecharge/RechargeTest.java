package com.fennolor.nkmrecharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.nkmrecharge.mdl.DatabaseHandler;
import com.google.gson.JsonObject;
import nkmserver.Db;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Jobs 7 to 15: recharges and bill payments from the dashboard, and their reports. */
public class RechargeTest extends AppTestBase {

    /** Logs in and waits for the dashboard's download of the chosen wallet's operators. */
    static MainActivity dashboard(String mobile, String pass) {
        MainActivity m = login(mobile, pass);
        waitFor(() -> new DatabaseHandler(m).getAllState() != null);
        return m;
    }

    static <T extends Activity> T open(MainActivity m, String title, Class<T> cls) {
        int pos = m.titles.indexOf(title);
        m.lentries.performItemClick(null, pos, pos);
        Intent i = next(m);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, i);
    }

    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    static void waitForDialog(String text) {
        waitFor(() -> dialogText().contains(text));
    }

    /** Taps the row of a list that shows the text. */
    static void pick(View root, int list, String text) {
        ListView lv = (ListView) root.findViewById(list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (texts(row).contains(text)) {
                lv.performItemClick(row, i, i);
                return;
            }
        }
        fail("no row " + text + " in " + lv.getAdapter().getCount());
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static View fragment(RechargeMain rm, Class<?> cls) {
        waitFor(() -> rm.getSupportFragmentManager().getFragments().size() == 2);
        for (Fragment f : rm.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(cls);
    }

    static JsonObject user(String mobile) {
        return server.db.user(mobile);
    }

    static JsonObject lastRecharge() {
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
        View plan = plans.getAdapter().getView(1, null, plans);
        plan.findViewById(R.id.linrs).performClick();
        assertEquals("399", ((TextView) v.findViewById(R.id.mamnt)).getText().toString());
        type(v, R.id.mtranspass, "1122");
        v.findViewById(R.id.bmrecsubmit).performClick();
        waitForDialog("Recharge Successful: Rs 399 to 9822000033");
        waitFor(() -> "9601".equals(((TextView) rm.findViewById(R.id.tmainbal)).getText().toString()));
        assertEquals("9601", Db.s(user(DISTRIBUTOR), "balance"));
        JsonObject rc = lastRecharge();
        assertEquals("Vodafone Special|s|Mobile Prepaid", Db.s(rc, "product") + "|" + Db.s(rc, "status") + "|" + Db.s(rc, "segment"));
    }
}
