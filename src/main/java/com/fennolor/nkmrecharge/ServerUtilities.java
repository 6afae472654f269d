/*
 * register and unregister each build a form whose field names come from string resources. They
 * hand it to post, which sends it to CommonUtilities.SERVER_URL on the calling thread and logs
 * either the reply or the failure. Failures are only logged, and neither method tells its caller
 * whether the server got the form.
 */
package com.fennolor.nkmrecharge;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Tells the app's server (CommonUtilities.SERVER_URL) about this device's push registration: the
 * user's mobile with the registration id, or the id alone when the device is unregistered.
 */
public final class ServerUtilities {

    /**
     * Sends the user's mobile under the chdid field and the registration id under regid.
     */
    static void register(Context context, String mobile, String regId) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.chdid), mobile));
        nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.regid), regId));
        post(nameValuePairs);
    }

    /**
     * Sends only the registration id, with no mobile field.
     */
    static void unregister(Context context, String regId) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.regid), regId));
        post(nameValuePairs);
    }

    /**
     * A blocking network call. Callers must run it off the main thread, where Android refuses
     * network access.
     */
    private static void post(List<NameValuePair> nameValuePairs) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(CommonUtilities.SERVER_URL);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            Log.i(CommonUtilities.TAG, EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            Log.e(CommonUtilities.TAG, "Push registration not sent: " + e.getMessage());
        }
    }
}
