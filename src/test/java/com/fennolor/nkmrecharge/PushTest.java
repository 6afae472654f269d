/*
 * Drives the app's push handling end to end under Robolectric. Each test logs in through
 * AppTestBase, then feeds intents to GCMIntentService through deliver(), which plays the part of
 * the GCM receiver. The test then checks what the service left behind: registration rows on the
 * test server, notifications in the shadow NotificationManager, broadcasts, and rows in the local
 * DatabaseHandler. The push(text) helper builds a message intent, and shown() and shown(text) read
 * back the posted notifications. Tests must log in first, because login starts the registration
 * service that the first test picks up.
 */
package com.fennolor.nkmrecharge;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.nkmrecharge.mdl.DatabaseHandler;
import com.fennolor.nkmrecharge.mdl.SessionManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration, pushed messages, the notifications list and the remote sign-out. */
public class PushTest extends AppTestBase {

    /** Runs GCMIntentService on an intent, as the GCM receiver or registrar starts it. */
    private static void deliver(Intent intent) {
        // create() and handleIntent() run the service's work on the test thread, so the server
        // rows and notifications it makes can be checked on the next line.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    private static Intent push(String text) {
        // The message text rides in the "price" extra, and the logout test sends its "logout"
        // command through the same extra.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", text);
    }

    private static List<Notification> shown() {
        Application app = RuntimeEnvironment.getApplication();
        // Reads every notification posted so far from the shadow of the app's NotificationManager,
        // whichever push posted it.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The notification shown with the text (their order is not kept). */
    private static Notification shown(String text) {
        for (Notification n : shown()) {
            // Matches on EXTRA_TEXT alone, so a push stored with empty text is found with
            // shown("").
            if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return n;
            }
        }
        throw new AssertionError("no notification shows " + text);
    }

    @Test
    public void loggingInRegistersTheDeviceWithTheServerAndUnregisteringRemovesIt() {
        login(DEALER, DEALER_PASS);
        // Login starts the registration as a service intent. Its registration_id extra is the
        // value the server must store for the dealer's mobile.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        deliver(registration);
        JsonObject row = server.db.find("registrations", "mobile", DEALER);
        String regid = registration.getStringExtra("registration_id");
        assertEquals(regid, row.get("regid").getAsString());

        // Unregistering sends the same id back in the "unregistered" extra, which must delete the
        // dealer's only registration row.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", regid));
        assertEquals(0, server.db.list("registrations").size());
    }

    @Test
    public void aPushedMessageIsStoredShownAndListed() {
        login(DEALER, DEALER_PASS);
        deliver(push("Offer: 2% extra on DTH today"));

        // Tapping an ordinary message's notification must open mynotifications_list.
        assertEquals(mynotifications_list.class.getName(),
                shadowOf(shown("Offer: 2% extra on DTH today").contentIntent).getSavedIntent().getComponent().getClassName());
        // The message is also broadcast with its text in CommonUtilities.EXTRA_MESSAGE. This is
        // the first broadcast because nothing else is sent before it in this test.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("Offer: 2% extra on DTH today", broadcast.getStringExtra(CommonUtilities.EXTRA_MESSAGE));

        deliver(push("Update App to the new version"));
        // A message with this text is handled apart from the rest: its notification opens an
        // ACTION_VIEW intent instead of the list.
        assertEquals(Intent.ACTION_VIEW, shadowOf(shown("Update App to the new version").contentIntent).getSavedIntent().getAction());
        // a push without the price extra is stored and shown too, with an empty text
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender"));
        shown("");

        mynotifications_list l = start(mynotifications_list.class);
        ListView lv = (ListView) l.findViewById(R.id.mynotilist);
        // The three stored pushes list newest first: row 0 is the empty push, row 1 the update
        // message and row 2 the offer.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Update App to the new version", ((TextView) lv.getAdapter().getView(1, null, lv)
                .findViewById(R.id.notitext)).getText().toString());
        assertEquals("Offer: 2% extra on DTH today", ((TextView) lv.getAdapter().getView(2, null, lv)
                .findViewById(R.id.notitext)).getText().toString());
        // Opening the notifications list must clear every notification that is showing.
        assertTrue(shown().isEmpty());
    }

    @Test
    public void aLogoutPushSignsTheUserOut() {
        MainActivity m = login(DEALER, DEALER_PASS);
        deliver(push("Earlier message"));
        deliver(push("logout"));
        // The "logout" text is a command and not a message. It must end the session, empty the
        // stored notifications and leave only one notification showing.
        assertFalse(new SessionManager(m).isLoggedIn());
        assertTrue(new DatabaseHandler(m).getAllNotifications().isEmpty());
        assertEquals(1, shown().size());
    }
}
