package com.fennolor.nkmrecharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import com.google.gson.JsonObject;

import nkmserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the replacement server, started once on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static Server server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new Server(0, Paths.get("stubs/server/seed.json"));
        }
        System.setProperty("nkm.baseurl", "http://127.0.0.1:" + server.port());
        server.db.reset();
    }

    /** Runs the main looper, and so the app's background tasks' results, until cond holds. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClassName("com.fennolor.nkmrecharge", cls.getName()));
        return c.setup().get();
    }

    /** The activity that a started one opened next, waited for. */
    static Intent next(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Logs in through login_activity as a user of the seed and returns the dashboard it opens. */
    static MainActivity login(String mobile, String password) {
        login_activity l = start(login_activity.class);
        type(l, R.id.lmobile, mobile);
        type(l, R.id.lpass, password);
        click(l, R.id.blogin);
        return follow(l, MainActivity.class);
    }

    /** Starts the activity that a opened next, which must be cls. */
    static <T extends Activity> T follow(Activity a, Class<T> cls) {
        Intent i = next(a);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, i);
    }

    /** Opens a dashboard entry and starts the screen that it names. */
    static <T extends Activity> T open(MainActivity m, String title, Class<T> cls) {
        int pos = m.titles.indexOf(title);
        m.lentries.performItemClick(null, pos, pos);
        return follow(m, cls);
    }

    /** Opens a screen while the app points at OFFLINE, so its requests fail, then points the app back. */
    static <T> T offline(Supplier<T> opener) {
        String url = System.getProperty("nkm.baseurl");
        System.setProperty("nkm.baseurl", OFFLINE);
        try {
            return opener.get();
        } finally {
            System.setProperty("nkm.baseurl", url);
        }
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    static View content(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** All text of a view and its children, each text followed by "|". */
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

    /** The text view in v that shows the text; null if none. */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Taps the row of a picker list that shows the text, once shown (some open after a lookup). */
    static void pick(View root, int list, String text) {
        ListView lv = (ListView) root.findViewById(list);
        int[] at = {-1};
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        lv.performItemClick(lv.getAdapter().getView(at[0], null, lv), at[0], at[0]);
    }

    /**
     * A list's row at pos once the list holds count rows: a ListView's as its adapter makes it, a
     * RecyclerView's as laid out on a screen-sized view.
     */
    static View row(Activity a, int list, int count, int pos) {
        View l = a.findViewById(list);
        if (l instanceof ListView) {
            ListView lv = (ListView) l;
            waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
            return lv.getAdapter().getView(pos, null, lv);
        }
        RecyclerView rv = (RecyclerView) l;
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static JsonObject user(String mobile) {
        return server.db.user(mobile);
    }

    /** A base URL where nothing listens: the requests of a screen pointed at it fail. */
    static final String OFFLINE = "http://127.0.0.1:1";

    /** What a screen shows when its request failed (R.string.reqfail). */
    static final String REQFAIL = "Request Failed, Please Try Again..!";

    static final String DISTRIBUTOR = "9876500001", DISTRIBUTOR_PASS = "dist@123";
    static final String DEALER = "9876500002", DEALER_PASS = "deal@123";
}
