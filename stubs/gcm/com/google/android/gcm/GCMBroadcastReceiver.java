/*
 * A plain stand-in for Google's legacy GCM client library (com.google.android.gcm), which no
 * reachable registry serves; written from this app's manifest. It hands the GCM intents that the
 * device delivers (pushes, registration replies) to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
    }
}
