/*
 * Records a visit to a dealer (opened from MyDealers with "dealer_id", "dealerfirmname" and
 * "dealermno"): shows the dealer and the device's current location, and posts that location to the
 * server, whose reply is shown in a dialog. Without a location it offers the location settings.
 */
package com.fennolor.nkmrecharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.nkmrecharge.mdl.ConnectionDetectorDealer;
import com.fennolor.nkmrecharge.mdl.GPSTracker;
import com.fennolor.nkmrecharge.mdl.TypefaceUtil;
import com.fennolor.nkmrecharge.mdl.BaseUrl;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fields are shared between the click handler and RecordVisit. slat and slong are set just before
 * the task starts and are read in doInBackground.
 */
public class DealerVisitCare extends ActionBarActivity {

    TextView tfirm, tmno, tloc;
    Button bvisit;
    GPSTracker gps;
    /**
     * suid and utype come from the "nkmrecharge" preferences and are null if absent. deviceid and
     * token default to empty strings there.
     */
    String dlid, suid, utype, deviceid, token, baseurl, result, slat, slong;
    HttpClient httpclient;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;
    HttpResponse response;
    ProgressDialog dialog = null;
    NiftyDialogBuilder dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        overridePendingTransition(0, 0);
        setContentView(R.layout.dealer_visit);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        setTitle(Html.fromHtml("<font color='#4f6273'>Dealer Visit</font>"));

        tfirm = (TextView) findViewById(R.id.visitfirm);
        tmno = (TextView) findViewById(R.id.visitmno);
        tloc = (TextView) findViewById(R.id.visitloc);
        bvisit = (Button) findViewById(R.id.bvisitsubmit);
        // dlid is appended to the endpoint as its last path segment, not sent as a form field.
        dlid = getIntent().getStringExtra("dealer_id");
        tfirm.setText(getIntent().getStringExtra("dealerfirmname"));
        tmno.setText(getIntent().getStringExtra("dealermno"));

        SharedPreferences sp = getApplicationContext().getSharedPreferences("nkmrecharge", Context.MODE_PRIVATE);
        suid = sp.getString("mobile1", null);
        utype = sp.getString("usertype", null);
        deviceid = sp.getString("deviceid", "");
        token = sp.getString("token", "");
        baseurl = new BaseUrl().getBase_urllink();

        // This first tracker only fills in the location label when the screen opens.
        gps = new GPSTracker(DealerVisitCare.this);
        // The label shows the coordinates when a location can be had, and otherwise a notice.
        tloc.setText(gps.canGetLocation() ? "Location: " + gps.getLatitude() + ", " + gps.getLongitude() : "Location not available");

        bvisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh tracker on each click, so the posted position is current rather than the
                // one read at onCreate.
                gps = new GPSTracker(DealerVisitCare.this);
                // The checks run in order. With no location the user is offered the settings; with
                // no connection a toast appears. Only when both pass are the coordinates captured
                // and posted.
                if (!gps.canGetLocation()) {
                    gps.showSettingsAlert();
                } else if (!new ConnectionDetectorDealer(getApplicationContext()).isConnectingToInternet()) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Turn On Internet..!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The doubles are turned into text as Java prints them, so a latitude of
                    // 19.076 is sent as "19.076".
                    slat = String.valueOf(gps.getLatitude());
                    slong = String.valueOf(gps.getLongitude());
                    // The label is updated to the exact coordinates being sent.
                    tloc.setText("Location: " + slat + ", " + slong);
                    new RecordVisit().execute();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class RecordVisit extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(DealerVisitCare.this, "", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset, so a failed request yields null and not the previous reply.
            result = null;
            try {
                httpclient = new DefaultHttpClient();
                // For dlid "15", the URL is baseurl, then the dlvisit path, then "/15".
                httppost = new HttpPost(baseurl + getResources().getString(R.string.dlvisit) + "/" + dlid);
                // Six form fields: the four session values, as the other screens send them, plus
                // the latitude and longitude.
                nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.chdid), suid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.utype), utype));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.devid), deviceid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.tkn), token));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.lat), slat));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.longi), slong));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                InputStream is = response.getEntity().getContent();
                // readLine drops the line ends, so the loop puts a "\n" back after each line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                // Removes every <...> tag and then trims, so "<p>Visit Saved</p>\n" becomes "Visit
                // Saved".
                result = sb.toString().replaceAll("\\<[^>]*>", "").trim();
            } catch (Exception e) {
                System.out.println("Exception : " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            // A null reply means the request or the read failed. A toast replaces the dialog and
            // the screen stays open for another try.
            if (s == null) {
                Toast.makeText(getApplicationContext(), "Server Not Responding..!", Toast.LENGTH_LONG).show();
                return;
            }
            dialogBuilder = NiftyDialogBuilder.getInstance(DealerVisitCare.this);
            // No title is set, so the dialog shows only the server's message.
            dialogBuilder
                    .withTitleColor("#ffffff")
                    .withDividerColor("#11000000")
                    .withMessage(s)
                    .withMessageColor("#4e4e4e")
                    .isCancelableOnTouchOutside(false)
                    .withDuration(700)
                    .withEffect(Effectstype.Fliph)
                    .withButton2Text("OK")
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                            // OK closes both the dialog and this screen, whatever the reply said.
                            finish();
                        }
                    })
                    .show();
        }
    }
}
