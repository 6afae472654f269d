package com.fennolor.nkmrecharge;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by Splashscreen when the server answers that the service is under maintenance.
 */
public class undermaintance_activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.undermaintance);
    }
}
