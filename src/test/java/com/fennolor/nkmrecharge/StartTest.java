/*
 * Drives the app's start, login, dashboard and logout screens under Robolectric through
 * AppTestBase's helpers and checks where each screen leads. The splash screen's target is read
 * from the intent that it starts next, while the session, the stored preferences and the dialogs
 * are checked directly. All the tests share the replacement server through server.db, so a test
 * that changes its state sees that change on its own later calls.
 */
package com.fennolor.nkmrecharge;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolor.nkmrecharge.mdl.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start, login, the dashboard and logout. */
public class StartTest extends AppTestBase {

    /**
     * Starts a new Splashscreen and returns the class of the activity it starts next, so each call
     * reflects the server's state at that moment.
     */
    private String splashGoesTo() {
        return next(start(Splashscreen.class)).getComponent().getClassName();
    }

    @Test
    public void splashRoutesOnTheServersCode() {
        assertEquals(login_activity.class.getName(), splashGoesTo());
        // Setting construct to "1" in the server's state, which wupdate returns, moves the splash
        // screen's target from login to the maintenance screen.
        server.db.state.addProperty("construct", "1");
        assertEquals(undermaintance_activity.class.getName(), splashGoesTo());
    }

    @Test
    public void splashOpensTheDashboardWhenLoggedIn() {
        // The login leaves a session behind, so the splash screen skips login and opens the
        // dashboard.
        login(DEALER, DEALER_PASS);
        assertEquals(MainActivity.class.getName(), splashGoesTo());
    }

    @Test
    public void splashShowsNoInternetWhenTheServerIsUnreachable() throws Exception {
        // Port 1 on the loopback address normally has nothing listening, so the splash screen's
        // request fails.
        System.setProperty("nkm.baseurl", "http://127.0.0.1:1");
        Splashscreen s = start(Splashscreen.class);
        // Once the progress bar is hidden the request has finished, so no activity should have
        // started and the dialog should be showing.
        waitFor(() -> s.findViewById(R.id.progressBarSplash).getVisibility() != android.view.View.VISIBLE);
        assertNull(org.robolectric.Shadows.shadowOf(s).getNextStartedActivity());
        assertTrue(s.dialogBuilder.isShowing());
    }

    @Test
    public void loginOpensTheDashboardWithTheBalances() {
        MainActivity m = login(DISTRIBUTOR, DISTRIBUTOR_PASS);
        // The balances are filled in after the dashboard opens, so the test waits for the main
        // balance before it reads either wallet.
        waitFor(() -> ((TextView) m.findViewById(R.id.tmainbal)).getText().length() > 0);
        assertEquals("10000", ((TextView) m.findViewById(R.id.tmainbal)).getText().toString());
        assertEquals("5000", ((TextView) m.findViewById(R.id.texbal)).getText().toString());
        assertEquals(DISTRIBUTOR, MainActivity.dlmobile1);
        // The user type comes from the login reply and is kept in the nkmrecharge preferences.
        assertEquals("distributor", RuntimeEnvironment.getApplication().getSharedPreferences("nkmrecharge", 0).getString("usertype", null));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefused() {
        login_activity l = start(login_activity.class);
        ((EditText) l.findViewById(R.id.lmobile)).setText(DEALER);
        ((Button) l.findViewById(R.id.blogin)).performClick();
        // The app gives this toast straight away because the password is empty.
        assertEquals("Please Fill All The Fields..!", ShadowToast.getTextOfLatestToast());
        ((EditText) l.findViewById(R.id.lpass)).setText("wrong");
        ((Button) l.findViewById(R.id.blogin)).performClick();
        // This refusal is the server's reply, so the test waits for its toast.
        waitFor(() -> "Invalid Mobile Number Or Password..!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new SessionManager(l).isLoggedIn());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        MainActivity m = login(DEALER, DEALER_PASS);
        ((Button) m.findViewById(R.id.blogout)).performClick();
        // The logout click starts the login screen, which next reads from the dashboard.
        Intent i = next(m);
        assertEquals(login_activity.class.getName(), i.getComponent().getClassName());
        assertFalse(new SessionManager(m).isLoggedIn());
    }
}
