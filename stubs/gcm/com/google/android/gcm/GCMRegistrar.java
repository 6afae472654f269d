/*
 * A plain stand-in for Google's legacy GCM client library (com.google.android.gcm), which no
 * reachable registry serves; written from this app's callers. There is no Google service to ask, so
 * register makes a new registration id and hands it, as a registration intent, to the app's
 * GCMIntentService (the service's default name), whose onRegistered sends it to the app's server.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        context.startService(new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setClassName(context, context.getPackageName() + ".GCMIntentService")
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString()));
    }
}
