package com.fennolor.nkmrecharge;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: the replacement server, then the launcher activity, Splashscreen,
 * under Robolectric against it; prints the screen that it reaches, then logs in with the seeded
 * distributor and prints what the dashboard shows.
 */
public class Start extends AppTestBase {

    @Test
    public void start() {
        System.out.println("Replacement server: " + System.getProperty("nkm.baseurl"));
        Intent i = next(start(Splashscreen.class));
        System.out.println("Splashscreen reached: " + i.getComponent().getShortClassName());
        MainActivity m = login(DISTRIBUTOR, DISTRIBUTOR_PASS);
        waitFor(() -> ((TextView) m.findViewById(R.id.tmainbal)).getText().length() > 0);
        System.out.println("Logged in as " + DISTRIBUTOR + ": dashboard (MainActivity), normal wallet "
                + ((TextView) m.findViewById(R.id.tmainbal)).getText() + ", express wallet "
                + ((TextView) m.findViewById(R.id.texbal)).getText() + ", " + m.titles.size() + " entries");
    }
}
